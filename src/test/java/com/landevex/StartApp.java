package com.landevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.landevex.activity.MainActivity;
import com.landevex.activity.Whatsnew;
import com.landevex.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: launches MainActivity against the API stand-in, follows each activity the app
 * opens (pressing Start on the new-install screen) and prints what each one shows.
 */
public class StartApp extends AppTestCase {
	@Test
	public void start() throws Exception {
		Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== MainActivity ==\n" + visibleText(shown.getWindow().getDecorView()));
		Intent next = nextStarted(shown);
		while (next != null) {
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + shown.getClass().getSimpleName() + " ==\n"
					+ visibleText(shown.getWindow().getDecorView()));
			if (shown instanceof Whatsnew) {
				shown.findViewById(R.id.startBtn).performClick();
			}
			next = shadowOf(shown).getNextStartedActivity();
		}
	}
}
