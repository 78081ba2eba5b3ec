/*
 * Holds a column's id, name and image and two further strings, istable and isreply, with plain
 * getter and setter pairs; every setter stores its argument unchanged, null included, and nothing
 * is checked.
 */
package com.zalbetra.bean;

public class Column {
	private String id;
	private String name;
	private String image;
	/**
	 * Kept as a String rather than a boolean, so whatever text is set is stored without any
	 * conversion.
	 */
	private String istable;
	private String isreply;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIstable() {
		return istable;
	}

	public void setIstable(String istable) {
		this.istable = istable;
	}

	public String getIsreply() {
		return isreply;
	}

	public void setIsreply(String isreply) {
		this.isreply = isreply;
	}
}
