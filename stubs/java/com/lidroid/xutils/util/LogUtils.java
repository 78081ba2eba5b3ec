package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for xUtils' LogUtils (working replacement): logs through android.util.Log.
 */
public class LogUtils {

	public static void e(String message) {
		Log.e("xUtils", message);
	}
}
