package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics' Tracker (an analytics service, not rebuilt here). It sends
 * nothing: it logs each event.
 */
public class Tracker {

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", category + "/" + action + "/" + label + "/" + value);
	}
}
