/*
 * Describes one download as DownloadListActivity reads it: a state code from the five constants,
 * progress against fileLength, the URL, file name and save path, and the autoResume and autoRename
 * flags.
 */
package com.zalbetra.down;

/**
 * One download, as DownloadManager keeps it in the local database.
 */
public class DownloadInfo {
	/**
	 * The five state codes run from 0 to 4; the list shows Stop for WAITING and LOADING, Resume
	 * for STOPPED and FAILURE, and Done for anything else, SUCCESS included.
	 */
	public static final int WAITING = 0;
	public static final int LOADING = 1;
	public static final int STOPPED = 2;
	public static final int SUCCESS = 3;
	public static final int FAILURE = 4;

	/**
	 * Has a getter but no setter, so it only changes through direct field access, such as
	 * reflection.
	 */
	private int id;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	/** the downloaded item's JSON, from which the list shows its name */
	private String message;
	private int state;
	/**
	 * progress and fileLength are longs; the list shows progress * 100 / fileLength, so 512 of
	 * 2048 gives 25, and it shows 0 whenever fileLength is 0 or less.
	 */
	private long progress;
	private long fileLength;
	private boolean autoResume;
	private boolean autoRename;

	public int getId() {
		return id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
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

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}
}
