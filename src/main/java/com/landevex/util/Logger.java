package com.landevex.util;

import android.util.Log;

/**
 * Writes to android.util.Log.
 */
public class Logger {
	private static final String TAG = "LandeVex";

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Logs under the tag "LandeVex".
	 */
	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
