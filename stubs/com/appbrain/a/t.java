// Stand-in for the ad SDK's offer-bar controller (SDK not served by any registry here): shows an offer through the SDK's own bar (u) and hears how the bar was closed.
package com.appbrain.a;

import android.app.Activity;
import android.util.Log;

import com.appbrain.e.j.i;

public final class t {

	private t() {
	}

	/** Shows the offer in a bar at the bottom of the activity. */
	public static void a(Activity activity, i offer) {
		u.a(activity, offer);
	}

	/** Called by u when the bars are hidden: opened is true when the offer was tapped. */
	static void a(boolean opened) {
		Log.d("OfferBar", opened ? "offer opened" : "offer closed");
	}
}
