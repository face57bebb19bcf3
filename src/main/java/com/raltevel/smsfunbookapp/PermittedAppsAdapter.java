/*
 * Turns a list of PermittedApp entries into rows inflated from the given layout, filling in an
 * icon and a name for each row. Rows the list view recycles are reused instead of being inflated
 * again.
 */
package com.raltevel.smsfunbookapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the share dialog: the app's icon and name, in the order of the given list.
 */
public class PermittedAppsAdapter extends ArrayAdapter<PermittedApp> {

	/**
	 * Used to inflate rows in getView; the layout must contain app_icon and app_name views.
	 */
	private int layoutResourceId;

	public PermittedAppsAdapter(Context context, int layoutResourceId, List<PermittedApp> apps) {
		super(context, layoutResourceId, apps);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflated only when the list offers no recycled row; attachToRoot is false because the
		// list view adds the row itself.
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);

		PermittedApp app = getItem(position);
		((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
		((TextView) row.findViewById(R.id.app_name)).setText(app.name);
		return row;
	}
}
