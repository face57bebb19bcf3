/*
 * Shows one joke or SMS at a time from a category, fetched from a web API in pages of
 * FETCH_BATCH_SIZE items, and lets the user page, jump, re-sort, filter by read state, rate, like,
 * dislike, favorite, mark read and share. Navigation sets tempFetchIndex and calls fetchContent,
 * which either shows an item from the page already held in contentArray or starts a RalteVelClient
 * request whose result comes back through processResponse or processError. Per-device state lives
 * in a local SQLite database through DbHelper: the read-id set is loaded in onCreate and written
 * back in onDestroy, while favorites and per-item stats are written as the user acts. The
 * requestInProgress flag keeps at most one request in flight, and the request parameters object is
 * reused across pages until the sort order or read filter changes.
 */
package com.raltevel.smsfunbookapp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;
import greendroid.widget.ActionBarItem.Type;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for its own buttons and the network callbacks processResponse (code 0 for
 * content, 1 for an ad-only result, anything else an error) and processError.
 */
public class ActivityContentForCategory extends	InterstitialShowingActivity	implements OnClickListener, RalteVelClientListener<String> {

	private ScrollView	scroll;
	private TextView	textView;
	private String	category;
	private String	contentType;
	private String	displayName;
	private String	sortBy;
	/**
	 * Total items the server reports for the current filter, from the "tc" field; stays -1 until
	 * the first response, which is why fetchContent only enforces the upper bound when it is
	 * positive.
	 */
	private int		totalCount	= -1;
	/**
	 * Holds only the current page of at most FETCH_BATCH_SIZE items as returned by the server,
	 * each an object read through keys such as "i" (id), "c" (text), "l", "d", "r" and "rc".
	 */
	private JSONArray	contentArray	= null;
	/**
	 * Index into contentArray of the item on screen, or -1 when nothing is shown; every handler
	 * that reads the current item uses it.
	 */
	private int		contentArrayIndex		= -1;
	/**
	 * Zero-based position of the shown item across the whole result set; Previous and Next step
	 * from it, and -1 means no item has been displayed yet.
	 */
	private int		absoluteContentIndex	= -1;
	/**
	 * Position the next fetchContent call should show; callers set it before calling, and
	 * displayContentInTextView copies it into absoluteContentIndex once the item is shown.
	 */
	private int		tempFetchIndex	= 0;
	private final static int	FETCH_BATCH_SIZE	= 20;
	/**
	 * Set just before a request is started and cleared in processResponse and processError;
	 * fetchContent returns at once while it is true, so repeated taps do not start parallel
	 * requests.
	 */
	private Boolean	requestInProgress	= false;
	/**
	 * Ids of items marked read in this category, loaded from tbl_category in onCreate and saved
	 * back in onDestroy; toggled by the Read button and used by the read and unread filters.
	 */
	private Set<Integer> readIdsSet = null;

	// QuickAction GridView
	private QuickActionWidget mGrid;
	
	/**
	 * Grid opened from the first action bar item, choosing between all, read and unread content.
	 */
	private QuickActionWidget mGridForReadContent;
	
	// QuickAction ActionBar
	private QuickActionWidget mBar;
	
	/**
	 * Label inside the open rating dialog, set when the dialog is built and cleared when it
	 * closes; the rating bar listener writes the live star value into it.
	 */
	private TextView ratingBarTextView;
	
	/**
	 * One of "all", "read" or "unread"; decides whether the request carries an onlyIn list, a
	 * notIn list or neither.
	 */
	private String readUnread = null;
	
	/**
	 * Request built once per sort and filter setting; fetchContent only swaps its trailing "start"
	 * pair between pages, and the sort and filter handlers null it to force a rebuild.
	 */
	private URLWithParams urlWithParamsFetchContent = null;
	
	Button				favButton;
	Button				readButton;

	DbHelper			dbHelper;
	
    /**
     * Setup order matters here: window features come before super.onCreate sets any view, sortBy
     * and readUnread are set before the grids that highlight them are built, and readIdsSet is
     * loaded before fetchContent, which reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefsEdit = getSharedPreferences("RalteVelPrefsFile", 0);
        boolean displayFullScreen = prefsEdit.getBoolean("displayFullScreen", false);
    	if (displayFullScreen == true) {
	        // Must be requested before the content view is set
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}

        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_content_for_category_layout);
        
        SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		boolean enableScreenRotation = settings.getBoolean("enableScreenRotation", true);
		if (!enableScreenRotation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		tempFetchIndex = 0;
		// The stored preference is an index into this array; with no stored value, index 3 picks
		// "views" as the default sort.
		String[] sortByArray = new String[] {"ctime", "rating", "likes", "views", "random"};
		sortBy = sortByArray[settings.getInt("defaultSortByValue", 3)];
		// Index 0, the default, selects "all", so no read-id filter is sent.
		String[] readUnreadArray = new String[] {"all", "read", "unread"};
		readUnread = readUnreadArray[settings.getInt("defaultReadContentValue", 0)];

		scroll = (ScrollView) findViewById(R.id.contentScroll);
		textView = (TextView) findViewById(R.id.contentText);
		textView.setText("");
		textView.setMovementMethod(new ScrollingMovementMethod());
		
		prepareQuickActionGrid();
		prepareQuickActionGridForReadContent();
		// Items are added in this order so the Eye item gets position 0 and the sort item position
		// 1, which onHandleActionBarItemClick maps to the read filter grid and the sort grid.
		addActionBarItem(Type.Eye);
		addActionBarItem(Type.SortBySize);
		prepareQuickActionBar();

		// The category name is both the key of this category's row in tbl_category and, through
		// CategoryUtils, the source of the id sent to the API.
		category = getIntent().getStringExtra("CATEGORY");
		contentType = getIntent().getStringExtra("CONTENT_TYPE");
		// Title passed under the action bar's own extra key; resetView and
		// displayContentInTextView prefix it with a position such as "3/120".
		displayName = getIntent().getStringExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE");
		setTitle(displayName);
		// Starts empty so the first fetchContent goes to the network, since absoluteContentIndex
		// is still -1.
		contentArray = new JSONArray();
		
		// 'Previous' Button
		Button button = (Button) findViewById(R.id.contentButtonPrevious);
		button.setOnClickListener(this);
		
		// 'Favorite' Button
		favButton = (Button) findViewById(R.id.contentButtonMarkFav);
		favButton.setOnClickListener(this);
		
		// 'Message' Button
		button = (Button) findViewById(R.id.contentButtonMessage);
		button.setOnClickListener(this);
		
		// 'Read' Button
		readButton = (Button) findViewById(R.id.contentButtonRead);
		readButton.setOnClickListener(this);
		
		// 'Next' Button
		button = (Button) findViewById(R.id.contentButtonNext);
		button.setOnClickListener(this);
		
		// 'Like' Button
		button = (Button) findViewById(R.id.contentButtonLike);
		button.setOnClickListener(this);
		
		// 'Dislike' Button
		button = (Button) findViewById(R.id.contentButtonDislike);
		button.setOnClickListener(this);
		
		// Rating-Bar Container Button
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentRatingBarContainer);
		layout.setOnClickListener(this);
		// Meta Data TextView
		TextView contentMetaDataButton = (TextView) findViewById(R.id.contentMetaData);
		contentMetaDataButton.setOnClickListener(this);

		// Submitted By User Button
		TextView contentSubmittedByButton = (TextView) findViewById(R.id.contentSubmittedBy);
		contentSubmittedByButton.setOnClickListener(this);
		// Hidden until an item whose submitting user id is above 1 is shown.
		contentSubmittedByButton.setVisibility(View.GONE);
		
		dbHelper = new DbHelper(this);
		
		// Must run after category, contentType and dbHelper are set, since the query and the joke
		// id shift depend on them.
		getReadIdsSetFromDb();
		
		setupAdView();

		fetchContent();
		
		boolean firstTimeContentViewLaunch = settings.getBoolean("firstTimeContentViewLaunch", true);
		// Help dialog shown on each launch until the user ticks its checkbox.
		if (firstTimeContentViewLaunch) {
			// Show Dialog with don't show again
			LayoutInflater inflater = getLayoutInflater();
			final View checkboxLayout = inflater.inflate(R.layout.dialog_content_view_help, null);
			CheckBox cb =  (CheckBox) checkboxLayout.findViewById(R.id.dontShowCheckBox);
			// The preference is written on every tick or untick, not when OK is pressed, so
			// closing the dialog in any way keeps the last checkbox state.
			cb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
					SharedPreferences.Editor editor = settings.edit();
			        
			        if(((CheckBox)v).isChecked()) {
			            editor.putBoolean("firstTimeContentViewLaunch", false);
			        } else {
			            editor.putBoolean("firstTimeContentViewLaunch", true);
			        }
			        
						// Commit changes done to settings.
					editor.commit();
				}});
			TextView tv = (TextView) checkboxLayout.findViewById(R.id.helpText);
			tv.setMovementMethod(new ScrollingMovementMethod());
			AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle("Help")
			.setView(checkboxLayout)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				// OK only closes the dialog; the checkbox listener has already stored the choice.
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
			ad.show();
		}
		
		setFacebookSession();
    }

	/**
	 * Read marks change only in memory while browsing, so this is where they reach the database.
	 */
	@Override
	protected void onDestroy() {
		saveReadIdsSetToDb();
		super.onDestroy();
	}

	/**
	 * Loads the read-id set for this category from the serialized blob in tbl_category, starting
	 * from an empty set when the blob is null; it expects the category row to exist, as it reads
	 * the first row directly. For jokes, any stored id below
	 * FunBookUtils.LEGACY_SUPPORT_JOKE_OFFSET is raised by that offset, so a stored 42 becomes 42
	 * plus the offset, while an id already at or above the offset is kept as it is.
	 */
	@SuppressWarnings("unchecked")
	private void getReadIdsSetFromDb() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.query("tbl_category", new String[] {"read_ids"}, "`category_name`=?", new String[] {String.valueOf(category)}, null, null, null);
		cursor.moveToFirst();
		byte[] b = cursor.getBlob(0);
		cursor.close();
		
		db.close();
		
		if (b == null) {
			readIdsSet = new HashSet<Integer>();
		}
		else {
			Object o = FunBookUtils.deserializeObject(b);
			
			readIdsSet = (Set<Integer>) o;
			
			if (contentType.equals("joke")) {
				// Shift joke ids below LEGACY_SUPPORT_JOKE_OFFSET into the current id range
				Set<Integer> _readIdsSet = new HashSet<Integer>();
				int id;
				// A new set is filled because adding to readIdsSet while iterating it would throw
				// ConcurrentModificationException; ids that become equal after shifting collapse
				// into one entry.
				for (Iterator<Integer> i = readIdsSet.iterator(); i.hasNext();) {
					id = i.next();
					 if (id < FunBookUtils.LEGACY_SUPPORT_JOKE_OFFSET) { id += FunBookUtils.LEGACY_SUPPORT_JOKE_OFFSET; }
					_readIdsSet.add(id);
				}
				readIdsSet = _readIdsSet;
			}
		}
	}	

	/**
	 * Serializes the whole set and overwrites the read_ids blob of this category's row; update
	 * only changes an existing row, so with no matching row nothing is stored.
	 */
	private void saveReadIdsSetToDb() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.clear();

		byte[] b = FunBookUtils.serializeObject(readIdsSet);

		values.put("read_ids", b);
		
		db.update("tbl_category", values, "`category_name`=?", new String[] {String.valueOf(category)});
		
		db.close();	
	}	

	/**
	 * Builds the list used by the onlyIn and notIn parameters: the set {3, 7} gives "(3,7)", in
	 * HashSet iteration order, and an empty set gives null so callers can skip the parameter. The
	 * counter i puts a comma after each element except the last.
	 */
	private String readIdsSetToString() {
		String readIdsString = null;
		int i = 0;
		int count = readIdsSet.size();
		
		for (Iterator<Integer> it = readIdsSet.iterator(); it.hasNext();) {
			int id = it.next() ;
			i++;
			if (readIdsString == null) { readIdsString = Integer.toString(id); }
			else { readIdsString = readIdsString + Integer.toString(id); }
			if (i < count) { readIdsString += ","; }
		}
		
		if (readIdsString != null) { readIdsString = "(" + readIdsString + ")"; }
		
		return readIdsString;
	}
	
	/**
	 * Records on this device that the user has liked or disliked, rated, or shared an item, as
	 * flags in tbl_stats keyed by id and content type. When the row exists, only arguments above
	 * zero are written, so a call such as (id, 0, 1, 0) sets the rating flag without clearing an
	 * earlier like flag; a new row takes all three values, zeros included.
	 */
	private void setStatsInDb(int id, int like_dislike, int rating, int shared) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Check for existence in DB Before Insert
		Cursor cursor = db.query("tbl_stats", null, "`content_type`=? AND _id="+ Integer.toString(id), new String[] {String.valueOf(contentType)}, null, null, null);
		int resultCount = cursor.getCount();
		cursor.close();
		
		ContentValues values = new ContentValues();
		
		values.clear();

		if (resultCount > 0) {
			if (like_dislike > 0) values.put("like_dislike", like_dislike);
			if (rating > 0) values.put("rating", rating);
			if (shared > 0) values.put("shared", shared);
			db.update("tbl_stats", values, "`content_type`=? AND _id="+ Integer.toString(id), new String[] {String.valueOf(contentType)});			
		}
		else {
			values.put("_id", id);
			values.put("content_type", contentType);
			values.put("like_dislike", like_dislike);
			values.put("rating", rating);
			values.put("shared", shared);
			
			// A failed insert is only logged, and the database is still closed below.
			try {
				db.insertOrThrow("tbl_stats", null, values);
			} catch (SQLException e) {
				e.printStackTrace();
			}			
		}
		
		db.close();
	}	
	
	/**
	 * Asks for a 1-based position and, if it lies within 1 to totalCount, converts it to the
	 * zero-based tempFetchIndex and fetches; entering 45 gives index 44, which lies on page 2 (44
	 * / 20) at slot 4. The dialog is only offered once an item is on screen, when totalCount is
	 * known.
	 */
	private void jumpTo() {
	
		if (textView.getText().length() > 0) {
			FrameLayout fl = new FrameLayout(this);
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			fl.addView(input, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));

			AlertDialog ad = new AlertDialog.Builder(this)
			.setView(fl)
			.setTitle("Enter a no. between 1 and " + Integer.toString(totalCount))
			.setPositiveButton("Jump!", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					// A blank or non-numeric entry makes parseInt throw; the catch only logs it
					// and the dialog is still dismissed.
					try {
						String jumpString = input.getText().toString();

						tempFetchIndex = Integer.parseInt(jumpString);
						
						// The entered number is 1-based
						tempFetchIndex--;
						
						// Check in-range.
						if (tempFetchIndex < 0 || tempFetchIndex >= totalCount) {
							// Out of Range
							showToast("Bad Jump!!! :(");
						}
						else {
							fetchContent();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					d.dismiss();
				}
			})
			.setNegativeButton("Don't jump", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			}).create();
			ad.show();			
		}
		else {
			showToast("Oops!! Can't jump when there is no content.");
		}
	}
    
	/**
	 * Dispatches every button of the content screen. Handlers that act on the current item first
	 * check that the text view is not empty, which is how the code tells that an item is shown and
	 * contentArrayIndex points at it.
	 */
	@Override
	public void onClick(View v) {
		cancelToast();

		JSONObject obj;
		String content = null;
		String msg = null;
		int contentLength = textView.getText().toString().length();
		
		switch (v.getId()) {
			case R.id.contentRatingBarContainer:
				if (contentLength > 0) {
					try {
						obj = contentArray.getJSONObject(contentArrayIndex);
						// Check here and display messages accordingly
						int id = obj.getInt("i");
						// Only one rating per item is allowed on this device, judged from the
						// local stats table.
						boolean isRated = dbHelper.isRated(id, contentType);
						if (isRated) {
							msg = "You have already rated this Joke";
							if (!contentType.equals("joke")) { msg = "You have already rated this SMS"; }
							showToast(msg);
						}
						else {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setCancelable(false)
							.setPositiveButton("Rate it!", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										JSONObject obj = contentArray.getJSONObject(contentArrayIndex);
				
										AlertDialog ad = (AlertDialog) dialog;
										RatingBar ratingBar = (RatingBar) ad.findViewById(R.id.dialogRatingBar);
										float rating = ratingBar.getRating();
										
										// Ratings are kept on a 0 to 10 scale while the bar shows
										// 0 to 5 stars, so the star value is doubled before it is
										// sent.
										ApiFuncs.__api_set_rating(ActivityContentForCategory.this, obj.getInt("i"), (int) (rating * 2.0f));
										
										// The shown average is updated locally without a refetch:
										// new = (stars * 2 + r * rc) / (rc + 1), truncated to int.
										// With r = 6, rc = 3 and 4 stars this is (8 + 18) / 4 =
										// 6.5, stored as r = 6 with rc = 4.
										int rating_count = obj.getInt("rc");
										rating = rating * 2.0f;
										rating = rating + (float) obj.getInt("r") * rating_count;
										rating_count += 1;
										rating = rating / rating_count;
										
										obj.put("rc", rating_count);
										obj.put("r", (int) rating);
										// Sets the rating flag only, leaving any like or share
										// flag as it was.
										setStatsInDb(obj.getInt("i"), 0, 1, 0);
										refreshStats();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dialog.cancel();
									// Cleared so the closed dialog's label is not held.
									ratingBarTextView = null;
									showToast("Thanks for your feedback!");
								}
							});
							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									ratingBarTextView = null;
								}
							});
							msg = "Rate this joke";
							if (!contentType.equals("joke")) { msg = "Rate this SMS"; }
							builder.setTitle(msg);
							
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View view = inflater.inflate(R.layout.dialog_rate_content,null);
							
							// The bar starts at the current average, halved from the 0 to 10
							// value, so r = 7 shows 3.5 stars; a JSON error leaves it at 0.
							float rating = 0f;
							try {
								obj = contentArray.getJSONObject(contentArrayIndex);
								rating = obj.getInt("r");
								rating = rating / 2;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							ratingBarTextView = (TextView) view.findViewById(R.id.dialogRatingBarText);
							ratingBarTextView.setText("Your rating : " +  Float.toString(rating));
							
							RatingBar ratingBar = (RatingBar) view.findViewById(R.id.dialogRatingBar);
							ratingBar.setRating(rating);
							
							// Keeps the label in step with the stars while the user drags.
							ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
								
								@Override
								public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
									ratingBarTextView.setText("Your rating : " +  Float.toString(rating));
									
								}
							});
							
							builder.setView(view);
							AlertDialog alert = builder.create();
							alert.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case R.id.contentMetaData:
				// Lets the user set how many characters count as one SMS, stored as sizeOfSms with
				// 160 as the default and used by getTextForNoOfChars for the meta line.
				FrameLayout fl = new FrameLayout(this);
				final EditText input = new EditText(this);
				input.setText(Integer.toString(FunBookUtils.getIntFromSharedPreferences(this, "sizeOfSms", 160)));
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				fl.addView(input, new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				
				AlertDialog ad = new AlertDialog.Builder(this)
					.setView(fl)
					.setTitle("Enter length(100-200) of 1 SMS : ")
					.setPositiveButton("Save", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface d, int which) {
							String lengthStr = input.getText().toString();
							int length;
							try {
								length = Integer.parseInt(lengthStr);
							} catch (NumberFormatException e) {
								length = 0;
							}
							// Both ends are included, so values from 100 to 200 are saved; an
							// unreadable entry counts as 0 and is rejected.
							if (length < 100 || length > 200) {
								showToast("Length should be between 100 and 200.");
							}
							else {
								FunBookUtils.setIntInSharedPreferences(ActivityContentForCategory.this, "sizeOfSms", length);
								// The meta line is redrawn only when an item is shown, since
								// refreshStats reads contentArray at contentArrayIndex.
								if (textView.getText().toString().length() > 0) refreshStats();
							}
							d.dismiss();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
						}
					})
					.create();
				ad.show();
				break;
			
			case R.id.contentButtonLike:
				if (contentLength > 0) {
					try {
						obj = contentArray.getJSONObject(contentArrayIndex);
						// Check here and display messages accordingly
						int id = obj.getInt("i");
						// Like and dislike share one flag, so either vote blocks both buttons for
						// this item.
						boolean isLikedDisliked = dbHelper.isLikedDisliked(id, contentType);
						if (isLikedDisliked) {
							msg = "You have already liked or disliked this Joke";
							if (!contentType.equals("joke")) { msg = "You have already liked or disliked this SMS"; }
							showToast(msg);
						}
						else {
							msg = "Do you like this joke?";
							if (!contentType.equals("joke")) { msg = "Do you like this SMS?"; }
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(msg)
								.setCancelable(false)
								.setPositiveButton("Like", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										try {
											JSONObject obj = contentArray.getJSONObject(contentArrayIndex);
											
											ApiFuncs.__api_set_likes(ActivityContentForCategory.this, obj.getInt("i"));
											
											// The like count is raised locally so the button label
											// updates without waiting for the server.
											obj.put("l", obj.getInt("l") + 1);
											setStatsInDb(obj.getInt("i"), 1, 0, 0);
											refreshStats();
										} catch (JSONException e) {
											e.printStackTrace();
										}
										dialog.cancel();
										showToast("Thanks for your feedback!");
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
							AlertDialog alert = builder.create();
							alert.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			
			case R.id.contentButtonDislike:
				if (contentLength > 0) {
					try {
						obj = contentArray.getJSONObject(contentArrayIndex);
						// Check here and display messages accordingly
						int id = obj.getInt("i");
						boolean isLikedDisliked = dbHelper.isLikedDisliked(id, contentType);
						if (isLikedDisliked) {
							msg = "You have already liked or disliked this Joke";
							if (!contentType.equals("joke")) { msg = "You have already liked or disliked this SMS"; }
							showToast(msg);
						}
						else {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle("Are you sure?")
								.setCancelable(false)
								.setPositiveButton("Dislike", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										try {
											JSONObject obj = contentArray.getJSONObject(contentArrayIndex);
											
											ApiFuncs.__api_set_dislikes(ActivityContentForCategory.this, obj.getInt("i"));
											
											obj.put("d", obj.getInt("d") + 1);
											// Passes 1 for like_dislike just as the like handler
											// does; the flag records that a vote of either kind
											// was cast.
											setStatsInDb(obj.getInt("i"), 1, 0, 0);
											refreshStats();
										} catch (JSONException e) {
											e.printStackTrace();
										}
										dialog.cancel();
										showToast("Thanks for your feedback!");
									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
							AlertDialog alert = builder.create();
							alert.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}					
				break;
				
			case R.id.contentSubmittedBy:
				if (contentLength > 0) {
					try {
						obj = contentArray.getJSONObject(contentArrayIndex);
						// Opens the summary of the user who submitted the item, from its "ui" id
						// and "un" name; the link is visible only when ui is above 1.
						int userId = obj.getInt("ui");
						String name = obj.getString("un");
						Intent i = new Intent(getApplicationContext(), ActivityUserSummary.class);
						i.putExtra("USER_ID", userId);
						i.putExtra("USER_NAME", name);
						startActivity(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case R.id.contentButtonPrevious:
				// Steps back from the item on screen; fetchContent rejects -1 with a toast, and a
				// step from 20 to 19 crosses into page 0 and triggers a network fetch.
				tempFetchIndex = absoluteContentIndex - 1;
				fetchContent();
				break;

			case R.id.contentButtonMarkFav:
				if (contentLength > 0) {
					try {

						obj = contentArray.getJSONObject(contentArrayIndex);
						
						content = obj.getString("c");
						int id = obj.getInt("i");
						
						// Items without text or with a non-positive id are not stored.
						if (content == null || id <= 0) return;
						
						boolean existsInDb = dbHelper.isFavorite(id, contentType);
						
						if (!existsInDb) {
							ContentValues values = new ContentValues();
							
							values.clear();
							values.put("_id", id);
							values.put("content", content);
							values.put("content_type", contentType);
							values.put("safe_title", obj.getString("ts"));
							// Stored as the time the item was added to favorites, in a fixed
							// English-locale format.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
							Date date = new Date();
							values.put("ctime", dateFormat.format(date));
							
							try {
								SQLiteDatabase db = dbHelper.getWritableDatabase();
								db.insertOrThrow("tbl_favorites", null, values);
								db.close();
								favButton.setBackgroundResource(R.drawable.menu_btn_mark_faved);
								showToast("Added to favorites.");
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						else {
							// Toggle: tapping an item already in favorites removes it and restores
							// the plain icon.
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							db.delete("tbl_favorites", String.format("_id = %d", id), null);
							db.close();
							favButton.setBackgroundResource(R.drawable.menu_btn_mark_fav);
							showToast("Removed from favorites.");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case R.id.contentButtonMessage:
				if (contentLength > 0) {
					// The share bar is anchored to the Message button.
					mBar.show(findViewById(R.id.contentButtonMessage));
				}
				break;

			case R.id.contentButtonRead:				
				if (contentLength > 0) {
					try {
						obj = contentArray.getJSONObject(contentArrayIndex);
						int id = obj.getInt("i");
						// Toggles only the in-memory set; the change is saved in onDestroy, and an
						// onlyIn or notIn list already built into the request stays as it was
						// until the sort or filter changes.
						if (readIdsSet.contains(id)) {
							readIdsSet.remove(id);
							readButton.setBackgroundResource(R.drawable.menu_btn_read);
							showToast("Marked as unread.");
						}
						else {
							readIdsSet.add(id);
							readButton.setBackgroundResource(R.drawable.menu_btn_readed);
							showToast("Marked as read.");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case R.id.contentButtonNext:
				// fetchContent shows the next item from the held page or, when the index crosses a
				// multiple of 20, requests the next page; at totalCount or beyond it shows an end
				// toast.
				tempFetchIndex = absoluteContentIndex + 1;
				fetchContent();
				break;
		}
	}

	/**
	 * Returns the screen to its empty state and rewinds the indices, so the next fetchContent
	 * starts from the first item and, with absoluteContentIndex at -1, goes to the network.
	 */
	private void resetView() {
		scroll.fullScroll(ScrollView.FOCUS_UP);
		scroll.fullScroll(ScrollView.FOCUS_UP);
		textView.setText("");
		favButton.setBackgroundResource(R.drawable.menu_btn_mark_fav);
		readButton.setBackgroundResource(R.drawable.menu_btn_read);
		setTitle("0/0 " + displayName);
		TextView contentMetaDataButton = (TextView) findViewById(R.id.contentMetaData);
		contentMetaDataButton.setText(R.string.content_meta_data_text);
		Button button = (Button) findViewById(R.id.contentButtonLike);
		button.setText(R.string.content_like_dislike_count_text);
		button = (Button) findViewById(R.id.contentButtonDislike);
		button.setText(R.string.content_like_dislike_count_text);
		TextView textButton = (TextView) findViewById(R.id.contentRatingBarText);
		textButton.setText(R.string.content_rating_text);
		TextView contentSubmittedByButton = (TextView) findViewById(R.id.contentSubmittedBy);
		contentSubmittedByButton.setVisibility(View.GONE);
		contentArrayIndex = -1;
		absoluteContentIndex = -1;
		tempFetchIndex = 0;
	}
	
	/**
	 * Empties the view and shows msg, or with msg null builds a message from the filter and the
	 * configured languages, such as "There is no unread content in this category which is in A,
	 * B.", where the language list is the set's toString with its brackets removed.
	 */
	private void clearContentInTextView(String msg) {
		resetView();
		if (msg == null) {
			String toastString = "There is no";
			
			if (readUnread.compareTo("read") == 0) {
				toastString += " read";
			}
			else if (readUnread.compareTo("unread") == 0) {
				toastString += " unread";
			}

			toastString += " content in this category";
			HashSet<String> langs = FunBookConfig.getLanguages(this);
			String languages = langs.toString().replace("[", "").replace("]", "");

			toastString += " which is in " + languages + ".";
				
			showToast(toastString);
		}
		else {
			showToast(msg);
		}
	}
	
	/**
	 * Redraws only the counters and meta line of the item already on screen after a local change,
	 * leaving the text, title and buttons as they are.
	 */
	private void refreshStats() {
		try {
			JSONObject obj = contentArray.getJSONObject(contentArrayIndex);
			Button button = (Button) findViewById(R.id.contentButtonLike);
			button.setText("(" + Integer.toString(obj.getInt("l")) + ")");
			button = (Button) findViewById(R.id.contentButtonDislike);
			button.setText("(" + Integer.toString(obj.getInt("d")) + ")");
			RatingBar contentRatingBar = (RatingBar) findViewById(R.id.contentRatingBar);
			// The 0 to 10 stored value is halved for the 5-star bar.
			contentRatingBar.setRating((float) obj.getInt("r") / 2);
			TextView contentRatingBarText = (TextView) findViewById(R.id.contentRatingBarText);
			contentRatingBarText.setText("(" + obj.getInt("rc") + " Votes)");
			TextView contentMetaData = (TextView) findViewById(R.id.contentMetaData);
			contentMetaData.setText(getTextForNoOfChars(textView.getText().toString()));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the item at tempFetchIndex from the page held in contentArray: the slot is
	 * tempFetchIndex % FETCH_BATCH_SIZE, so index 45 is slot 5 of the page that starts at 40.
	 * absoluteContentIndex and contentArrayIndex are set only after the text, so a JSON failure
	 * before that point keeps the previous position.
	 */
	private void displayContentInTextView() {
		try {
			int tmpIndex = tempFetchIndex % FETCH_BATCH_SIZE;

			// If sometimes there are missing elements in the array 
			// then fetch the last element available
			if (tmpIndex > contentArray.length() - 1) {
				// With a short page of 7 items, a requested slot 9 becomes slot 6, while
				// absoluteContentIndex still takes the requested position.
				tmpIndex = contentArray.length() - 1;
			}
			
			JSONObject obj = contentArray.getJSONObject(tmpIndex);
			String content = obj.getString("c");
			scroll.fullScroll(ScrollView.FOCUS_UP);
			scroll.fullScroll(ScrollView.FOCUS_UP);
			textView.setText(content);

			// For Next and Previous
			absoluteContentIndex = tempFetchIndex;
			contentArrayIndex = tmpIndex;

			int id = obj.getInt("i");
			Button button = (Button) findViewById(R.id.contentButtonLike);
			button.setText("(" + Integer.toString(obj.getInt("l")) + ")");
			button = (Button) findViewById(R.id.contentButtonDislike);
			button.setText("(" + Integer.toString(obj.getInt("d")) + ")");
			TextView contentRatingBarText = (TextView) findViewById(R.id.contentRatingBarText);
			contentRatingBarText.setText("(" + obj.getInt("rc") + " Votes)");
			TextView contentSubmittedBy = (TextView) findViewById(R.id.contentSubmittedBy);
			// A submitting user id of 1 or less is treated as no user, and the by-line is hidden.
			if (obj.getInt("ui") > 1) {
				String submittedByName = obj.getString("un");
				contentSubmittedBy.setVisibility(View.VISIBLE);
				contentSubmittedBy.setText("by : " + submittedByName);
			}
			else {
				contentSubmittedBy.setVisibility(View.GONE);
				contentSubmittedBy.setText("");
			}
			TextView contentMetaData = (TextView) findViewById(R.id.contentMetaData);
			contentMetaData.setText(getTextForNoOfChars(content));
			RatingBar contentRatingBar = (RatingBar) findViewById(R.id.contentRatingBar);
			contentRatingBar.setRating((float) obj.getInt("r") / 2);
			
			// Check and update the favButton icon
			boolean existsInDb = dbHelper.isFavorite(id, contentType);
			if (existsInDb) {
				favButton.setBackgroundResource(R.drawable.menu_btn_mark_faved);
			}
			else {
				favButton.setBackgroundResource(R.drawable.menu_btn_mark_fav);
			}
			
			if (readIdsSet.contains(id))
				readButton.setBackgroundResource(R.drawable.menu_btn_readed);
			else
				readButton.setBackgroundResource(R.drawable.menu_btn_read);
			
			// The title shows the 1-based position, such as "45/120 Name" for index 44 of 120.
			setTitle(Integer.toString(absoluteContentIndex + 1) + "/" + Integer.toString(totalCount) + " " + displayName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}		
	
	/**
	 * Central navigation step: checks the read-filter and range limits, then either displays from
	 * the held page or requests the page that contains tempFetchIndex. Callers set tempFetchIndex
	 * first; Previous and Next derive it from absoluteContentIndex.
	 */
	private void fetchContent() {
		// Taps during a request are dropped, not queued.
		if (requestInProgress) return;
		
		// With the read filter and no read ids there is nothing to show; a request would carry no
		// onlyIn pair at all, because readIdsSetToString returns null, so this case is handled
		// here instead.
		if (readIdsSet.size() <= 0 && readUnread.compareTo("read") == 0) {
			clearContentInTextView(null);
		}
		else if (tempFetchIndex < 0) {
			// Show Toast "You are at the start"
			showToast("You are at the start.");
		}
		else if (tempFetchIndex >= totalCount && totalCount > 0) {
			// Show Toast "You are at the end"
			showToast("You are at the end.");
		}
		else {
			// Pages are FETCH_BATCH_SIZE wide: index 19 is page 0 and index 20 page 1. Java
			// division truncates toward zero, so -1 / 20 is also 0, which is why the check below
			// needs absoluteContentIndex != -1 to force the first fetch.
			int currentPage = absoluteContentIndex / FETCH_BATCH_SIZE;
			int requestedPage = tempFetchIndex / FETCH_BATCH_SIZE;

			if (currentPage == requestedPage && absoluteContentIndex != -1) {
				displayContentInTextView();
			}
			else {
				
				// The request object is built once per filter and sort setting and then reused.
				// Each later page replaces the "start" pair, always the last one, with its own.
				if (urlWithParamsFetchContent == null) {

					urlWithParamsFetchContent = new URLWithParams();

					urlWithParamsFetchContent.url = "http://jokes-site.example/api_v4/getContentForCategory";
					urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("cat", CategoryUtils.getCategoryIdFromString(category)));
					urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("count", Integer.toString(FETCH_BATCH_SIZE)));
					if (sortBy != null) urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("sortBy", sortBy));
					urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("languages", FunBookUtils.getLanguagesForUrlParams(this)));
					// The read-id list is captured here, when the request is built, so later read
					// marks reach the server only after a rebuild.
					if (readUnread.compareTo("read") == 0) {
						String readIds = readIdsSetToString();
						if (readIds != null) urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("onlyIn", readIds));
					}
					else if (readUnread.compareTo("unread") == 0) {
						String readIds = readIdsSetToString();
						if (readIds != null) urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("notIn", readIds));
					}

				}
				
				// tempFetchIndex 45 is page 2, so start is 40, and displayContentInTextView later
				// picks slot 5.
				int start = requestedPage * FETCH_BATCH_SIZE;

				// No start pair is added while building, so once present it is the last pair;
				// removing it first keeps a single start per request.
				int last = urlWithParamsFetchContent.nameValuePairs.size() - 1;
				if (urlWithParamsFetchContent.nameValuePairs.get(last).getName().equals("start")) urlWithParamsFetchContent.nameValuePairs.remove(last);
				urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("start", Integer.toString(start)));

				trackPageView("/" + category);
				
				// The flag is set before the request starts; processResponse or processError
				// clears it along with the progress dialog.
				showProgressDialogWithMessage(null, false);
				requestInProgress = true;
				(new RalteVelClient(this)).execute(urlWithParamsFetchContent);

			}
		}
	}

	/**
	 * Positions follow the order of addActionBarItem in onCreate: 0 opens the read filter grid, 1
	 * the sort grid, and other positions go to the base class.
	 */
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (position) { 
			case 0: 
				mGridForReadContent.show(item.getItemView());
				break; 
			case 1: 
				mGrid.show(item.getItemView());
				break; 
			default: 
				return super.onHandleActionBarItemClick(item, position);
		}
		return true;
	}

	/**
	 * Rebuilds the sort grid from scratch so the entry for the current sortBy uses its selected
	 * icon. The order of the five sort entries and the final Jump entry must match the positions
	 * in mActionListenerGrid.
	 */
	private void prepareQuickActionGrid() {
		mGrid = new QuickActionGrid(this);
		
		if (sortBy.equals("ctime")) {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_latest_selected, R.string.content_latest));
		}
		else {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_latest, R.string.content_latest));
		}

		if (sortBy.equals("rating")) {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_top_rated_selected, R.string.content_toparted));
		}
		else {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_top_rated, R.string.content_toparted));
		}
		
		if (sortBy.equals("likes")) {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_most_liked_selected, R.string.content_mostliked));
		}
		else {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_most_liked, R.string.content_mostliked));
		}

		if (sortBy.equals("views")) {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_max_shared_selected, R.string.content_mostviewed));
		}
		else {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_max_shared, R.string.content_mostviewed));
		}

		if (sortBy.equals("random")) {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_random_selected, R.string.content_random));
		}
		else {
			mGrid.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_random, R.string.content_random));
		}
		
		mGrid.addQuickAction(new MyQuickAction(this,
				R.drawable.action_bar_jump, R.string.content_jumpto));
		
		mGrid.setOnQuickActionClickListener(mActionListenerGrid);
	}

	/**
	 * Same approach for the read filter grid; the entry order matches positions 0 to 2 in
	 * mActionListenerGridForReadContent.
	 */
	private void prepareQuickActionGridForReadContent() {

		mGridForReadContent = new QuickActionGrid(this);
		
		if (readUnread.equals("all")) {
			mGridForReadContent.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_content_all_selected, R.string.content_all));
		}
		else {
			mGridForReadContent.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_content_all, R.string.content_all));
		}

		if (readUnread.equals("read")) {
			mGridForReadContent.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_content_read_selected, R.string.content_read));
		}
		else {
			mGridForReadContent.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_content_read, R.string.content_read));
		}
		
		if (readUnread.equals("unread")) {
			mGridForReadContent.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_content_unread_selected, R.string.content_unread));
		}
		else {
			mGridForReadContent.addQuickAction(new MyQuickAction(this,
					R.drawable.action_bar_content_unread, R.string.content_unread));
		}
		
		mGridForReadContent.setOnQuickActionClickListener(mActionListenerGridForReadContent);
	}
	
	/**
	 * Sets sortBy for positions 0 to 4, or opens the jump dialog for 5 without touching the held
	 * content. A sort change rebuilds the grid and clears the page, the request and the indices,
	 * then fetches from the first item.
	 */
	private QuickActionWidget.OnQuickActionClickListener mActionListenerGrid = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			cancelToast();

			switch (position) {
			// Sort By Latest
			case 0:
				sortBy = "ctime";
				break;
			case 1:
				sortBy = "rating";
				break;
			case 2:
				sortBy = "likes";
				break;
			case 3:
				sortBy = "views";
				break;
			case 4:
				sortBy = "random";
				break;
			case 5:
				jumpTo();
				return;
			}
			
			// Change icon for selected
			prepareQuickActionGrid();

			// Reset 'contentArray'
			contentArray = new JSONArray();
			// Nulling the request makes fetchContent build a new one with the new sortBy.
			urlWithParamsFetchContent = null;
			absoluteContentIndex = -1;
			tempFetchIndex = 0;
			
			fetchContent();
		}
	};
	
	/**
	 * Sets the read filter and resets paging as the sort listener does; the rebuilt request then
	 * carries onlyIn, notIn or neither.
	 */
	private QuickActionWidget.OnQuickActionClickListener mActionListenerGridForReadContent = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			cancelToast();

			switch (position) {
			case 0:
				readUnread = "all";
				break;
			case 1:
				readUnread = "read";
				break;
			case 2:
				readUnread = "unread";
				break;
			}
			
			// Change icon for selected
			prepareQuickActionGridForReadContent();
			
			// Reset 'contentArray'
			contentArray = new JSONArray();
			urlWithParamsFetchContent = null;
			absoluteContentIndex = -1;
			tempFetchIndex = 0;

			fetchContent();
		}
	};

// ActionBar
	private void updateViews() {
		// Counts a send or share as a view on the server at most once per item on this device: the
		// shared flag in tbl_stats is checked first and set after reporting.
		try {
			// Check for existence in DB Before increase count
			int id = contentArray.getJSONObject(contentArrayIndex).getInt("i");
			
			if (!dbHelper.isShared(id, contentType)) {
				ApiFuncs.__api_set_views(ActivityContentForCategory.this, id);
				setStatsInDb(id, 0, 0, 1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry order defines the positions handled in mActionListenerQuickActionBar: 0 sends as SMS,
	 * 1 shares, 2 copies and 3 posts a link.
	 */
	private void prepareQuickActionBar() {
		mBar = new QuickActionBar(this);

		mBar.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_compose, R.string.action_sendsms));
		mBar.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_share, R.string.action_share));
		mBar.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_mail, R.string.action_copy_content));
		mBar.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_fb, R.string.action_fb_share));
		
		mBar.setOnQuickActionClickListener(mActionListenerQuickActionBar);
	}

    private QuickActionWidget.OnQuickActionClickListener mActionListenerQuickActionBar = new QuickActionWidget.OnQuickActionClickListener() {
        public void onQuickActionClicked(QuickActionWidget widget, int position) {
        	// Every action works on the displayed text after appendAppUrl.
        	String content = appendAppUrl(textView.getText().toString());
        	JSONObject obj;
            switch (position) {
                case 0:
					// An ACTION_VIEW intent with the SMS MIME type and an sms_body extra opens a
					// messaging app with the text filled in.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
					sendIntent.putExtra("sms_body", content);	
					sendIntent.setType("vnd.android-dir/mms-sms");
					startActivity(sendIntent);
					updateViews();
                    break;
                case 1:
                	displayShareDialog(content);
					updateViews();
                    break;
                case 2:
                	// Copying does not count as a view.
                	copyToClipboard(content);
                    break;
                case 3:
    				try {
    					obj = contentArray.getJSONObject(contentArrayIndex);
    					int id = obj.getInt("i");
    					String safeTitle = obj.getString("ts");
    					String urlToShare;
    					
    					// The link is built from the item id and its "ts" title, with a path
    					// prefix chosen by content type.
    					if (contentType.compareTo("joke") == 0) {
    						urlToShare = "http://jokes-site.example/joke-" + Integer.toString(id) + "-" + safeTitle + ".html";
    					}
    					else {
    						urlToShare = "http://jokes-site.example/sms-" + Integer.toString(id) + "-" + safeTitle + ".html";
    					}
    					postLinkToFacebook(urlToShare);
    					updateViews();
    	
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
                    break;
            }
        }
    };

    /**
     * Quick action whose icon is tinted black before use.
     */
    private static class MyQuickAction extends QuickAction {

        /**
         * LightingColorFilter computes each RGB channel as channel * mul + add; with both black
         * the result is 0 for every channel, so all visible pixels turn black while alpha is kept.
         */
        private static final ColorFilter BLACK_CF = new LightingColorFilter(Color.BLACK, Color.BLACK);

        public MyQuickAction(Context ctx, int drawableId, int titleId) {
            super(ctx, buildDrawable(ctx, drawableId), titleId);
        }

        private static Drawable buildDrawable(Context ctx, int drawableId) {

            Drawable d = ctx.getResources().getDrawable(drawableId);
            d.setColorFilter(BLACK_CF);
            return d;
        }

    }
	
	/**
	 * Called on failure and for unknown response codes; clears the progress dialog, screen, page
	 * and request flag before showing the alert, with a default text when the payload is null.
	 */
	public void processError(String payload) {
		if (payload == null) payload = "An unknown error occurred.";

		dismissProgressDialog();
		resetView();
		requestInProgress = false;
		contentArray = new JSONArray();
		absoluteContentIndex = -1;
		tempFetchIndex = 0;
		
		showExitAlert("Error!", payload);
	}

	/**
	 * Code 0 carries a JSON object with "tc" (total count) and "content" (the page); an empty page
	 * clears the view with the no-content message. A parse failure is only logged, and
	 * requestInProgress and the dialog are still reset so navigation is not locked.
	 */
	@Override
	public void processResponse(int code, String payload) {
		JSONObject tempObj;
		switch (code) {
			case 0:
				try {
					tempObj = new JSONObject(payload);
					if (tempObj != null) {
						totalCount = tempObj.getInt("tc");
						JSONArray tmpArray = tempObj.getJSONArray("content");
						if (tmpArray.length() > 0) {
							// The new page replaces the old one whole, and
							// displayContentInTextView then picks the slot for tempFetchIndex.
							contentArray = tmpArray;
							displayContentInTextView();
						}
						else {
							clearContentInTextView(null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				requestInProgress = false;
				dismissProgressDialog();
				// Falls through: an ad is loaded after the content arrives
			case 1:
				// Code 1 only loads the ad.
				loadAd();
				break;
			default:
				processError(payload);
				break;
		}
	}

}
