/*
 * Describes a category with an id and a name, plus children kept as a String and courseCategories
 * as a list of the same type, so categories can nest to any depth.
 */
package com.zalbetra.bean;

import java.util.List;

public class CourseCategory {
	private String id;
	private String name;
	private String children;
	/**
	 * The setter stores the list reference as given, without copying it, and the field stays null
	 * until set, so check before iterating.
	 */
	private List<CourseCategory> courseCategories;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChildren() {
		return children;
	}

	public void setChildren(String children) {
		this.children = children;
	}

	public List<CourseCategory> getCourseCategories() {
		return courseCategories;
	}

	public void setCourseCategories(List<CourseCategory> courseCategories) {
		this.courseCategories = courseCategories;
	}
}
