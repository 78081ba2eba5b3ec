/*
 * Holds an id, a name and children as strings; unlike CourseCategory it has no typed child list,
 * so any children are carried only as text.
 */
package com.zalbetra.bean;

public class School {
	private String id;
	private String name;
	private String children;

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
}
