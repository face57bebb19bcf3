// Stand-in for the GreenDroid UI library (not served by any registry): shows one page of its adapter at a time.
package greendroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PagedView extends FrameLayout {

	private PagedAdapter adapter;
	private View[] pages = new View[0];
	private int current;

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagedAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		pages = new View[adapter.getCount()];
		if (pages.length > 0) {
			showPage(0);
		}
	}

	/**
	 * Switches pages at once here; GreenDroid's PagedView scrolls to the page.
	 */
	public void smoothScrollToNext() {
		if (current + 1 < pages.length) {
			showPage(current + 1);
		}
	}

	public void smoothScrollToPrevious() {
		if (current > 0) {
			showPage(current - 1);
		}
	}

	/** Asks the adapter for the page (passing the one it gave before) and hides the others. */
	private void showPage(int position) {
		View page = adapter.getView(position, pages[position], this);
		if (pages[position] == null) {
			pages[position] = page;
			addView(page);
		}
		for (View p : pages) {
			if (p != null) {
				p.setVisibility(p == page ? View.VISIBLE : View.GONE);
			}
		}
		current = position;
	}
}
