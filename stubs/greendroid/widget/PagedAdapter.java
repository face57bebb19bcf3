// Stand-in for the GreenDroid UI library (not served by any registry): the adapter that gives a PagedView its pages.
package greendroid.widget;

import android.widget.BaseAdapter;

public abstract class PagedAdapter extends BaseAdapter {
}
