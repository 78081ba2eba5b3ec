package com.zalbetra.utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalbetra.bean.User;
import com.zalbetra.view.R;
import com.zalbetra.view.chat.MyReceivePushMessageListener;
import com.zalbetra.view.chat.MyReceiveUnreadCountChangedListener;
import com.zalbetra.web.JsonUtil;

/**
 * The HTTP layer, the logged-in user, the IM entry points and the small helpers of the app.
 */
public class Util {

	/** The logged-in user; null when logged out. */
	private static User user;
	/** True once the IM has connected. */
	public static boolean login = false;

	private static AsyncHttpClient client;
	private static final ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener();
	private static final Pattern MEDIA = Pattern.compile("<(img|video)\\b[^>]*?\\bsrc=\"([^\"]*)\"");

	public static User getUser() {
		return user;
	}

	public static void setUser(User user) {
		Util.user = user;
	}

	/* ---------------- HTTP ---------------- */

	private static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		return client;
	}

	/** GET url. */
	public static void asynTask(Context context, String url, MyIAsynTask task) {
		asynTask(context, url, (RequestParams) null, task);
	}

	/** GET url with params in the query. */
	public static void asynTask(Context context, String url, RequestParams params, MyIAsynTask task) {
		getClient().get(context, url, params, new ResponseHandler(task, false));
	}

	/** GET url, showing a loading popup with the message while it runs. */
	public static void asynTask(Context context, String msg, String url, MyIAsynTask task) {
		asynTask(context, msg, url, null, task);
	}

	/** GET url with params in the query, showing a loading popup with the message while it runs. */
	public static void asynTask(Context context, String msg, String url, RequestParams params, MyIAsynTask task) {
		LoadingProgress.showProgressDialog(context, msg);
		getClient().get(context, url, params, new ResponseHandler(task, true));
	}

	/** POST url with params as a form body. */
	public static void postAsynTask(Context context, String url, RequestParams params, MyIAsynTask task) {
		getClient().post(context, url, params, new ResponseHandler(task, false));
	}

	/**
	 * A 2xx body goes through JsonUtil.getJosn to updateUI; a failure or a body that is no JSON
	 * object gives updateUI(null) and error(t). onFinish comes last, after the popup is hidden.
	 */
	private static class ResponseHandler extends AsyncHttpResponseHandler {
		private final MyIAsynTask task;
		private final boolean progress;

		ResponseHandler(MyIAsynTask task, boolean progress) {
			this.task = task;
			this.progress = progress;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			Map<String, String> map;
			try {
				map = JsonUtil.getJosn(new String(body, "UTF-8"));
			} catch (Exception e) {
				fail(e);
				return;
			}
			task.updateUI(map);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			fail(error != null ? error : new Exception("HTTP " + statusCode));
		}

		private void fail(Throwable error) {
			Log.e("Util", "request failed", error);
			task.updateUI(null);
			task.error(error);
		}

		@Override
		public void onFinish() {
			if (progress) {
				LoadingProgress.hideProgressDialog();
			}
			task.onFinish();
		}
	}

	/* ---------------- IM ---------------- */

	public static void initImKit(String token, Context context) {
		initImKit(token, context, null);
	}

	/** Connects the IM with the user's token; once connected, login is true and cb is called. */
	public static void initImKit(String token, Context context, final SelectCallBcak cb) {
		RongIM.init(context.getApplicationContext());
		RongIMClient.setOnReceivePushMessageListener(new MyReceivePushMessageListener());
		RongIM.setOnReceiveUnreadCountChangedListener(new MyReceiveUnreadCountChangedListener());
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				login = true;
				if (cb != null) {
					cb.callBack();
				}
			}

			@Override
			public void onError(String message) {
				login = false;
				Log.e("Util", "IM connect failed: " + message);
			}
		});
	}

	public static void toChat(String targetUserId, String title, Context context) {
		RongIM.getInstance().startPrivateChat(context, targetUserId, title);
	}

	public static void toChatList(Context context) {
		RongIM.getInstance().startConversationList(context);
	}

	/* ---------------- messages and navigation ---------------- */

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text == null ? "" : text, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void errorNet(Context context) {
		Toast(context, context.getString(R.string.connect_server_error));
	}

	public static void toastNetError(Context context) {
		errorNet(context);
	}

	public static void ToIntent(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/* ---------------- checks and text ---------------- */

	/** Null, or a String with no text. Other objects only when null. */
	public static boolean isNull(Object object) {
		if (object instanceof String) {
			return ((String) object).length() == 0;
		}
		return object == null;
	}

	/** True when the text holds a Chinese character. */
	public static boolean isChineseName(String name) {
		return Pattern.compile("[\u4e00-\u9fa5]").matcher(name).find();
	}

	public static boolean checkEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** URL-encodes the text as UTF-8. */
	public static String toUTF(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String getYmdhms(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** Now, in the given pattern. */
	public static String getTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The countdown text of the milliseconds left, as HH:mm:ss. */
	public static String calculatTime(long ms) {
		long seconds = ms / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/* ---------------- HTML ---------------- */

	public static String getHtmlImage(String url) {
		return "<img src=\"" + url + "\" style=\"max-width:100%\"/>";
	}

	/** ext is the file's extension, e.g. ".3gp". */
	public static String getHtmlVideo(String url, String ext) {
		return "<video src=\"" + url + "\" type=\"video/" + ext.replace(".", "") + "\" controls=\"controls\"></video>";
	}

	/** The images (type "1") and videos (type "2") that getHtmlImage and getHtmlVideo put in a text. */
	public static List<Map<String, String>> getImageVideoMap(String content) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Matcher matcher = MEDIA.matcher(content);
		while (matcher.find()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", matcher.group(1).equals("img") ? "1" : "2");
			map.put("url", matcher.group(2));
			list.add(map);
		}
		return list;
	}

	/** A page that shows the file (pdf, ppt, doc) at fileUrl, with a link to open it. */
	public static String getHtmlMessage(String fileUrl, Context context) {
		return getFilePage(fileUrl, null, context);
	}

	public static String getPdfHtmlMessage(String url, Context context) {
		return getFilePage(url, "application/pdf", context);
	}

	private static String getFilePage(String url, String type, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = (int) (dm.heightPixels / dm.density);
		return "<html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"/></head><body style=\"margin:0\">"
				+ "<embed src=\"" + url + "\"" + (type == null ? "" : " type=\"" + type + "\"")
				+ " width=\"100%\" height=\"" + height + "\"/>"
				+ "<p><a href=\"" + url + "\">" + url + "</a></p></body></html>";
	}

	/* ---------------- screen, views, images ---------------- */

	/** The screen width in px. */
	public static int getWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	/** Sets the view's size in px; the callers always pass mode 1, width and height. */
	public static void changeViewWidthAndHeight(int mode, View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		}
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	public static void chanegeDrawableLeft(Context context, int res, TextView view) {
		view.setCompoundDrawables(getBoundedDrawable(context, res), null, null, null);
	}

	public static void chanegeDrawableRight(Context context, int res, TextView view) {
		view.setCompoundDrawables(null, null, getBoundedDrawable(context, res), null);
	}

	private static Drawable getBoundedDrawable(Context context, int res) {
		Drawable icon = context.getResources().getDrawable(res);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		return icon;
	}

	/** A copy of the bitmap scaled to width x height. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The placeholder shows while loading, for an empty URI and on failure; cached in memory and on disk. */
	public static DisplayImageOptions getDisplayImageOptions(int res) {
		return new DisplayImageOptions.Builder().showImageOnLoading(res).showImageForEmptyUri(res)
				.showImageOnFail(res).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	public static ImageLoadingListener getImageLoadingListener() {
		return imageLoadingListener;
	}

	public static void ImageLoadler(ImageView imageView, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
