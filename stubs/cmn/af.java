// Stand-in for the ad SDK's common helpers (SDK not served by any registry here): an activity's content frame.
package cmn;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public final class af {

	private af() {
	}

	/** The activity's content FrameLayout, or null when it has none. */
	public static FrameLayout a(Activity activity) {
		View content = activity.findViewById(android.R.id.content);
		return content instanceof FrameLayout ? (FrameLayout) content : null;
	}
}
