/*
 * All eleven properties are Strings with plain getters and setters, so an instance can be filled
 * with only the page field or only the single-topic fields, and the rest stay null.
 */
package com.zalbetra.bean;

/**
 * A page of topics (list) and one topic in one class.
 */
public class CourseTopic {
	/**
	 * One string rather than a collection, so reading the topics of a page needs parsing by the
	 * caller.
	 */
	private String list;
	private String id;
	private String userId;
	private String title;
	private String content;
	private String userName;
	/**
	 * views, replies, support and opposition are text, not ints, so changing one means parsing it,
	 * doing the arithmetic and writing a string back; "4" becomes "5" only after that round trip.
	 */
	private String views;
	private String replies;
	private String support;
	private String opposition;
	/**
	 * A String here, while ThemeComment keeps its createtime as a long, so one of them must be
	 * converted before the two can be compared.
	 */
	private String createtime;

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getOpposition() {
		return opposition;
	}

	public void setOpposition(String opposition) {
		this.opposition = opposition;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
