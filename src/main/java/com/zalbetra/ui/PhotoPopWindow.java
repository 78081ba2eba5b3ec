/*
 * The popup is full width and sits at the bottom of the anchor's window. Any tap dismisses it
 * first. Camera or album then launches an activity for result on the host, and the host reads
 * getPhotoFile for request 1.
 */
package com.zalbetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zalbetra.view.R;

import java.io.File;

/**
 * Bottom popup offering camera (request 1, output to getPhotoFile()), album (request 2) and
 * cancel; the activity handles the results.
 */
public class PhotoPopWindow extends PopupWindow implements View.OnClickListener {
	private Activity activity;
	private View anchor;
	/**
	 * Null until camera is first tapped; each camera tap replaces it with a new file.
	 */
	private File photoFile;

	public PhotoPopWindow(Activity activity, View anchor) {
		super(activity);
		this.activity = activity;
		this.anchor = anchor;
		View view = LayoutInflater.from(activity).inflate(R.layout.layout_popwindow_photo, null);
		view.findViewById(R.id.photo_camera).setOnClickListener(this);
		view.findViewById(R.id.photo_album).setOnClickListener(this);
		view.findViewById(R.id.photo_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// An empty background lets outside touches dismiss the popup, which PopupWindow on older
		// platforms only does when a background is set.
		setBackgroundDrawable(new BitmapDrawable());
	}

	public void showPhotoWindow() {
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public File getPhotoFile() {
		return photoFile;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.photo_camera:
			File dir = new File(Environment.getExternalStorageDirectory(), "com.zalbetra.view/photo");
			dir.mkdirs();
			// The file is named by the current time in ms, so each tap gets a new file unless two
			// taps fall in the same millisecond.
			photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			activity.startActivityForResult(camera, 1);
			break;
		case R.id.photo_album:
			Intent album = new Intent(Intent.ACTION_PICK);
			album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(album, 2);
			break;
		default:
			break;
		}
	}
}
