/*
 * Holds an id, a name and the strings istable and isreply, the same properties as Column without
 * its image, each stored by its setter exactly as given.
 */
package com.zalbetra.bean;

public class Information {
	private String id;
	private String istable;
	private String isreply;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
