package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.RequestHandle;

/**
 * Stand-in for xUtils' HttpHandler (working replacement). It is the running request that HttpUtils
 * returns; its handle is null when the request failed before it was sent.
 * cancel() stops the request and then calls the callback's onCancelled() on the main thread. A
 * download stopped this way keeps its partial file on disk, so a later autoResume download goes on
 * from there.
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
