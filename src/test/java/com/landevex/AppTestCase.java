package com.landevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevex.activity.MainActivity;
import com.landevex.util.UrlFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

import java.util.concurrent.Callable;

/**
 * Each test gets its own API stand-in on loopback, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ApiServer server;

	@Before
	public void startServer() {
		server = ApiServer.start(0);
		UrlFactory.host = server.getUrl();
		UrlFactory.web_host = server.getUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the paused main looper until the condition holds, for at most 20 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity that the given one starts. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** A launch as the user makes it: MainActivity fetches the channels and routes on. */
	public static Intent launch() throws Exception {
		return nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** The text of the visible TextViews (buttons included) under a view. */
	public static String visibleText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(visibleText(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
