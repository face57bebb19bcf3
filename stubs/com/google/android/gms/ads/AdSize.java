// Stand-in for the banner and interstitial ads SDK's ad size (SDK not served by any registry here).
package com.google.android.gms.ads;

public final class AdSize {
	/** As wide as the screen, with a height the screen's size chooses. */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
