package com.ixnevex.cloud.baiduplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnevex.cloud.baiduplayer.listener.BaiduPlayerListener;
import com.ixnevex.cloud.baiduplayer.obj.MediaItemInfo;
import com.ixnevex.cloud.baiduplayer.obj.MediaObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the video player view (no video engine here): keeps the media's lines,
 * shows the media's title (else the current line's; or the buffer and loading texts), plays nothing, and reports
 * its state changes (onPrepared on play, toggleFullScreen) to the listeners it is given.
 */
public class BaiduPlayer extends FrameLayout {

	private final TextView label;
	private final List<MediaItemInfo> videoLines = new ArrayList<MediaItemInfo>();
	private final List<BaiduPlayerListener> listeners = new ArrayList<BaiduPlayerListener>();
	private String title;
	private int line;
	private boolean fullScreen;

	public BaiduPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(0xffffffff);
		setBackgroundColor(0xff000000);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addMediaObj(MediaObj mediaObj) {
		title = mediaObj.getTitle();
		if (mediaObj.getMediaItemInfos() != null) {
			videoLines.addAll(mediaObj.getMediaItemInfos());
		}
	}

	public List<MediaItemInfo> getVideoLines() {
		return videoLines;
	}

	public void updateVideoLines(int index) {
		line = index;
	}

	public void play() {
		MediaItemInfo item = line < videoLines.size() ? videoLines.get(line) : null;
		label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		label.setText(title != null && title.length() > 0 || item == null ? title : item.getTitle());
		for (BaiduPlayerListener listener : new ArrayList<BaiduPlayerListener>(listeners)) {
			listener.onPrepared();
		}
	}

	/**
	 * Empty, as are resume and stop: this stub has no video engine, so unlike the real player view
	 * these calls pause, resume or stop no playback at all.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void stop() {
	}

	public void clearData() {
		videoLines.clear();
		title = null;
	}

	public void resetParam() {
		line = 0;
	}

	public void hideControlerDelay() {
	}

	public void destroyTimer() {
	}

	public void showBufferTextImage(int drawableRes, String text) {
		label.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		label.setText(text);
	}

	public void showLoadingView(boolean show) {
		if (show) {
			label.setText("Loading...");
		}
	}

	public void addEventHandle(BaiduPlayerListener listener) {
		listeners.add(listener);
	}

	public void removeEventHandle(BaiduPlayerListener listener) {
		listeners.remove(listener);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void toggleFullScreen() {
		fullScreen = !fullScreen;
		for (BaiduPlayerListener listener : new ArrayList<BaiduPlayerListener>(listeners)) {
			listener.toggleFullScreen(fullScreen);
		}
	}
}
