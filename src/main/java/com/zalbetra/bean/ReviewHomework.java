/*
 * Holds one entry's userName, createTime and score, all strings, so a score such as "85" must be
 * parsed before any arithmetic or numeric sort.
 */
package com.zalbetra.bean;

public class ReviewHomework {
	private String userName;
	private String createTime;
	private String score;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
