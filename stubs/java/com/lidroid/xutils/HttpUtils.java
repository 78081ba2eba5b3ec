package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Stand-in for xUtils' HttpUtils (working replacement): send and download hand on to
 * android-async-http; the callbacks arrive on the main thread. Both return an HttpHandler whose
 * cancel() stops the request.
 */
public class HttpUtils {

	private final AsyncHttpClient client = new AsyncHttpClient();

	public HttpUtils() {
	}

	public HttpUtils(int connTimeout) {
		client.setTimeout(connTimeout);
	}

	/** Sends the params as a POST body (multipart when it holds a file), or as a GET query. */
	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		final Ref ref = new Ref();
		com.loopj.android.http.RequestParams body = new com.loopj.android.http.RequestParams();
		if (params != null) {
			for (Map.Entry<String, String> e : params.getStrings().entrySet()) {
				body.put(e.getKey(), e.getValue());
			}
			for (Map.Entry<String, File> e : params.getFiles().entrySet()) {
				try {
					body.put(e.getKey(), e.getValue());
				} catch (FileNotFoundException ex) {
					fail(callBack, ex);
					return new HttpHandler<String>(null, callBack);
				}
			}
		}
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if (ref.live()) {
					callBack.onStart();
				}
			}

			@Override
			public void onProgress(int written, int total) {
				if (ref.live()) {
					// Every progress report here passes isUploading as true, whether the bytes are
					// being sent or the response is being read; xUtils reports false while it
					// reads the response.
					callBack.onLoading(total, written, true);
				}
			}

			@Override
			public void onSuccess(int status, Header[] headers, byte[] data) {
				if (ref.live()) {
					callBack.onSuccess(new ResponseInfo<String>(text(data), status));
				}
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] data, Throwable t) {
				if (ref.live()) {
					callBack.onFailure(new HttpException(t), data != null ? text(data) : String.valueOf(t.getMessage()));
				}
			}
		};
		RequestHandle handle = method == HttpRequest.HttpMethod.POST ? client.post(url, body, handler) : client.get(url, body, handler);
		HttpHandler<String> running = new HttpHandler<String>(handle, callBack);
		ref.handler = running;
		return running;
	}

	/**
	 * Downloads url into the file target. With autoResume a partial file is continued (a Range
	 * request), else it is started anew; with autoRename the file takes the name the server gives
	 * in Content-Disposition. The callback may be null.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, final boolean autoRename,
			RequestCallBack<File> callBack) {
		final Ref ref = new Ref();
		final RequestCallBack<File> cb = callBack != null ? callBack : new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		};
		File file = new File(target);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		if (!autoResume) {
			file.delete();
		}
		RangeFileAsyncHttpResponseHandler handler = new RangeFileAsyncHttpResponseHandler(file) {
			@Override
			public void onStart() {
				if (ref.live()) {
					cb.onStart();
				}
			}

			@Override
			public void onProgress(int current, int total) {
				if (ref.live()) {
					cb.onLoading(total, current, false);
				}
			}

			@Override
			public void onSuccess(int status, Header[] headers, File result) {
				if (ref.live()) {
					cb.onSuccess(new ResponseInfo<File>(autoRename ? rename(result, headers) : result, status));
				}
			}

			@Override
			public void onFailure(int status, Header[] headers, Throwable t, File result) {
				if (ref.live()) {
					cb.onFailure(new HttpException(t), String.valueOf(t.getMessage()));
				}
			}
		};
		HttpGet probe;
		try {
			probe = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			fail(cb, e);
			return new HttpHandler<File>(null, cb);
		}
		// sets the Range header (and the handler's append mode) from the partial file
		handler.updateRequestHeaders(probe);
		HttpHandler<File> running = new HttpHandler<File>(client.get(null, url, probe.getAllHeaders(), null, handler), cb);
		ref.handler = running;
		return running;
	}

	private static File rename(File file, Header[] headers) {
		if (headers == null) {
			return file;
		}
		for (Header header : headers) {
			if (!"Content-Disposition".equalsIgnoreCase(header.getName())) {
				continue;
			}
			int at = header.getValue().indexOf("filename=");
			if (at < 0) {
				continue;
			}
			String name = header.getValue().substring(at + 9).split(";")[0].replace("\"", "").trim();
			name = new File(name).getName();
			if (name.length() > 0 && !name.equals(file.getName())) {
				File renamed = new File(file.getParentFile(), name);
				renamed.delete();
				if (file.renameTo(renamed)) {
					return renamed;
				}
			}
		}
		return file;
	}

	private static String text(byte[] data) {
		try {
			return data == null ? "" : new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static <T> void fail(final RequestCallBack<T> callBack, final Exception e) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
			}
		});
	}

	/** The HttpHandler of a running request: its callbacks stop once it is cancelled. */
	private static class Ref {
		HttpHandler<?> handler;

		boolean live() {
			return handler == null || !handler.isCancelled();
		}
	}
}
