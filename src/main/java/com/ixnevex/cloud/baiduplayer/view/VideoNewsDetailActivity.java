package com.ixnevex.cloud.baiduplayer.view;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ixnevex.cloud.baiduplayer.R;
import com.ixnevex.cloud.baiduplayer.listener.AdvancedVideoViewCallBack;
import com.ixnevex.cloud.baiduplayer.listener.BaiduPlayerListener;
import com.ixnevex.cloud.baiduplayer.obj.MediaItemInfo;
import com.ixnevex.cloud.baiduplayer.obj.MediaObj;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频新闻详情页
 */
public class VideoNewsDetailActivity extends FragmentActivity implements AdvancedVideoViewCallBack {
	public static final String TAG = "VideoNewsDetailActivity";
	private JSONObject information;
	private boolean isShowVideoPlayer = true;// 是否显示视频部分
	private boolean isInitVideoPlayer = false;
	private BaseAdapter mAdapter;
	private MediaObj mediaObj;
	private static int ColumnNum = 1;// 列数,默认为一列
	private int width;
	private MyBaiduPlayerListener myBaiduPlayerListener;
	// baiduPlayer
	BaiduPlayer baiduPlayer;
	private String lastInfo = "";
	// handler定义
	@SuppressLint("UseSparseArrays")
	private Handler handler;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_videonews_detail);
		
		// Every later method dereferences baiduPlayer, so the layout must contain a BaiduPlayer
		// with this id before setupNewsDetailActivity runs.
		baiduPlayer = (BaiduPlayer) findViewById(R.id.baiduPlayer);

		setupNewsDetailActivity();
	}

		@Override
	public void AdvancedVideoViewCallBackListener() {

	}

	@Override
	public void AdvancedVideoViewLockCallBackListener(int lockstate) {

	}

	/**
	 * 对activity的一些配置信息初始化
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	public void setupNewsDetailActivity() {
		Log.d(TAG, "init videoNewsActivity");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// initVideo reads width, so the display must be measured before initVideo is called.
		width = dm.widthPixels;
		if (isShowVideoPlayer)
			initVideo();
		// The no-argument Handler binds to the current thread's Looper, which is the main thread
		// in onCreate, so the player calls below run on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					// 根据返回的消息得到json数据
					case 100: {
						// msg.obj must be a Map holding the JSON string under "information"; init
						// then discards the current media and plays the new one.
						@SuppressWarnings("unchecked")
						Map<String, String> json = ((Map<String, String>) msg.obj);
						// 刷新视频及相关组件
						init(json.get("information"));
					}
						break;
					case 10002: {
						// Skips a message delivered after finish() so that playback does not
						// restart on a closing screen.
						if (isFinishing()) {
							Log.d(TAG, "isFinishing-->");
							return;
						}

						// msg.obj must be a MediaObj; unlike init, this path adds it without
						// stopping or clearing what the player already holds.
						MediaObj mMediaObj = (MediaObj) msg.obj;
						baiduPlayer.addMediaObj(mMediaObj);

						baiduPlayer.updateVideoLines(0);
						baiduPlayer.play();
					}
						break;
				}

			}
		};
		// A missing extra passes null to init, whose parse then fails and leaves the title-less
		// buffer text showing.
		init(getIntent().getStringExtra("information"));

	}

	@SuppressLint({ "NewApi", "CutPasteId", "UseSparseArrays" })
	public void init(String info) {
		Log.d(TAG, "init articleinfo");
		
		// The player is stopped and emptied, including its line list, before parsing, so media
		// from an earlier call cannot mix with the new item.
		mediaObj = null;
		if (baiduPlayer != null)
			baiduPlayer.stop();
		baiduPlayer.clearData();
		baiduPlayer.resetParam();
		baiduPlayer.getVideoLines().clear();
		// Each init call installs a new click listener that replaces the previous one; the button
		// stops playback before closing.
		findViewById(R.id.returns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baiduPlayer.stop();
				finish();
			}
		});
		
		isShowVideoPlayer = true;
		// 是否显示视频部分
		if (isShowVideoPlayer)
			initVideo();
		baiduPlayer.hideControlerDelay();
		try {
			// fastjson maps the whole string onto MediaObj, while org.json parses it again only to
			// read "title", which optString turns into "" when absent. Null or malformed input
			// jumps to the catch, so nothing is added or played.
			mediaObj = com.alibaba.fastjson.JSONObject.parseObject(info, MediaObj.class);
			JSONObject jsInfo = new JSONObject(info);


			baiduPlayer.showBufferTextImage(R.drawable.traveltv_buffer_logo,"\u9357\u51b2\u76a2\u93be\ue15f\u6581 " + jsInfo.optString("title", ""));

			baiduPlayer.addMediaObj(mediaObj);
		
			baiduPlayer.updateVideoLines(0);
			baiduPlayer.play();
		} catch (Exception e) {
			e.printStackTrace();
			baiduPlayer.showBufferTextImage(R.drawable.traveltv_buffer_logo,"\u9357\u51b2\u76a2\u93be\ue15f\u6581 ");
		}

	}

	private void initVideo() {
		try {
			// Four-by-three height from the measured width, e.g. 1080 pixels gives 810.
			int height = (int) (width * 3.0 / 4.0);

			// The player fills its parent in both directions and is centred horizontally.
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			baiduPlayer.showLoadingView(false);
			baiduPlayer.setLayoutParams(rlParams);
		
			RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			playerLayoutParams.setMargins(0, 0, 0, 0);
				
			isInitVideoPlayer = true;
			// Removes the previous listener before registering a new one, so repeated init calls
			// keep a single listener attached; on the first call the field is still null.
			baiduPlayer.removeEventHandle(myBaiduPlayerListener);
			this.myBaiduPlayerListener = null;
			myBaiduPlayerListener = new MyBaiduPlayerListener();
			baiduPlayer.addEventHandle(myBaiduPlayerListener);

		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		if (baiduPlayer != null) {
			// Pausing happens before super.onPause while the player is still in its running state.
			baiduPlayer.pause();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		Log.i(getClass().getName(), "onDestroy-->");
		if (baiduPlayer != null) {
			baiduPlayer.destroyTimer();
		}
		if (myBaiduPlayerListener != null) {
			baiduPlayer.removeEventHandle(myBaiduPlayerListener);
			myBaiduPlayerListener = null;
		}

		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.i(getClass().getName(), "finish-->baiduPlayer:" + baiduPlayer);
		// Destroys the timer and halts playback before super.finish, so leaving through finish
		// always stops the video.
		if (baiduPlayer != null) {
			baiduPlayer.destroyTimer();
			baiduPlayer.pause();
			baiduPlayer.stop();

		}
		// Clearing the field after removal means onDestroy's matching block skips a second
		// removal.
		if (myBaiduPlayerListener != null) {
			baiduPlayer.removeEventHandle(myBaiduPlayerListener);
			myBaiduPlayerListener = null;
		}

		super.finish();
	}

	@Override
	protected void onResume() {
		if (baiduPlayer != null) {
			baiduPlayer.resume();
		}

		// Forces landscape whenever the screen returns to the foreground.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private boolean isNightMode = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumeKey = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back first leaves fullscreen and consumes the key; only outside fullscreen does
				// the default handling close the screen.
				if (baiduPlayer != null && baiduPlayer.isFullScreen()) {
					baiduPlayer.toggleFullScreen();
					isConsumeKey = true;
				}
			}
		}
		if (!isConsumeKey)
			isConsumeKey = super.onKeyDown(keyCode, event);
		return isConsumeKey;
	}

	/**
	 * 线路品质，由低到高排序
	 * 
	 */
	class CompareLineQuality implements Comparator<MediaItemInfo> {

		@Override
		public int compare(MediaItemInfo lhs, MediaItemInfo rhs) {
			// Starts at 1, so a higher left quality and any failure both yield 1.
			int flag = 1;
			try {
				// Takes the text after the first "=", then the part after its first "_", and
				// strips "k", e.g. "q=a_800k" gives "800k" and then 800.
				String l_str = ((SubMediaInfo) lhs).data.split("=")[1].split("_")[1].replace("k", "");
				String r_str = ((SubMediaInfo) rhs).data.split("=")[1].split("_")[1].replace("k", "");
				int l_quality = Integer.valueOf(l_str);
				int r_quality = Integer.valueOf(r_str);
				
				if (l_quality < r_quality) {
					flag = -1;
				} else if (l_quality == r_quality) {
					flag = 0;
				}
			} catch (Exception e){
				
			}
						
			// A lower left quality gives -1 and an equal one 0; a higher one and any parse or cast
			// failure give 1.
			return flag;
		}
	}

	/**
	 * Keeps its own public copy of data because the comparator casts to this class and reads the
	 * field directly.
	 */
	class SubMediaInfo extends MediaItemInfo {
		public String data;

		public SubMediaInfo(String title, String data) {
			super(title, data);
			this.data = data;
		}

	}

	/**
	 * BaiduPlayerListener
	 */
	private class MyBaiduPlayerListener implements BaiduPlayerListener {

		@Override
		public void onCompletion() {
			// Completion is only logged; the other callbacks ignore their events, and onError and
			// onInfo return false.
			Log.i(TAG, "onCompletion-->");		
		}

		@Override
		public void onPrepared() {
			
		}

		@Override
		public void onSeekComplete() {
			
		}

		@Override
		public void onPlayingBufferCache(int percent) {
			
		}

		@Override
		public void onNetworkSpeedUpdate(int speed) {
			
		}

		@Override
		public boolean onError(int frameWork_err, int impl_err) {
			
			return false;
		}

		@Override
		public boolean onInfo(int what, int extra) {
			
			return false;
		}
		
		@Override
		public void toggleFullScreen(boolean isFullScreen) {

		}

		@Override
		public void OnCompletionWithParam(int mediaType) {
					
		}

	}


}
