package com.zalbetra.bean;

/**
 * Row type persisted through xUtils DbUtils: a topic the user supported (state "1") or opposed ("2").
 */
public class TopicBase {
	private int id;
	private String topicid;
	private String state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTopicid() {
		return topicid;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
