/*
 * Holds a list string and one comment's id, userId, content, userName, support and opposition as
 * strings, and its createtime as a primitive long.
 */
package com.zalbetra.bean;

public class ThemeComment {
	private String list;
	private String id;
	private String userId;
	private String content;
	private String userName;
	private String support;
	private String opposition;
	/**
	 * The only field that is not a String; as a primitive long it defaults to 0 rather than null
	 * when never set, so code reading it must treat 0 as missing.
	 */
	private long createtime;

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

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
