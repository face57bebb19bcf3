// Stand-in for the ad SDK's common helpers (SDK not served by any registry here): screen units.
package cmn;

import android.content.res.Resources;

public final class q {

	private q() {
	}

	/** Density-independent pixels to pixels on this screen. */
	public static int b(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
