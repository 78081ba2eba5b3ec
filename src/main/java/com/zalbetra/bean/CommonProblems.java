/*
 * Holds one entry's id, title and contents as strings; each setter stores its argument unchanged,
 * null included, and nothing is validated.
 */
package com.zalbetra.bean;

public class CommonProblems {
	private String id;
	private String title;
	private String contents;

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

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}
}
