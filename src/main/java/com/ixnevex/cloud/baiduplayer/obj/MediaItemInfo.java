package com.ixnevex.cloud.baiduplayer.obj;

/**
 * One playable line of a MediaObj: its title and the media URL.
 */
public class MediaItemInfo {

	private String title;
	private String url;

	public MediaItemInfo() {
	}

	public MediaItemInfo(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
