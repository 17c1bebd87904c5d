/*
 * Stand-in for Google Analytics' GoogleAnalytics (not served by any registry here). It hands out
 * trackers that log their hits and logs each reported activity start and stop; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker("res:" + configResId);
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.i("GoogleAnalytics", "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i("GoogleAnalytics", "stop " + activity.getClass().getSimpleName());
	}
}
