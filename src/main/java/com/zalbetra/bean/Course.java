/*
 * Carries one course's data, from title and cover to teachers and description, as nineteen String
 * properties with paired getters and setters. Nothing is parsed or checked: times, status and
 * other values stay exactly as the text they were set with. A reader that needs a number or a date
 * must convert the value and handle null itself, because every field is null until its setter
 * runs.
 */
package com.zalbetra.bean;

public class Course {
	private String id;
	private String title;
	private String cover;
	/**
	 * Stored as a single string whatever it holds, so any structure inside it is parsed by the
	 * caller, not here.
	 */
	private String expandData;
	private String course;
	private String category;
	private String channel;
	/**
	 * Text even if it carries digits, so comparing it numerically needs a parse that can fail on
	 * null or non-digit input.
	 */
	private String userNumberChecked;
	private String status;
	/**
	 * startTime and endTime are plain strings with no format enforced, so sorting them as text
	 * matches time order only when both use the same fixed-width format.
	 */
	private String startTime;
	private String endTime;
	private String speciality;
	private String courseTime;
	private String courseType;
	private String departmentname;
	private String level;
	/**
	 * A single string, not a list, so splitting several teachers out of it is left to the reader.
	 */
	private String teachers;
	private String subject02;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getExpandData() {
		return expandData;
	}

	public void setExpandData(String expandData) {
		this.expandData = expandData;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getUserNumberChecked() {
		return userNumberChecked;
	}

	public void setUserNumberChecked(String userNumberChecked) {
		this.userNumberChecked = userNumberChecked;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getCourseTime() {
		return courseTime;
	}

	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTeachers() {
		return teachers;
	}

	public void setTeachers(String teachers) {
		this.teachers = teachers;
	}

	public String getSubject02() {
		return subject02;
	}

	public void setSubject02(String subject02) {
		this.subject02 = subject02;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
