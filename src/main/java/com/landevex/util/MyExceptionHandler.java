/*
 * Logs the failing thread's name and stack trace, then ends the process with exit status 10.
 */
package com.landevex.util;

import android.util.Log;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Log.e("error", "at thread" + t.getName());
		e.printStackTrace();
		System.exit(10);
	}
}
