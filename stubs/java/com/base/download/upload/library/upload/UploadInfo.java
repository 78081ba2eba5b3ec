package com.base.download.upload.library.upload;

/**
 * Stand-in for the upload library's UploadInfo (working replacement): one queued file upload as
 * UploadDAO stores it. state: 3 queued, 1 sending, 2 done, 4 failed; message is
 * "title,workId,courseId,userId".
 */
public class UploadInfo {

	private int id;
	private String name;
	private String filePath;
	private String message;
	private int state;
	private long nowLength;
	private long totalLength;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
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

	public long getNowLength() {
		return nowLength;
	}

	public void setNowLength(long nowLength) {
		this.nowLength = nowLength;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}
}
