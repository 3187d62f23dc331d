/*
 * Parses a heartbeat JSON reply into an error-code result. When the reply carries a nonzero id, it
 * also posts a status-bar notification that opens the reply's url. The notification text lives in
 * static fields that every parsed reply overwrites and that sendNotification reads, so all
 * instances share the last reply's values. Only the String overload does anything; the stream and
 * Object overloads return null.
 */
package com.landevex.operationhandler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alverel.httpoperation.AbstractOperation;
import com.alverel.httpoperation.Handleable;
import com.alverel.httpoperation.HandledResult;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatHandler implements Handleable {

	public static final String NOERROR = "no_error";
	public static final String KEY_CODE = "error_code";
	public static final String MESSAGE = "message";

	/**
	 * Values sendNotification uses if it runs before any reply has been parsed.
	 */
	private static String edtShortTitle = "CloudTV";
	private static String edtTitle = "This is CloudTV Message";
	private static String edtContent = "http://vendor.example/forum";
	private static int edtId = 0;

	@Override
	public int getContentType() {
		return 1;

	}

	@Override
	public HandledResult handle(String content, Bundle data,
			AbstractOperation operation) {
		try {
			JSONObject jobj = new JSONObject(content);
			// getInt and getString throw JSONException when a key is missing, so a reply lacking
			// any of the six keys gives a null result. Any static fields assigned before the
			// failing key stay overwritten.
			Integer error_code = jobj.getInt(KEY_CODE);
			String message = jobj.getString(MESSAGE);
			edtShortTitle = jobj.getString("title");
			edtTitle = jobj.getString("description");
			edtContent = jobj.getString("url");
			edtId = jobj.getInt("id");

			Bundle b = new Bundle();
			b.putString(MESSAGE, message);
			b.putInt(KEY_CODE, error_code);
			// NOERROR is true only when error_code is 0.
			if (error_code != 0)
				b.putBoolean(NOERROR, false);
			else
				b.putBoolean(NOERROR, true);

			// An id of 0 means no notification. Any other id becomes the notification id, so a
			// later reply with the same id replaces the notification already shown.
			if (edtId != 0) {
				sendNotification();
			}
			return new HandledResult(b, null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public void sendNotification(){
		int icon = R.drawable.ic_stat_notice_icon;
		CharSequence tickerText = edtShortTitle;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		// Tapping opens the url with ACTION_VIEW, and the same url is also shown as the
		// notification text.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(edtContent));
		PendingIntent pendingIntent = PendingIntent.getActivity(
				LandeVexApplication.getInstance(), 0, intent, 0);
		notification.setLatestEventInfo(LandeVexApplication.getInstance(),
				edtTitle, // notification title
				edtContent, // notification text
				pendingIntent);

		notification.defaults = Notification.DEFAULT_ALL;
		// Auto-cancel removes the notification when it is tapped, and no-clear keeps it through a
		// clear-all.
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_NO_CLEAR;

		NotificationManager notificationManager = (NotificationManager) LandeVexApplication
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(edtId, notification);
	}

	@Override
	public HandledResult handle(InputStream reader, Bundle data,
			AbstractOperation operation) {
		return null;
	};

	@Override
	public HandledResult handle(Object objContent, Bundle data,
			AbstractOperation operationObj) {
		return null;
	};
}
