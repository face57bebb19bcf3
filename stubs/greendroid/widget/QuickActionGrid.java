// Stand-in for the GreenDroid UI library (not served by any registry): quick actions in a grid of three columns.
package greendroid.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class QuickActionGrid extends QuickActionWidget {

	public QuickActionGrid(Context context) {
		super(context);
	}

	@Override
	ViewGroup createContainer(Context context) {
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(3);
		return grid;
	}
}
