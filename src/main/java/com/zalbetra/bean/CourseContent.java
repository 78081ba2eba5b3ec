/*
 * Holds four strings, auType, au, auData and url, and returns each exactly as it was set.
 */
package com.zalbetra.bean;

public class CourseContent {
	private String auType;
	private String au;
	private String auData;
	/**
	 * Kept as text with no check that it is well formed.
	 */
	private String url;

	public String getAuType() {
		return auType;
	}

	public void setAuType(String auType) {
		this.auType = auType;
	}

	public String getAu() {
		return au;
	}

	public void setAu(String au) {
		this.au = au;
	}

	public String getAuData() {
		return auData;
	}

	public void setAuData(String auData) {
		this.auData = auData;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
