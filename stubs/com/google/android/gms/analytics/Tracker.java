// Stand-in for the app analytics SDK's tracker (SDK not served by any registry here): writes each hit it is sent to the log; no network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void send(Map<String, String> params) {
		Log.d("Tracker", "hit " + params);
	}
}
