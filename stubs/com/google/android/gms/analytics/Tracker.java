/*
 * Stand-in for Google Analytics' Tracker (not served by any registry here): each hit it is sent
 * is written to the log under its tracking id; nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i("Tracker", mTrackingId + " " + params);
	}
}
