package com.zalbetra.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes a picture or a video ("camera_take_mode" "picture" or "video") with the device's camera
 * app, then broadcasts the file's path the way the media chooser does ("lNc_imageSelectedAction"
 * or "lNc_videoSelectedAction", ArrayList extra "list") and closes.
 */
public class BrokeCameraTakeActivity extends Activity {
	private File output;
	private boolean video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broke_camera_take);
		video = "video".equals(getIntent().getStringExtra("camera_take_mode"));
		if (savedInstanceState != null) {
			// the camera app is already running for this screen
			output = new File(savedInstanceState.getString("output"));
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "com.zalbetra.view/camera");
		dir.mkdirs();
		output = new File(dir, System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
		Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		try {
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("output", output.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(output.getAbsolutePath());
			Intent intent = new Intent(video ? "lNc_videoSelectedAction" : "lNc_imageSelectedAction");
			intent.putStringArrayListExtra("list", list);
			sendBroadcast(intent);
		}
		finish();
	}
}
