/*
 * Stand-in for Google Analytics' HitBuilders (not served by any registry here): an event hit is
 * built as the map of its fields that Tracker.send takes.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> mHit = new HashMap<String, String>();

		public EventBuilder() {
			mHit.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			mHit.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mHit.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mHit.put("&el", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mHit);
		}
	}
}
