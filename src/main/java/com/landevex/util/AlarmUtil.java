/*
 * Registers and removes a repeating broadcast alarm built from the receiver's action string and
 * request code 0. The two addAlarm overloads run identical code. deleteAlarm rebuilds a
 * PendingIntent from the same action and request code and hands it to AlarmManager.cancel.
 */
package com.landevex.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alverel.httpoperation.OperationListener;
import com.landevex.receiver.AlarmReceiver;

/**
 * Schedules the broadcast action "com.landevex.receiver.alarm_receiver" to fire now and then every 5
 * minutes. The listener argument is not read here.
 */
public class AlarmUtil {
	public static void addAlarm(Context c, OperationListener listener) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(AlarmReceiver.INTENT_FLITER);
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this action and request code
		// before making a new one.
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		int interval = 300000;
		// RTC_WAKEUP counts in wall-clock time and wakes the device; the interval is in
		// milliseconds, so 300000 = 5 × 60 × 1000.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pi);
	}

	public static void addAlarm(Context c) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(AlarmReceiver.INTENT_FLITER);
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		int interval = 300000;
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pi);
	}

	public static void deleteAlarm(Context c) {
		AlarmManager alarms = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent cancelIntent = new Intent(AlarmReceiver.INTENT_FLITER);
		PendingIntent pi = PendingIntent.getBroadcast(c, 0, cancelIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarms.cancel(pi);

	}
}
