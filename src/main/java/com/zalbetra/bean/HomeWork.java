/*
 * Holds one homework item's text, image URL, file path, name and size, creation time and
 * description as strings with plain accessors and no validation.
 */
package com.zalbetra.bean;

public class HomeWork {
	private String item;
	private String imageUrl;
	private String workContent;
	/**
	 * The casing is mixed: filepath and filesize are all lower case while fileName and createTime
	 * are camel case, and the accessor names follow the same pattern.
	 */
	private String filepath;
	private String fileName;
	private String createTime;
	/**
	 * Text, not a number, so displaying or comparing sizes needs a parse, and the value stays null
	 * until set.
	 */
	private String filesize;
	private String description;

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
