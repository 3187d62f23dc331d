package com.landevex.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes strings in the default shared preferences.
 */
public class PrefHelper {
	public static String getString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
