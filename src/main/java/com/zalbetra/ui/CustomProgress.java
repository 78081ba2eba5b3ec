package com.zalbetra.ui;

import android.content.Context;

import com.zalbetra.utils.LoadingProgress;

/**
 * The loading popup of the chat screens; it is the one LoadingProgress shows.
 */
public class CustomProgress {

	public static void showProgressDialog(Context context, String msg) {
		LoadingProgress.showProgressDialog(context, msg);
	}

	public static void hideProgressDialog() {
		LoadingProgress.hideProgressDialog();
	}
}
