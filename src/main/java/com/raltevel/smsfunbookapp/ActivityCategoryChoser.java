/*
 * Picker that lists the categories of one content type from tbl_category, with the same filters as
 * ActivityCategoriesDisplay, and returns the chosen category to its caller. Tapping a top-level
 * sms category reloads the list in place, with that category as the parent; any other tap finishes
 * with RESULT_OK and the CATEGORY_DISPLAY_NAME and CATEGORY_NAME extras. The cursor's row order
 * matches the adapter positions, so the click handler reads the tapped row straight from the
 * cursor.
 */
package com.raltevel.smsfunbookapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import greendroid.app.GDActivity;
import greendroid.widget.ItemAdapter;
import greendroid.widget.item.DrawableItem;
import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.List;

public class ActivityCategoryChoser extends GDActivity {

	private String contentType = null;
	private String parentCategory = null;
	private SQLiteDatabase db = null;
	protected Cursor cursor = null;
	
	private ListAdapter mAdapter = null;
	private ListView mListView = null;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Full screen must be requested before setActionBarContentView adds the layout, because
    	// Android rejects window features after content is set.
    	SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
    	if (settings.getBoolean("displayFullScreen", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_categories_layout);
		if (!settings.getBoolean("enableScreenRotation", true)) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        contentType = getIntent().getStringExtra("CONTENT_TYPE");
        parentCategory = getIntent().getStringExtra("PARENT_CATEGORY");
        // The title is fixed here, unlike ActivityCategoriesDisplay, which takes its title from
        // the intent.
        setTitle("Choose Category :"); 
        
        mListView = (ListView) findViewById(android.R.id.list);
        registerForContextMenu(mListView);
        
        DbHelper dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();
        
        loadListView();
    }
    
    /**
     * Builds the filter from the current parentCategory, so calling it again after parentCategory
     * changes shows the next level. Example: type "sms" with parent "jokes" gives `content_type`=?
     * AND `parent_name`=? with args ["sms", "jokes"], plus the language and adult clauses when
     * those settings apply.
     */
    private void loadListView() {
    	
    	List<Item> items = new ArrayList<Item>();
    	List<String> selectionArgs = new ArrayList<String>();

        String condition = "`content_type`=?";
        selectionArgs.add(String.valueOf(contentType));
        
        if (parentCategory == null) 
        	condition += " AND `parent_name` is NULL";
        else {
        	condition += " AND `parent_name`=?";
        	selectionArgs.add(parentCategory);
        }
        
        SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
        if(FunBookUtils.checkIfOnlyEnglishLanguageIsEnabled(this))
        	condition += " AND `language`='ENGLISH'";
        	
        if (!settings.getBoolean("displayAdultContent", false)) {
        	condition += " AND `adult`=0";
        }
        
        // The old cursor is closed before it is replaced, since each reload opens a new one.
        if(cursor != null) cursor.close();
        
    	cursor = db.query("tbl_category", new String[] { 
    			"_id", 
    			"category_name",
    			"display_name",
    			"content_type",
    			"drawable",
    			"description"}, 
    			condition,
    			selectionArgs.toArray(new String[selectionArgs.size()]), null, null, "`sequence` ASC");
    	
    	if(cursor.moveToFirst()) {
		    while(true) {
		    	String categoryDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
		    	int drawableId = getResources().
		    		    getIdentifier(cursor.getString(cursor.getColumnIndex("drawable")), "drawable",
		    		    		"com.raltevel.smsfunbookapp");
		    	// Every row becomes a DrawableItem without a description, whatever level the list
		    	// is at.
		    	items.add(new DrawableItem(categoryDisplayName, drawableId));
		    	
	    		if(cursor.isLast()) break;
	    		cursor.moveToNext();
		    }
		}
        mAdapter = new ItemAdapter(this, items);
        mListView.setAdapter(mAdapter);
        mListView.setClickable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position,
					long id) {
				cursor.moveToPosition(position);
				
				// Drilling down happens in place: parentCategory is set and the list reloaded.
				// After that the condition no longer matches the top level, so the next tap
				// returns a result.
				if (parentCategory == null && contentType.equals("sms")) {
					parentCategory = cursor.getString(cursor.getColumnIndex("category_name"));
					loadListView();
				} else {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("CATEGORY_DISPLAY_NAME", 
							cursor.getString(cursor.getColumnIndex("display_name")));
					resultIntent.putExtra("CATEGORY_NAME", 
							cursor.getString(cursor.getColumnIndex("category_name")));
					// The caller gets both names through the result intent, and finish closes the
					// picker.
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				} 
			}
        });
    }
	
    @Override
    protected void onDestroy() {
    	cursor.close();
    	db.close();
    	super.onDestroy();
    }
    
}
