// Stand-in for the ad SDK's common helpers (SDK not served by any registry here): view calls that differ by platform version.
package cmn;

import android.graphics.drawable.Drawable;
import android.view.View;

public class a {
	private static final a INSTANCE = new a();

	public static a a() {
		return INSTANCE;
	}

	public void a(View view, Drawable background) {
		view.setBackground(background);
	}
}
