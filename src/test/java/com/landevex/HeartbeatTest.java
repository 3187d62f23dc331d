/*
 * Follows the heartbeat from the boot broadcast to the alarm, the server request, the posted
 * notice and the alarm's cancellation, then tests HeartBeatHandler's notice rules directly.
 * Shadows of the alarm and notification managers are taken once per test object from the
 * Robolectric application and read throughout. In heartbeat the order matters: the alarm must be
 * scheduled before it fires, and the notice must be posted before its intent is read.
 * ChannelActivity must be stopped last to show the alarm being removed.
 */
package com.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.landevex.activity.ChannelActivity;
import com.landevex.operationhandler.HeartBeatHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

public class HeartbeatTest extends AppTestCase {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Boot sets the 5-minute alarm, the alarm sends the heartbeat, notice 1 opens its URL, onStop cancels. */
	@Test
	public void heartbeat() throws Exception {
		// The alarm is scheduled outside the test's own sequence of calls, so the test waits until
		// one appears.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return alarms.peekNextScheduledAlarm() != null;
			}
		});
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 300000 ms is five minutes between repeats.
		assertEquals(300000L, alarm.getIntervalMs());
		// Fires the alarm at once instead of waiting out the interval; this leads to the heartbeat
		// request and notice 1.
		alarms.fireAlarm(alarm);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notices.getNotification(1) != null;
			}
		});
		// The heartbeat must be the first request the server recorded.
		assertTrue(server.getRequests().get(0).startsWith("GET /api/heartbeat/"));
		// The shadow gives back the intent saved in the notice's PendingIntent, which views the
		// notice URL.
		Intent open = shadowOf(notices.getNotification(1).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/notice", open.getDataString());
		final ActivityController<ChannelActivity> channels = Robolectric.buildActivity(ChannelActivity.class).setup();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the activity's last managed dialog id is 31; ManagedDialogShadow
				// records that id when showDialog runs.
				return Integer.valueOf(31).equals(shadowOf(channels.get()).getLastShownDialogId());
			}
		});
		// One alarm stays scheduled while the channel screen runs, and stopping the screen removes
		// it.
		assertEquals(1, alarms.getScheduledAlarms().size());
		channels.pause().stop();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	/** A notice with id 0 posts nothing; error_code sets no_error; bad JSON gives null. */
	@Test
	public void noticeRules() {
		HeartBeatHandler h = new HeartBeatHandler();
		// error_code 0 sets the no-error flag, but id 0 posts no notification.
		Bundle b = h.handle("{error_code:0,message:m,title:t,description:d,url:'http://127.0.0.1/a',id:0}", new Bundle(), null).extras;
		assertTrue(b.getBoolean(HeartBeatHandler.NOERROR));
		assertEquals(0, notices.size());
		// A non-zero error_code clears the flag, yet id 5 is still posted with its own URL.
		b = h.handle("{error_code:3,message:m,title:t,description:d,url:'http://127.0.0.1/b',id:5}", new Bundle(), null).extras;
		assertFalse(b.getBoolean(HeartBeatHandler.NOERROR));
		assertEquals("http://127.0.0.1/b", shadowOf(notices.getNotification(5).contentIntent).getSavedIntent().getDataString());
		// A body missing the notice fields gives null rather than a result.
		assertNull(h.handle("{error_code:0}", new Bundle(), null));
	}
}
