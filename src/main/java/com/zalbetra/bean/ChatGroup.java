/*
 * A chat group record of id, group name and userId, all strings, with plain getters and setters.
 */
package com.zalbetra.bean;

public class ChatGroup {
	private String id;
	private String groupName;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
