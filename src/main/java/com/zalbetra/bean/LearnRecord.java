/*
 * Seventeen String properties with plain accessors: values such as attempts, cells, bbsnum,
 * studyDays and cnt, the createtime and updatetime stamps, a cellName, and a person's userId,
 * realName, groupName and photo. Because every value is text, any total or ranking built from
 * these properties must parse each one and decide how null or an empty string counts.
 */
package com.zalbetra.bean;

public class LearnRecord {
	/**
	 * Numbers arrive and leave as strings, and adding two of them as text concatenates them: "3" +
	 * "4" gives "34", so parse to int first.
	 */
	private String attempts;
	private String cells;
	private String entity;
	private String bbsnum;
	private String commentnum;
	private String uploadresnum;
	private String friends;
	private String loves;
	/**
	 * createtime and updatetime are unparsed text, so nothing here checks that one comes before
	 * the other.
	 */
	private String createtime;
	private String updatetime;
	private String studyDays;
	private String cellName;
	private String cnt;
	/**
	 * realName, groupName, photo and userId share their property names with User, so values can be
	 * copied between the two types field by field.
	 */
	private String realName;
	private String groupName;
	private String photo;
	private String userId;

	public String getAttempts() {
		return attempts;
	}

	public void setAttempts(String attempts) {
		this.attempts = attempts;
	}

	public String getCells() {
		return cells;
	}

	public void setCells(String cells) {
		this.cells = cells;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getBbsnum() {
		return bbsnum;
	}

	public void setBbsnum(String bbsnum) {
		this.bbsnum = bbsnum;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}

	public String getUploadresnum() {
		return uploadresnum;
	}

	public void setUploadresnum(String uploadresnum) {
		this.uploadresnum = uploadresnum;
	}

	public String getFriends() {
		return friends;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}

	public String getLoves() {
		return loves;
	}

	public void setLoves(String loves) {
		this.loves = loves;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getStudyDays() {
		return studyDays;
	}

	public void setStudyDays(String studyDays) {
		this.studyDays = studyDays;
	}

	public String getCellName() {
		return cellName;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	public String getCnt() {
		return cnt;
	}

	public void setCnt(String cnt) {
		this.cnt = cnt;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
