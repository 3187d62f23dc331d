// Stand-in for the Google Analytics SDK's com.google.android.apps.analytics.GoogleAnalyticsTracker:
// nothing is sent anywhere.
package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Analytics tracker; this stand-in records nothing.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}

	public void dispatch() {
	}

	public void stopSession() {
	}
}
