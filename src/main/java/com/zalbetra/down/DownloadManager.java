package com.zalbetra.down;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's downloads: each is a DownloadInfo record in the local database and, while it runs,
 * an HttpUtils download into its target file. Progress and state are kept on the records, and
 * the change listener hears of every change (on the main thread).
 */
public class DownloadManager {
	private List<DownloadInfo> downloadInfoList;
	private Map<Integer, HttpHandler<File>> handlers = new HashMap<Integer, HttpHandler<File>>();
	private DbUtils db;
	private Runnable changeListener;

	DownloadManager(Context context) {
		db = DbUtils.create(context);
		try {
			downloadInfoList = db.findAll(DownloadInfo.class);
		} catch (DbException e) {
			Log.e("DownloadManager", "cannot read the downloads", e);
		}
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
		// a download that was running when the app last stopped is stopped now
		for (DownloadInfo info : downloadInfoList) {
			if (info.getState() == DownloadInfo.WAITING || info.getState() == DownloadInfo.LOADING) {
				info.setState(DownloadInfo.STOPPED);
			}
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/**
	 * Called after every change of a download's state or progress; null for none.
	 */
	public void setChangeListener(Runnable changeListener) {
		this.changeListener = changeListener;
	}

	public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
			String message, RequestCallBack<File> callback) throws DbException {
		DownloadInfo info = new DownloadInfo();
		info.setDownloadUrl(url);
		info.setFileName(fileName);
		info.setFileSavePath(target);
		info.setAutoResume(autoResume);
		info.setAutoRename(autoRename);
		info.setMessage(message);
		db.save(info);
		downloadInfoList.add(info);
		start(info, callback);
	}

	public void resumeDownload(DownloadInfo info) throws DbException {
		start(info, null);
	}

	public void stopDownload(DownloadInfo info) throws DbException {
		HttpHandler<File> handler = handlers.remove(info.getId());
		if (handler != null) {
			handler.cancel();
		}
		info.setState(DownloadInfo.STOPPED);
		db.saveOrUpdate(info);
		changed();
	}

	/**
	 * Stops the download, forgets it and deletes its file.
	 */
	public void removeDownload(DownloadInfo info) throws DbException {
		HttpHandler<File> handler = handlers.remove(info.getId());
		if (handler != null) {
			handler.cancel();
		}
		downloadInfoList.remove(info);
		db.delete(info);
		new File(info.getFileSavePath()).delete();
		changed();
	}

	/**
	 * Stops every running download, keeping what has arrived for a later resume.
	 */
	public void stopAllDownload() throws DbException {
		for (DownloadInfo info : downloadInfoList) {
			if (handlers.containsKey(info.getId())) {
				stopDownload(info);
			}
		}
	}

	private void start(final DownloadInfo info, final RequestCallBack<File> callback) throws DbException {
		info.setState(DownloadInfo.WAITING);
		db.saveOrUpdate(info);
		HttpHandler<File> handler = new HttpUtils().download(info.getDownloadUrl(), info.getFileSavePath(),
				info.isAutoResume(), info.isAutoRename(), new RequestCallBack<File>() {
					@Override
					public void onStart() {
						info.setState(DownloadInfo.LOADING);
						changed();
						if (callback != null) {
							callback.onStart();
						}
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						info.setState(DownloadInfo.LOADING);
						info.setFileLength(total);
						info.setProgress(current);
						changed();
						if (callback != null) {
							callback.onLoading(total, current, isUploading);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						handlers.remove(info.getId());
						File file = responseInfo.result;
						if (file != null) {
							// autoRename may have given the file the server's name
							info.setFileSavePath(file.getAbsolutePath());
							info.setFileLength(file.length());
							info.setProgress(file.length());
						}
						finish(info, DownloadInfo.SUCCESS);
						if (callback != null) {
							callback.onSuccess(responseInfo);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handlers.remove(info.getId());
						finish(info, DownloadInfo.FAILURE);
						if (callback != null) {
							callback.onFailure(error, msg);
						}
					}
				});
		handlers.put(info.getId(), handler);
		changed();
	}

	private void finish(DownloadInfo info, int state) {
		info.setState(state);
		try {
			db.saveOrUpdate(info);
		} catch (DbException e) {
			Log.e("DownloadManager", "cannot save the download", e);
		}
		changed();
	}

	private void changed() {
		if (changeListener != null) {
			changeListener.run();
		}
	}
}
