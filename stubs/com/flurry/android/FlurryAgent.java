// Stand-in for Flurry's analytics agent: records the events in memory and sends nothing.
package com.flurry.android;

import java.util.ArrayList;
import java.util.Map;

public class FlurryAgent {

	public static final ArrayList<String> events = new ArrayList<String>();

	public static void onEvent(String eventId, Map<String, String> parameters) {
		events.add(eventId);
	}
}
