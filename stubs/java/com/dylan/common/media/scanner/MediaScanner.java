package com.dylan.common.media.scanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for MediaScanner (working replacement): start(file) adds the file to the media store
 * through MediaScannerConnection; in mode 0 (change a photo) it then opens the system crop
 * screen on it, for request code 0, returning the cropped Bitmap as the "data" extra.
 */
public class MediaScanner {

	public static final int MODE_CROP = 0;

	private final Context context;
	private final int mode;

	public MediaScanner(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public void start(File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		if (mode == MODE_CROP && context instanceof Activity) {
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(Uri.fromFile(file), "image/*");
			crop.putExtra("crop", "true");
			crop.putExtra("aspectX", 1);
			crop.putExtra("aspectY", 1);
			crop.putExtra("outputX", 200);
			crop.putExtra("outputY", 200);
			crop.putExtra("return-data", true);
			try {
				((Activity) context).startActivityForResult(crop, 0);
			} catch (ActivityNotFoundException e) {
				// no crop screen on this device: the photo stays scanned only
			}
		}
	}
}
