// Stand-in for the GreenDroid UI library (not served by any registry): quick actions in a row.
package greendroid.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class QuickActionBar extends QuickActionWidget {

	public QuickActionBar(Context context) {
		super(context);
	}

	@Override
	ViewGroup createContainer(Context context) {
		return new LinearLayout(context);
	}
}
