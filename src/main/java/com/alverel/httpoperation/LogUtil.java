/*
 * Wraps Log.d with a fixed tag and an on/off switch that is set once in the constructor.
 */
package com.alverel.httpoperation;

import android.util.Log;

/**
 * Writes debug lines under one tag, only when enabled.
 */
public class LogUtil {
	private String tag;
	private boolean enabled;

	public LogUtil(String tag, boolean enabled) {
		this.tag = tag;
		this.enabled = enabled;
	}

	public void out(String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}
