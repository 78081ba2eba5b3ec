/*
 * Holds one announcement's title, createTime, expandData and courseExpandList, all strings that
 * their setters store unchanged.
 */
package com.zalbetra.bean;

public class CourseAnnouncement {
	/**
	 * Despite the List in its name this is one String, so any items inside it must be parsed out
	 * by the caller.
	 */
	private String courseExpandList;
	private String title;
	private String createTime;
	private String expandData;

	public String getCourseExpandList() {
		return courseExpandList;
	}

	public void setCourseExpandList(String courseExpandList) {
		this.courseExpandList = courseExpandList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExpandData() {
		return expandData;
	}

	public void setExpandData(String expandData) {
		this.expandData = expandData;
	}
}
