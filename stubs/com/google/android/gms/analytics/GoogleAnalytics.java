// Stand-in for the app analytics SDK's entry point (SDK not served by any registry here).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** The argument is the app's tracker configuration resource; the stand-in needs none. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
