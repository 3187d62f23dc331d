/*
 * Reference-counts live activities for the analytics tracker. getInstance(Application) must be
 * called first, and increments and decrements must come in pairs. Only the changes from 0 to 1 and
 * from 1 to 0 touch the tracker. The count is a plain int, so all calls must come from one thread.
 */
package com.landevex.util;

import android.app.Application;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.landevex.global.Constants;

/**
 * Keeps one analytics session open while any counted activity lives: the first increment starts
 * it and the decrement back to zero stops it.
 */
public class GoogleAnalyticsSessionManager {
	private static GoogleAnalyticsSessionManager instance;

	private Application application;
	private int activityCount = 0;

	private GoogleAnalyticsSessionManager(Application application) {
		this.application = application;
	}

	/**
	 * Creates the manager on the first call; later calls return the same one.
	 */
	public static GoogleAnalyticsSessionManager getInstance(Application application) {
		// The Application passed in later calls is ignored, so the first one stays in use for
		// every session.
		if (instance == null) {
			instance = new GoogleAnalyticsSessionManager(application);
		}
		return instance;
	}

	/**
	 * Returns the manager made by getInstance(Application), or null before that.
	 */
	public static GoogleAnalyticsSessionManager getInstance() {
		return instance;
	}

	public void incrementActivityCount() {
		if (activityCount == 0) {
			// The session starts with the Application kept since the first getInstance call.
			GoogleAnalyticsTracker.getInstance().startNewSession(Constants.GOOOGLE_PROPERTY_ID, application);
		}
		activityCount++;
	}

	public void decrementActivityCount() {
		activityCount--;
		if (activityCount == 0) {
			GoogleAnalyticsTracker.getInstance().stopSession();
		}
	}
}
