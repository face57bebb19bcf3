/*
 * Lists the categories from the local tbl_category table whose display name contains the typed
 * text, and opens the one tapped. The search runs again on every edit. loadListView replaces the
 * shared cursor and rebuilds the list from it row by row, so list position n is cursor row n; the
 * click listener relies on that to read the tapped row's columns. The database is opened once in
 * onCreate before the first query, and onDestroy closes it together with the cursor.
 */
package com.raltevel.smsfunbookapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.DrawableItem;
import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchCategory extends UtilityWrapper {

	private SQLiteDatabase db = null;
	/**
	 * Replaced on each search and read by the click listener, so it always matches the list
	 * currently shown.
	 */
	private Cursor cursor = null;
	private ListView mListView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Full-screen must be requested before super.onCreate sets up the window.
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		if (settings.getBoolean("displayFullScreen", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_search_category_layout);
		setTitle(R.string.searchcategory_title);
		if (!settings.getBoolean("enableScreenRotation", true))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mListView = (ListView) findViewById(R.id.ListView01);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// Valid only because the adapter was built with one item per cursor row, in cursor
				// order.
				cursor.moveToPosition(position);
				String contentType = cursor.getString(cursor.getColumnIndex("content_type"));
				Intent intent;
				// Opens the category as ActivityCategoriesDisplay does: a top-level sms category
				// shows its subcategories, any other its content.
				if (cursor.isNull(cursor.getColumnIndex("parent_name")) && contentType.equals("sms")) {
					intent = new Intent(ActivitySearchCategory.this, ActivityCategoriesDisplay.class);
					intent.putExtra("PARENT_CATEGORY",
							cursor.getString(cursor.getColumnIndex("category_name")));
				} else {
					// Reached for a row that has a parent_name, or for a top-level row whose type
					// is not "sms" (for example "joke").
					intent = new Intent(ActivitySearchCategory.this, ActivityContentForCategory.class);
					intent.putExtra("CATEGORY",
							cursor.getString(cursor.getColumnIndex("category_name")));
				}
				// The tapped row's display name becomes the next screen's action bar title,
				// whichever screen is opened.
				intent.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE",
						cursor.getString(cursor.getColumnIndex("display_name")));
				intent.putExtra("CONTENT_TYPE", contentType);
				startActivity(intent);
			}
		});

		EditText searchText = (EditText) findViewById(R.id.EditText01);
		searchText.addTextChangedListener(new TextWatcher() {
			// Fires after every edit, so each keystroke runs a fresh query.
			public void afterTextChanged(Editable s) {
				loadListView(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Must come before the first loadListView call, which queries db.
		db = new DbHelper(this).getWritableDatabase();
		// Fills the list with the field's current text; when that is empty the pattern is "%%",
		// which matches every non-null display name.
		loadListView(searchText.getText().toString());
	}

	/**
	 * Lists the categories whose display name holds the text, with the same language and adult
	 * filters as ActivityCategoriesDisplay.
	 */
	private void loadListView(String text) {
		// For example, the text "love" gives the pattern "%love%". The text goes in as a bound
		// argument, but a % or _ the user types still acts as a LIKE wildcard.
		String condition = "`display_name` LIKE ?";
		String[] selectionArgs = new String[] { "%" + text + "%" };

		if (FunBookUtils.checkIfOnlyEnglishLanguageIsEnabled(this))
			condition += " AND `language`='ENGLISH'";
		if (!FunBookConfig.getDisplayAdultContent(this))
			condition += " AND `adult`=0";

		// The previous cursor is closed before it is replaced; the old adapter no longer reads it,
		// because its items were copied into DrawableItems.
		if (cursor != null) cursor.close();
		cursor = db.query("tbl_category", new String[] {
				"_id",
				"category_name",
				"display_name",
				"parent_name",
				"content_type",
				"drawable" },
				condition, selectionArgs, null, null, "`display_name` ASC");

		List<Item> items = new ArrayList<Item>();
		while (cursor.moveToNext()) {
			// Resolves the stored drawable name to a resource id in this package; getIdentifier
			// returns 0 when no resource has that name.
			int drawableId = getResources().getIdentifier(
					cursor.getString(cursor.getColumnIndex("drawable")), "drawable",
					"com.raltevel.smsfunbookapp");
			items.add(new DrawableItem(cursor.getString(cursor.getColumnIndex("display_name")),
					drawableId));
		}
		// A new adapter each time, so the list always matches the latest query.
		mListView.setAdapter(new ItemAdapter(this, items));
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the database it came from.
		cursor.close();
		db.close();
		super.onDestroy();
	}
}
