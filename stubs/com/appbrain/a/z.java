// Stand-in for the ad SDK's offer opener (SDK not served by any registry here): views the offer's URL.
package com.appbrain.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.appbrain.e.j.i;

final class z {

	private z() {
	}

	static void a(Activity activity, i offer) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.url)));
		} catch (ActivityNotFoundException e) {
			Log.w("OfferBar", "nothing can open " + offer.url);
		}
	}
}
