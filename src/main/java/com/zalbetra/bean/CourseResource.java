/*
 * Holds a list string plus one entry's userId, userName, title, description, createtime, path and
 * imageThumb, each a String with a plain getter and setter and no conversion.
 */
package com.zalbetra.bean;

public class CourseResource {
	/**
	 * A String, not a collection, so any items it carries must be parsed by the caller.
	 */
	private String list;
	private String userId;
	private String userName;
	private String title;
	private String description;
	/**
	 * Text rather than a date, so any date arithmetic needs parsing first, and the getter returns
	 * null until the setter runs.
	 */
	private String createtime;
	private String path;
	private String imageThumb;

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImageThumb() {
		return imageThumb;
	}

	public void setImageThumb(String imageThumb) {
		this.imageThumb = imageThumb;
	}
}
