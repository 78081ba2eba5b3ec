/*
 * Works through the upload records held by UploadDAO in list order. It sends each record in state
 * 3 as a course work submission, one request at a time. A record is marked 1 while it is sent,
 * then 2 on success or 4 on failure, and each change is stored back through UploadDAO along with
 * progress in nowLength. Records in any other state are skipped without a request. After the last
 * record the service stops itself.
 */
package com.zalbetra.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.base.download.upload.library.upload.UploadDAO;
import com.base.download.upload.library.upload.UploadInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalbetra.utils.Util;
import com.zalbetra.web.Web;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UploadService extends Service {

	public static final String TAG = UploadService.class.getName();

	private List<UploadInfo> uploadInfos = new ArrayList<UploadInfo>();
	/**
	 * Indexes the record being handled in uploadInfos. When it reaches the list size the run is
	 * over, and the next onStart begins again from 0.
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
		// A run still going (count short of its list's end) goes on through the reloaded list to
		// the new entries; otherwise a new run starts at the first entry.
		boolean running = uploadInfos != null && count < uploadInfos.size();
		uploadInfos = UploadDAO.getAllUploadInfo(getApplicationContext());
		if (!running && uploadInfos != null && uploadInfos.size() > 0) {
			count = 0;
			upload();
		}
	}

	private void upload() {
		// Only state 3 records are sent. The record is set to 1 and stored before the request
		// starts.
		if (uploadInfos.get(count).getState() == 3) {
			uploadInfos.get(count).setState(1);
			UploadDAO.updateUploadInfo(uploadInfos.get(count), getApplicationContext());
			// The message must hold at least three comma-separated fields: field 1 is sent as id
			// and field 2 as courseId. For example, "x,42,c7" gives id 42 and courseId c7.
			String[] fields = uploadInfos.get(count).getMessage().split(",");
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("userId", Util.getUser().getUserId());
			params.put("courseId", fields[2]);
			params.put("id", fields[1]);
			try {
				// If the file is missing, the exception is printed and the request goes out
				// without filedata.
				params.put("filedata", new File(uploadInfos.get(count).getFilePath()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			client.post(Web.course_study_13_work_submit, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					error.printStackTrace();
					// A failed record is stored with state 4, and the run moves on to the next
					// record rather than stopping.
					uploadInfos.get(count).setState(4);
					UploadDAO.updateUploadInfo(uploadInfos.get(count), getApplicationContext());
					count++;
					if (count < uploadInfos.size()) {
						upload();
					} else {
						stopSelf();
					}
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Each finished record is stored with state 2 before count moves on. A reload
					// in onStart therefore no longer sees it as state 3.
					uploadInfos.get(count).setState(2);
					UploadDAO.updateUploadInfo(uploadInfos.get(count), getApplicationContext());
					count++;
					if (count < uploadInfos.size()) {
						upload();
					} else {
						stopSelf();
					}
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					Log.v("UploadService", bytesWritten + "");
					// The byte count is written through UploadDAO on every progress callback, so
					// the stored nowLength follows the transfer.
					uploadInfos.get(count).setNowLength(bytesWritten);
					UploadDAO.updateUploadInfo(uploadInfos.get(count), getApplicationContext());
				}
			});
		} else {
			// A record not in state 3 is passed over at once. The recursion continues until count
			// reaches the list size.
			count++;
			if (count < uploadInfos.size()) {
				upload();
			} else {
				stopSelf();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true if any running service has this class's name, and false when the system reports
	 * no running services.
	 */
	public static boolean isServiceRunning(Context mContext) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null || serviceList.size() == 0) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(UploadService.class.getName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
