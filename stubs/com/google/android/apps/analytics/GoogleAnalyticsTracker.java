// Stand-in for the old Google Analytics tracker: records the events in memory and sends nothing.
package com.google.android.apps.analytics;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker tracker = new GoogleAnalyticsTracker();
	public final ArrayList<String> events = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return tracker;
	}

	public void trackEvent(String category, String action, String label, int value) {
		events.add(category + "/" + action + "/" + label + "/" + value);
	}
}
