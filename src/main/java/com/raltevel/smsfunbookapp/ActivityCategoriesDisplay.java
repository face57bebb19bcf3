/*
 * Lists the categories of one content type from tbl_category, filtered by parent category,
 * language and adult settings, and opens the next screen when a row is tapped. At top level the
 * sms list shows thumbnails, and a tap reopens this same activity one level down with
 * PARENT_CATEGORY set; every other list opens ActivityContentForCategory. The cursor that
 * loadListView leaves open has the same row order as the adapter, so the click and context-menu
 * handlers move it to the tapped position to read that row. A long press offers to delete the
 * category or to clear its read_ids column.
 */
package com.raltevel.smsfunbookapp;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.DrawableItem;
import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;
import greendroid.widget.item.ThumbnailItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityCategoriesDisplay extends UtilityWrapper {

	private String contentType = null;
	private String parentCategory = null;
	/**
	 * Adapter position saved by onCreateContextMenu for onContextItemSelected, which receives only
	 * the chosen MenuItem; -1 means no row is pending.
	 */
	private int positionOfCategoryToBeDeleted = -1;

	private SQLiteDatabase db = null;
	protected Cursor cursor = null;
	
	private ListAdapter mAdapter = null;
	private ListView mListView = null;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setActionBarContentView installs the layout,
    	// because Android rejects requestWindowFeature once content has been added.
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
        
        // CONTENT_TYPE must be non-null, because loadListView and the handlers call
        // contentType.equals.
        contentType = getIntent().getStringExtra("CONTENT_TYPE");
        parentCategory = getIntent().getStringExtra("PARENT_CATEGORY");
        String title = getIntent().getStringExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE");
        if(title != null)  
        	setTitle(title);
        
        mListView = (ListView) findViewById(android.R.id.list);
        registerForContextMenu(mListView);
        
        DbHelper dbHelper = new DbHelper(this);
        // The database stays open for the whole life of the activity; onDestroy closes it together
        // with the cursor.
        db = dbHelper.getWritableDatabase();
        
        loadListView();
    }
    
    /**
     * Rebuilds the query from the current fields and settings, replaces the cursor and the
     * adapter, and installs the click listener again; it also runs after a delete. Example:
     * contentType "sms" with no parent gives `content_type`=? AND `parent_name` is NULL with args
     * ["sms"], and the language and adult clauses are added when those settings apply.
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
        
        // The previous cursor is closed before the query runs again; the new cursor replaces it
        // because the handlers read rows by adapter position.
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
    	
    	// Walks the rows in sequence order, so adapter item i matches cursor position i; an empty
    	// result gives an empty list.
    	if(cursor.moveToFirst()) {
		    while(true) {
		    	String categoryDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
		    	// The drawable column holds a resource name, which is resolved to an id in the app
		    	// package; a name that is not found gives 0.
		    	int drawableId = getResources().
		    		    getIdentifier(cursor.getString(cursor.getColumnIndex("drawable")), "drawable",
		    		    		"com.raltevel.smsfunbookapp");
		    	
		    	// Top-level sms categories become a ThumbnailItem that shows their description;
		    	// all other rows become a plain DrawableItem.
		    	if (parentCategory == null && contentType.equals("sms"))
		    		items.add(new ThumbnailItem(categoryDisplayName, cursor.getString(cursor.getColumnIndex("description")), drawableId));
		    	else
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
				// Moves the shared cursor to the tapped row so the extras below read that
				// category.
				cursor.moveToPosition(position);
				Intent intent;
				// A top-level sms category opens its subcategories in this same activity; any
				// other category opens the list of its content.
				if (parentCategory == null && contentType.equals("sms")) {
					intent = new Intent(view.getContext(), ActivityCategoriesDisplay.class);
					intent.putExtra("PARENT_CATEGORY", 
					cursor.getString(cursor.getColumnIndex("category_name")));
				} else {
					intent = new Intent(view.getContext(), ActivityContentForCategory.class);
					intent.putExtra("CATEGORY", 
					cursor.getString(cursor.getColumnIndex("category_name")));
				}
				
				// The display name becomes the title of the next screen, which onCreate reads back
				// through the same extra key.
				intent.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE", 
				cursor.getString(cursor.getColumnIndex("display_name")));
				
				intent.putExtra("CONTENT_TYPE", 
				cursor.getString(cursor.getColumnIndex("content_type")));
				
				startActivity(intent);
			}
        });
    }
	
    @Override
    protected void onDestroy() {
    	cursor.close();
    	db.close();
    	super.onDestroy();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	TextItem textItem = (TextItem) mAdapter.getItem(info.position);
    	// The long-pressed position is stored here because the selection callback cannot see the
    	// menu info.
    	positionOfCategoryToBeDeleted = info.position;
    	menu.setHeaderTitle(textItem.text);
    	menu.add("Delete this category");
    	// Clearing read content is offered only below the top-level sms list, where the rows are
    	// categories whose content is listed directly.
    	if (parentCategory != null || !contentType.equals("sms"))
    		menu.add("Clear read content");
    	menu.add("Cancel");
    	super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Menu items are matched by their titles, so these strings must stay the same as the ones
    	// added in onCreateContextMenu; Cancel matches neither branch and simply returns true.
    	if(item.getTitle().toString().equals("Delete this category")) {
    		if (positionOfCategoryToBeDeleted != -1) {
        		cursor.moveToPosition(positionOfCategoryToBeDeleted);
        		// The display name is read before the delete and the new query, because
        		// loadListView replaces the cursor.
        		String categoryToBeDeleted = cursor.getString(cursor.getColumnIndex("display_name"));
        		String sql = "DELETE FROM tbl_category WHERE `category_name`=?";
        		db.execSQL(sql, new Object[] { 
        			cursor.getString(cursor.getColumnIndex("category_name")) });
        		positionOfCategoryToBeDeleted = -1;
        		// Runs the query again so the deleted row disappears and adapter positions match
        		// the new cursor once more.
        		loadListView();
        		showToast("Category \"" + categoryToBeDeleted + "\" has been deleted. \n\nYou can undo this in settings.");	
        	}
    	} else if (item.getTitle().toString().equals("Clear read content")) {
    		ContentValues values = new ContentValues();
            values.clear();
            // A null byte array stores SQL NULL in read_ids for the selected category.
            byte[] b = null;
            values.put("read_ids", b);
            cursor.moveToPosition(positionOfCategoryToBeDeleted);
            db.update("tbl_category", values, "`category_name`=?", new String[] { 
            cursor.getString(cursor.getColumnIndex("category_name")) });
        	positionOfCategoryToBeDeleted = -1;
        	String categoryToBeDeleted = cursor.getString(cursor.getColumnIndex("display_name"));
    		showToast("Read content in category \"" + categoryToBeDeleted + "\" has been cleared.");	           
    	}  
        return true;
    }

}
