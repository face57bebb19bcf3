// Stand-in for the GreenDroid UI library (not served by any registry): a list adapter of items (picture, text, subtitle).
package greendroid.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.item.DrawableItem;
import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;
import greendroid.widget.item.ThumbnailItem;

import java.util.List;

public class ItemAdapter extends BaseAdapter {

	private final Context context;
	private final List<Item> items;

	public ItemAdapter(Context context, List<Item> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This stub ignores convertView and builds a new row on every call, unlike GreenDroid's
	 * ItemAdapter, which reuses the row passed back in and fills it from the item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = items.get(position);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int drawableId = 0;
		if (item instanceof DrawableItem) {
			drawableId = ((DrawableItem) item).drawableId;
		} else if (item instanceof ThumbnailItem) {
			drawableId = ((ThumbnailItem) item).drawableId;
		}
		if (drawableId != 0) {
			ImageView picture = new ImageView(context);
			picture.setImageResource(drawableId);
			row.addView(picture);
		}
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		if (item instanceof TextItem) {
			TextView text = new TextView(context);
			text.setText(((TextItem) item).text);
			texts.addView(text);
		}
		if (item instanceof ThumbnailItem) {
			TextView subtitle = new TextView(context);
			subtitle.setText(((ThumbnailItem) item).subtitle);
			texts.addView(subtitle);
		}
		row.addView(texts);
		return row;
	}
}
