// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent: nothing is reported
// anywhere.
package com.flurry.android;

import android.content.Context;

/**
 * Analytics sessions and events; this stand-in records nothing.
 */
public class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}
}
