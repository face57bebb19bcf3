// Stand-in for the banner and interstitial ads SDK's ad request (SDK not served by any registry here).
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	private AdRequest() {
	}
}
