// Stand-in for the GreenDroid UI library (not served by any registry): a popup of quick actions at an anchor view.
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickActionWidget {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final Context context;
	private final List<QuickAction> actions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener listener;

	QuickActionWidget(Context context) {
		this.context = context;
	}

	public void addQuickAction(QuickAction action) {
		actions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		this.listener = listener;
	}

	/** The view group the actions are laid out in. */
	abstract ViewGroup createContainer(Context context);

	/** Shows the actions (icon above title) in a popup below the anchor; a tap closes it and calls the listener. */
	public void show(View anchor) {
		ViewGroup container = createContainer(context);
		final PopupWindow popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (int i = 0; i < actions.size(); i++) {
			QuickAction action = actions.get(i);
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setText(action.title);
			view.setCompoundDrawablesWithIntrinsicBounds(null, action.drawable, null, null);
			final int position = i;
			view.setOnClickListener(v -> {
				popup.dismiss();
				if (listener != null) {
					listener.onQuickActionClicked(this, position);
				}
			});
			container.addView(view);
		}
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		// A plain white drop-down here; GreenDroid draws its popup with an arrow toward the
		// anchor.
		popup.showAsDropDown(anchor);
	}
}
