/*
 * Submits feedback three times on one FeedBackActivity: with empty text, with the test server
 * stopped, and with the server restarted on the same port. The test server records each upload
 * that reaches it, so the final assertions can read the sent fields. Only the last attempt should
 * finish the activity.
 */
package com.landevex;

import static org.junit.Assert.*;

import android.os.Build;
import android.widget.EditText;

import com.landevex.activity.FeedBackActivity;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;
import com.landevex.util.GoogleAnalyticsSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import java.util.Map;
import java.util.concurrent.Callable;

public class FeedbackTest extends AppTestCase {

	// Empty text is refused; otherwise the upload reaches the server, toasts and closes.
	@Test
	public void feedback() throws Exception {
		GoogleAnalyticsSessionManager.getInstance(LandeVexApplication.getInstance());
		final FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		f.findViewById(R.id.submit).performClick();
		assertEquals("please write the text", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.email)).setText("viewer@mail.example");
		((EditText) f.findViewById(R.id.text)).setText("Sports One stutters");
		// The URL is saved before stopping, so its port can be reused when the server is started
		// again.
		String url = server.getUrl();
		server.stop();
		f.findViewById(R.id.submit).performClick();
		// The failure toast arrives later than the click, so the test waits for it. The activity
		// must stay open so the same form can be sent again.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "feedback is failed, please try again".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(f.isFinishing());
		// The port is the text after the last colon, so a URL ending in ":5000" restarts the
		// server on port 5000.
		server = ApiServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		f.findViewById(R.id.submit).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return f.isFinishing();
			}
		});
		assertEquals("feedback is successed", ShadowToast.getTextOfLatestToast());
		// Exactly one upload is recorded, because the empty attempt and the attempt with no server
		// never reached it.
		assertEquals(1, server.getFeedback().size());
		Map<String, String> sent = server.getFeedback().get(0);
		assertEquals("viewer@mail.example", sent.get("email"));
		assertEquals("SKV-A-20121025", sent.get("version"));
		// The description must carry the device model and OS release and end with the typed text.
		// The description is passed as the message so a failure shows it.
		String description = sent.get("description");
		assertTrue(description, description.contains(Build.MODEL) && description.contains(Build.VERSION.RELEASE)
				&& description.endsWith("Sports One stutters"));
	}
}
