/*
 * Sends the files of a queued UploadInfoVideo post one after another, then publishes the post as a
 * forum topic. onStart loads the stored records sorted on id and works only on the first one. It
 * splits that record's paths and types into parallel arrays, and upload() then posts the file at
 * index count. Each response, good or bad, advances count and starts the next file. A success
 * reply appends an image or video HTML snippet of the returned URL to the record's message. The
 * outcome for the last file decides the end: state 2 and a topic post, or state 4 and an immediate
 * stop.
 */
package com.zalbetra.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalbetra.bean.UploadInfoVideo;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.Web;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UploadImageVideoService extends Service {

	public static final String TAG = UploadImageVideoService.class.getName();

	private DbUtils dbUtils;
	/**
	 * onStart replaces this list with the query result. Only element 0 is ever read or updated.
	 */
	private List<UploadInfoVideo> uploadInfos = new ArrayList<UploadInfoVideo>();
	/**
	 * filePaths and types are parallel: types[i] describes filePaths[i], and count indexes both.
	 * For example, paths "a.jpg" and "b.3gp" with type "1,2" are sent as an image and then a
	 * video.
	 */
	private String[] filePaths;
	private String[] types;
	/**
	 * This starts at 0 for each service instance and grows by one after every response, whatever
	 * its outcome.
	 */
	private int count = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		dbUtils = DbUtils.create(getApplicationContext());
		try {
			// If the query throws, uploadInfos keeps its earlier value, which on a fresh instance
			// is the empty list, so nothing is sent.
			uploadInfos = dbUtils.findAll(Selector.from(UploadInfoVideo.class).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (uploadInfos != null && uploadInfos.size() > 0) {
			filePaths = uploadInfos.get(0).getFileImagePaths().split(".::.");
			types = uploadInfos.get(0).getType().split(",");
			upload();
		}
	}

	private void upload() {

		uploadInfos.get(0).getMessage().split(",");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			// If the file cannot be opened, the exception is printed and the request is still
			// posted without Filedata.
			params.put("Filedata", new File(filePaths[count]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.post(Web.common_upload_file, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				count++;
				if (count < filePaths.length) {
					upload();
				} else {
					uploadInfos.get(0).setState(4);
					try {
						dbUtils.saveOrUpdate(uploadInfos.get(0));
					} catch (Exception e) {
					}
					stopSelf();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String reply = new String(responseBody);
				Map<String, String> map = null;
				try {
					map = JsonUtil.getJosn(reply);
					// If the reply is not "success", nothing is appended, but count still advances
					// below. A file that the server rejected therefore leaves no trace in the
					// message.
					if (map != null && map.get("state").equals("success")) {
						// Type "1" adds an image tag. Any other type adds a video tag with the
						// ".3gp" extension passed to Util.
						if (types[count].equals("1")) {
							uploadInfos.get(0).setMessage(uploadInfos.get(0).getMessage() + "<br>" + Util.getHtmlImage(map.get("url")));
						} else {
							uploadInfos.get(0).setMessage(uploadInfos.get(0).getMessage() + "<br>" + Util.getHtmlVideo(map.get("url"), ".3gp"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				count++;
				if (count < filePaths.length) {
					upload();
				} else {
					// State 2 is stored before the topic request. A topic failure later therefore
					// does not undo it.
					uploadInfos.get(0).setState(2);
					try {
						dbUtils.saveOrUpdate(uploadInfos.get(0));
					} catch (Exception e) {
					}
					addNewThrem();
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				Log.v("UploadService", bytesWritten + "");
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Scans every running service for this class's name, and returns false when the system reports
	 * no running services at all.
	 */
	public static boolean isServiceRunning(Context mContext) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null || serviceList.size() == 0) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(UploadImageVideoService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Posts the record's title and accumulated HTML message as a new topic under the fixed course
	 * id, signed with the current user's sign.
	 */
	public void addNewThrem() {
		RequestParams params = new RequestParams();
		params.put("sign", Util.getUser().getSign());
		params.put("courseId", "aaf98f894cc66b36014cdcc841ad0ed80");
		params.put("topic_title", uploadInfos.get(0).getTitle());
		params.put("topic_content", uploadInfos.get(0).getMessage());
		Util.asynTask(this, Web.bbs_topic_add, params, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> data) {
				// A null result shows a toast. Otherwise the "list" entry is parsed again as JSON
				// before its status is read.
				if (data != null) {
					try {
						data = JsonUtil.getJosn(data.get("list"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if ("success".equals(data.get("status"))) {

					}
				} else {
					Util.Toast(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f4\ufffd\ufffd\ufffd");
				}
			}

			@Override
			public void onFinish() {
				// Runs after the request ends whatever the result, so the service always stops
				// once the topic post is done.
				UploadImageVideoService.this.stopSelf();
			}

			@Override
			public void error(Throwable e) {
			}
		});
	}

}
