package com.lgx.custom.ui.library.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-house UI library's CustomMyDialog (working replacement): a confirm dialog
 * that reports the choice through customCallBack(map), "click" being "success" for OK and
 * "cancel" when it is dismissed any other way.
 */
public class CustomMyDialog {

	public static void hintDialog(Context context, String message, final CustomCallBcak callBack) {
		final boolean[] confirmed = new boolean[1];
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						confirmed[0] = true;
					}
				}).setNegativeButton(android.R.string.cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Map<String, Object> value = new HashMap<String, Object>();
						value.put("click", confirmed[0] ? "success" : "cancel");
						callBack.customCallBack(value);
					}
				}).show();
	}
}
