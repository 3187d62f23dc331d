package com.landevex;

import static com.landevex.ChannelScreenTest.dialog;
import static com.landevex.ChannelScreenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.forcetech.android.ForceTV;
import com.landevex.activity.ChannelActivity;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;

import org.junit.Test;

import apiserver.ApiServer;

import java.util.concurrent.Callable;

public class PlayTest extends AppTestCase {
	static void play(ChannelActivity a, int position) {
		shadowOf((GridView) a.findViewById(R.id.post_grid)).performItemClick(position);
	}

	static void assertPlayer(Intent i, String url) {
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("video/*", i.getType());
		assertEquals(url, i.getDataString());
	}

	// An http channel's stream URL goes to a video/* player.
	@Test
	public void playHttp() throws Exception {
		ChannelActivity a = open();
		play(a, 1);
		assertPlayer(nextStarted(a), server.getUrl() + "/live/12");
	}

	// A force:// channel is started on the relay and the player gets the relay's address.
	@Test
	public void playForce() throws Exception {
		final ChannelActivity a = open();
		play(a, 0);
		assertPlayer(nextStarted(a), "http://127.0.0.1:9906/13");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isCancled;
			}
		});
		LandeVexApplication.getInstance().forceTv.stop();
	}

	// An unreachable relay closes the connecting dialog and offers "ConnectionFailed" for the same channel.
	@Test
	public void relayFailureRetries() throws Exception {
		final ChannelActivity a = open();
		LandeVexApplication app = LandeVexApplication.getInstance();
		app.forceTv.stop();
		app.forceTv = new ForceTV() {
			@Override
			public void initForceClient() {
			}
		};
		play(a, 0);
		AlertDialog failed = dialog("ConnectionFailed");
		assertTrue(a.isCancled);
		app.forceTv = new ForceTV();
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertPlayer(nextStarted(a), "http://127.0.0.1:9906/13");
		app.forceTv.stop();
	}

	// A failed stream request offers "ConnectionFailed", whose Yes asks again for the same channel.
	@Test
	public void retryAfterFailure() throws Exception {
		ChannelActivity a = open();
		String url = server.getUrl();
		server.stop();
		play(a, 1);
		AlertDialog failed = dialog("ConnectionFailed");
		server = ApiServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertPlayer(nextStarted(a), url + "/live/12");
		assertTrue(server.getRequests().get(0).startsWith("GET /api/channel/stream/1/12/"));
	}
}
