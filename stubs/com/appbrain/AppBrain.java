// Stand-in for the ad SDK's entry point (SDK not served by any registry here): no network; the interstitial of the exit dialog's Free Apps is the SDK's own offer bar (com.appbrain.a.u) showing one fixed offer.
package com.appbrain;

import android.app.Activity;
import android.content.Context;

import com.appbrain.a.t;
import com.appbrain.e.j.i;

public final class AppBrain {

	/** The ads the SDK shows. */
	public static final class Ads {
		private final i offer;

		Ads(i offer) {
			this.offer = offer;
		}

		public void showInterstitial(Activity activity) {
			t.a(activity, offer);
		}
	}

	private static Ads ads;

	private AppBrain() {
	}

	public static synchronized void initApp(Context context) {
		if (ads == null) {
			ads = new Ads(new i(0, "More free apps for you. Tap to see them.", true,
					"market://details?id=com.example.freeapps"));
		}
	}

	public static synchronized Ads getAds() {
		if (ads == null) {
			throw new IllegalStateException("initApp must be called first");
		}
		return ads;
	}
}
