/*
 * Holds a user's eleven profile properties, from userId, loginName and userName to email, gender
 * and lastLoginTime, each a String with a plain getter and setter. Nothing is validated: email is
 * not checked for form and lastLoginTime is not parsed into a date.
 */
package com.zalbetra.bean;

public class User {
	private String userId;
	/**
	 * loginName, realName and userName are three separate properties, and setting one never
	 * changes the others, so each screen picks which one to display.
	 */
	private String loginName;
	private String realName;
	private String userName;
	private String groupName;
	private String photo;
	private String sign;
	private String email;
	/**
	 * Free text, so comparisons must match the exact string that was stored, including its case.
	 */
	private String gender;
	private String lastLoginTime;
	private String fax;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}
}
