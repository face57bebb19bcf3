// Stand-in for the GreenDroid UI library (not served by any registry): an item of the action bar.
package greendroid.widget;

import android.view.View;

public class ActionBarItem {

	/** The kinds of item; a button shows its kind's word. */
	public enum Type {
		Help, Eye, SortBySize, Settings
	}

	private final int itemId;
	private final View itemView;

	public ActionBarItem(int itemId, View itemView) {
		this.itemId = itemId;
		this.itemView = itemView;
	}

	/** The id given to addActionBarItem. */
	public int getItemId() {
		return itemId;
	}

	/** The item's button. */
	public View getItemView() {
		return itemView;
	}
}
