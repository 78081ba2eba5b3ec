package com.ixnevex.cloud.baiduplayer.listener;

/**
 * What a BaiduPlayer reports to the screen that shows it.
 */
public interface BaiduPlayerListener {

	void onCompletion();

	void onPrepared();

	void onSeekComplete();

	void onPlayingBufferCache(int percent);

	void onNetworkSpeedUpdate(int speed);

	boolean onError(int frameWorkErr, int implErr);

	boolean onInfo(int what, int extra);

	void toggleFullScreen(boolean isFullScreen);

	void OnCompletionWithParam(int mediaType);
}
