package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.RequestHandle;

/**
 * Stand-in for xUtils' HttpHandler (working replacement): the running request HttpUtils returns;
 * (a null handle: a request that failed before it was sent); cancel() stops it (a partial download stays on disk, so a later autoResume download goes on
 * from there) and calls the callback's onCancelled() on the main thread.
 */
public class HttpHandler<T> {

	private final RequestHandle handle;
	private final RequestCallBack<T> callBack;
	private boolean cancelled;

	public HttpHandler(RequestHandle handle, RequestCallBack<T> callBack) {
		this.handle = handle;
		this.callBack = callBack;
	}

	public void cancel() {
		if (cancelled || isFinished()) {
			return;
		}
		cancelled = true;
		handle.cancel(true);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onCancelled();
			}
		});
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isFinished() {
		return cancelled || handle == null || handle.isFinished();
	}
}
