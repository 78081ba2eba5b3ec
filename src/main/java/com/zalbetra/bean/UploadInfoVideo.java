/*
 * Stores an int id, an int state and four strings, title, message, fileImagePaths and type, each
 * with a plain getter and setter.
 */
package com.zalbetra.bean;

/**
 * Row type persisted through xUtils DbUtils: a topic waiting for its images and videos to upload.
 */
public class UploadInfoVideo {
	/**
	 * A primitive, so it reads 0 until it is set.
	 */
	private int id;
	private String title;
	private String message;
	/**
	 * Defaults to 0, and unlike DownloadInfo this class defines no named constants for its values.
	 */
	private int state;
	/**
	 * Several paths share this one String, and how they are joined is decided by whoever writes
	 * it.
	 */
	private String fileImagePaths;
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFileImagePaths() {
		return fileImagePaths;
	}

	public void setFileImagePaths(String fileImagePaths) {
		this.fileImagePaths = fileImagePaths;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
