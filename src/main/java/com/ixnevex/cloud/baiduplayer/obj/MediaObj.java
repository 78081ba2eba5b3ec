package com.ixnevex.cloud.baiduplayer.obj;

import java.util.List;

/**
 * A video to play: its title and its lines (the "information" extra of VideoNewsDetailActivity,
 * as JSON).
 */
public class MediaObj {

	private String title;
	private List<MediaItemInfo> mediaItemInfos;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<MediaItemInfo> getMediaItemInfos() {
		return mediaItemInfos;
	}

	public void setMediaItemInfos(List<MediaItemInfo> mediaItemInfos) {
		this.mediaItemInfos = mediaItemInfos;
	}
}
