/*
 * Builds the DownloadManager lazily and keeps it in static fields. On first use it also starts the
 * service, so the service's lifetime marks the time downloads may run. When the service is
 * destroyed, any running downloads are stopped.
 */
package com.zalbetra.down;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;

/**
 * Keeps the app's one DownloadManager while downloads may run; stopping the service stops them.
 */
public class DownloadService extends Service {
	private static DownloadManager downloadManager;
	/**
	 * Set only in onCreate, which runs after startService returns, so an early second call may
	 * start the service again; repeated starts reach the one instance.
	 */
	private static boolean running;

	public static DownloadManager getDownloadManager(Context appContext) {
		if (!running) {
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		if (downloadManager == null) {
			// Built on the first call only, from that call's context; later contexts are ignored.
			downloadManager = new DownloadManager(appContext);
		}
		return downloadManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		running = false;
		if (downloadManager != null) {
			try {
				downloadManager.stopAllDownload();
			} catch (DbException e) {
				Log.e("DownloadService", "cannot stop the downloads", e);
			}
		}
		super.onDestroy();
	}
}
