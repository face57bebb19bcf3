/*
 * Shows a user's jokes and SMS texts one at a time, loading them from a web service in pages of
 * twenty and keeping the current page as a JSON array in memory. Next and Previous only move a
 * target index; fetchContent then either shows an item from the loaded page or requests the page
 * that holds it, and processResponse swaps in the new page and shows it. Like, dislike, rating,
 * favorite and share actions change the in-memory item, report to the server through ApiFuncs, and
 * record local state through DbHelper so each item is only liked, disliked or rated once. Changing
 * the content type or the sort order discards the page and the cached request and starts again at
 * index zero.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that acts as its own click listener for the content buttons and as the listener for
 * RalteVelClient results, so all network replies land in processResponse or processError on this
 * instance.
 */
public class ActivityContentForUser extends InterstitialShowingActivity
  implements View.OnClickListener, RalteVelClientListener<String> {
  private ScrollView scroll;
  private TextView textView;
  private TextView ratingBarTextView;
  private String contentType;
  private String displayName;
  private int userId;
  private static final int FETCH_BATCH_SIZE = 20;
  /**
   * Total number of items the server reports for the current query; -1 until the first successful
   * response, which turns off the end-of-list check in fetchContent.
   */
  private int totalCount = -1;
  /**
   * Holds only the current page of at most FETCH_BATCH_SIZE items, replaced whole on each
   * successful fetch.
   */
  private JSONArray contentArray = null;
  /**
   * Position of the shown item inside contentArray, or -1 when nothing is shown; every action
   * handler reads the current item through this index.
   */
  private int contentArrayIndex = -1;
  /**
   * Position of the shown item across the whole result set, so its page is absoluteContentIndex /
   * FETCH_BATCH_SIZE.
   */
  private int absoluteContentIndex = -1;
  /**
   * Index the user asked to move to; it only becomes absoluteContentIndex once
   * displayContentInTextView succeeds.
   */
  private int tempFetchIndex = 0;
  /**
   * Set while a page request is running so repeated taps cannot start overlapping requests;
   * cleared by processResponse or processError.
   */
  private Boolean requestInProgress = false;
  private String sortBy;
  /**
   * Request built once per content type and sort order and reused for every page, with only its
   * start parameter changed; set to null to force a rebuild.
   */
  private URLWithParams urlWithParamsFetchContent = null;

  private QuickActionWidget mBar;
  private QuickActionWidget mGrid;
  private QuickActionWidget mGridForContentType;
  DbHelper dbHelper;
  Button favButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
	  // The full-screen window feature is requested before super.onCreate and before the layout is
	  // set, because Android only accepts window features before content is added.
	  SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
	  if(settings.getBoolean("displayFullScreen",false)) {
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			         WindowManager.LayoutParams.FLAG_FULLSCREEN);
	  }
    super.onCreate(savedInstanceState);
    setActionBarContentView(R.layout.activity_content_for_user_layout);
    if(!settings.getBoolean("enableScreenRotation", true))
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    tempFetchIndex = 0;
    // Order must match the sort grid positions in mActionListenerGrid and prepareQuickActionGrid;
    // the stored default of 3 selects "views", and a stored value outside 0 to 4 would throw.
    String[] sortByArray ={"ctime","rating","likes","views","random"};
    sortBy = sortByArray[settings.getInt("defaultSortByValue", 3)];
    scroll = (ScrollView) findViewById(R.id.contentScroll);
    textView = (TextView) findViewById(R.id.contentText);
    textView.setText("");
    textView.setMovementMethod(new ScrollingMovementMethod());
    // prepareQuickActionGrid reads sortBy, so it must run after sortBy is set above.
    prepareQuickActionGridForContentType();
    prepareQuickActionGrid();
    // Settings is added first and SortBySize second, which makes them positions 0 and 1 in
    // onHandleActionBarItemClick.
    addActionBarItem(ActionBarItem.Type.Settings);
    addActionBarItem(ActionBarItem.Type.SortBySize);
    prepareQuickActionBar();
    contentType = getIntent().getStringExtra("CONTENT_TYPE");
    if (contentType == null)
      contentType = "all";
    displayName = getIntent().getStringExtra(
        "greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE");
    userId = getIntent().getIntExtra("USER_ID",0);
    setTitle(displayName);
    contentArray = new JSONArray();
    Button b = (Button) findViewById(R.id.contentButtonPrevious);
    b.setOnClickListener(this);
    favButton = (Button) findViewById(R.id.contentButtonMarkFav);
    favButton.setOnClickListener(this);
    b = (Button) findViewById(R.id.contentButtonMessage);
    b.setOnClickListener(this);
    b = (Button) findViewById(R.id.contentButtonNext);
    b.setOnClickListener(this);
    b = (Button) findViewById(R.id.contentButtonLike);
    b.setOnClickListener(this);
    b =(Button) findViewById(R.id.contentButtonDislike);
    b.setOnClickListener(this);
    LinearLayout layout = (LinearLayout) findViewById(R.id.contentRatingBarContainer);
    layout.setOnClickListener(this);
    TextView v = (TextView) findViewById(R.id.contentMetaData);
    v.setOnClickListener(this);
    // The database helper must exist before fetchContent, because displaying an item queries it
    // for the favorite state.
    dbHelper = new DbHelper(this);
    setupAdView();
    setFacebookSession();
    // First load: tempFetchIndex is 0 and absoluteContentIndex is -1, so this always goes to the
    // network.
    fetchContent();
  }

  /**
   * Upserts the local stats row keyed by id and content type; an existing row only gets the
   * columns whose argument is above zero, so passing 0 leaves that column unchanged, while a new
   * row is written with all three values as given.
   */
  private void setStatsInDb(int id, String content_type, int like_dislike, int rating, int shared) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cur = db.query("tbl_stats", null, "`content_type`=?"
        + " AND _id=" + Integer.toString(id), new String[] { content_type }, null, null, null);
    int size = cur.getCount();
    cur.close();
    ContentValues values = new ContentValues();
    values.clear();
    // Example: a row that already has like_dislike 1, updated with (0, 1, 0), keeps like_dislike
    // and only sets rating to 1.
    if (size > 0) {
      if (like_dislike > 0)
        values.put("like_dislike", like_dislike);
      if (rating > 0)
        values.put("rating", rating);
      if (shared > 0)
        values.put("shared", shared);
      db.update("tbl_stats", values, "`content_type`=?"
          + " AND _id=" + Integer.toString(id), new String[] { content_type });
    } else {
      values.put("_id", id);
      values.put("content_type", content_type);
      values.put("like_dislike", like_dislike);
      values.put("rating", rating);
      values.put("shared", shared);
      // A failed insert is printed and ignored, so the caller is not told.
      try {
        db.insertOrThrow("tbl_stats", null, values);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    db.close();
  }

  public void onClick(View v) {
    // Any visible toast is dismissed first so feedback from the previous tap does not linger.
    cancelToast();
    String msg;
    JSONObject obj;
    
    // The displayed text is empty after resetView, so contentLength > 0 is how the handlers below
    // tell that an item is loaded and contentArrayIndex is valid.
    int contentLength = textView.getText().toString().length();
    switch (v.getId()) {
	    case R.id.contentRatingBarContainer:
	      if(contentLength > 0) {
	        final int id;
	        final String content_type;
	        try {
	          obj = contentArray.getJSONObject(contentArrayIndex);
	          id = obj.getInt("i");
	          content_type = obj.getString("ct");
	        } catch (JSONException e) {
	          e.printStackTrace();
	          return;
	        }
	        // Rating is offered only if the local database has no rating recorded for this item;
	        // otherwise a toast explains why.
	        if (!dbHelper.isRated(id, content_type)) {
	          final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	          builder.setCancelable(false);
	          builder.setPositiveButton("Rate it!", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	              JSONObject obj;
	              try {
	                // The item is looked up again when the button is pressed, using the index at
	                // that moment.
	                obj = contentArray.getJSONObject(contentArrayIndex);
	                String content_type = obj.getString("ct");
	                RatingBar ratingBar = (RatingBar) ((AlertDialog) dialog)
	                    .findViewById(R.id.dialogRatingBar);
	                float r = ratingBar.getRating();
	                // The star value is doubled before sending, so the server works on a 0 to 10
	                // scale; 3.5 stars is sent as 7.
	                ApiFuncs.__api_set_rating(ActivityContentForUser.this, obj.getInt("i"), (int) (r * 2));
	                int rating_count = obj.getInt("rc");
	                // Recomputes the running average locally; with r = 6, rc = 4 and 4 stars (8),
	                // the result is (6 * 4 + 8) / 5 = 6.4, stored as 6 by the int cast below, and
	                // rc becomes 5.
	                float new_rating = (float) (obj.getInt("r") * rating_count + (r * 2))
	                    / (rating_count + 1);
	                obj.put("rc", ++rating_count);
	                obj.put("r", (int) new_rating);
	                // Marks the item as rated locally so the next tap shows the already-rated
	                // toast instead of the dialog.
	                setStatsInDb(obj.getInt("i"), content_type, 0, 1, 0);
	                refreshStats();
	              } catch (JSONException e) {
	                e.printStackTrace();
	              }
	              dialog.cancel();
	              // The dialog's rating listener writes through ratingBarTextView, so the field is
	              // cleared once the dialog closes.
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
	          if (content_type.equals("joke"))
	            msg = "Rate this joke";
	          else
	            msg = "Rate this SMS";
	          builder.setTitle(msg);
	          LayoutInflater inflater = (LayoutInflater) this
	              .getSystemService(LAYOUT_INFLATER_SERVICE);
	          View dialogView = inflater.inflate(R.layout.dialog_rate_content, null);
	          float rating = 0;
	          try {
	            // The stored 0 to 10 value is halved for the star bar; because rating is a float,
	            // r = 7 gives 3.5 stars.
	            obj = contentArray.getJSONObject(contentArrayIndex);
	            rating = obj.getInt("r");
	            rating = rating / 2;
	          } catch (JSONException e) {
	            e.printStackTrace();
	          }
	          ratingBarTextView = (TextView) dialogView
	              .findViewById(R.id.dialogRatingBarText);
	          ratingBarTextView.setText("Your rating : "
	              + Float.toString(rating));
	          RatingBar ratingBar = (RatingBar) dialogView
	              .findViewById(R.id.dialogRatingBar);
	          ratingBar.setRating(rating);
	          // Keeps the label under the stars in step with the bar while the user drags it.
	          ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
	            public void onRatingChanged(RatingBar ratingBar, float rating,
	                boolean fromUser) {
	
	              ratingBarTextView.setText("Your rating : "
	                  + Float.toString(rating));
	            }
	          });
	
	          builder.setView(dialogView);
	          AlertDialog dialog = builder.create();
	          dialog.show();
	        } else {
	          if (content_type.equals("joke"))
	            msg = "You have already rated this Joke";
	          else
	            msg = "You have already rated this SMS";
	          showToast(msg);
	        }
	      }
	      break;    
      // Lets the user set the characters-per-SMS value kept in preferences under sizeOfSms,
      // defaulting to 160; unlike the other actions this works even with no item loaded.
      case R.id.contentMetaData:
    	  FrameLayout fl = new FrameLayout(this);
		  final EditText input = new EditText(this);
		  input.setText(Integer.toString(FunBookUtils.getIntFromSharedPreferences(this, 
				  										"sizeOfSms", 160)));
		  input.setInputType(InputType.TYPE_CLASS_NUMBER);
		  input.setGravity(Gravity.CENTER);
		  fl.addView(input, new FrameLayout.LayoutParams(
		                FrameLayout.LayoutParams.MATCH_PARENT,
		                FrameLayout.LayoutParams.WRAP_CONTENT));
		  new AlertDialog.Builder(this)          
		  .setView(fl)
		  .setTitle("Enter length(100-200) of 1 SMS : ")
		  .setPositiveButton("Save",
			  new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface d, int which) {
			          String lengthStr = input.getText().toString();
			          int length;
			          try {
			        	  length = Integer.parseInt(lengthStr);
			          } catch (NumberFormatException e) {
			        	  // empty or oversized input counts as out of range
			        	  length = 0;
			          }
			          // Both bounds are inclusive, so 100 through 200 are saved.
			          if (length < 100 || length > 200) {
			        	  showToast("Length should be between 100 and 200.");
			          } 
			          else {
			        	  // Only a value that passed the range check is saved, and the metadata
			        	  // line is redrawn from the new value when an item is showing.
			        	  FunBookUtils.setIntInSharedPreferences(ActivityContentForUser.this, 
			        			  						"sizeOfSms", 
			        			  						length);
			        	  if(textView.getText().toString().length() > 0) {
			        		  refreshStats();
			        	  }
			        	  
			          }
			          d.dismiss();
			      }
			  })
			  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface d, int which) {
			          d.dismiss();
			      }
			  }).create().show();	     
		      
    	  break;    
	    case R.id.contentButtonLike:
	      if(contentLength > 0) {
	        final int id;
	        final String content_type;
	        try {
	          obj = contentArray.getJSONObject(contentArrayIndex);
	          id = obj.getInt("i");
	          content_type = obj.getString("ct");
	        } catch (JSONException e) {
	          e.printStackTrace();
	          return;
	        }
	        // Like and dislike share one local flag, so an item liked or disliked once cannot get
	        // either again.
	        if (!dbHelper.isLikedDisliked(id, content_type)) {
	          if (content_type.equals("joke"))
	            msg = "Do you like this joke?";
	          else
	            msg = "Do you like this SMS?";
	          AlertDialog.Builder builder = new AlertDialog.Builder(this);
	          builder
	              .setTitle(msg)
	              .setCancelable(false)
	              .setPositiveButton("Like", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                  try {
	                    JSONObject obj = contentArray
	                        .getJSONObject(contentArrayIndex);
	                    String content_type = obj.getString("ct");
	                    ApiFuncs.__api_set_likes(ActivityContentForUser.this, obj.getInt("i"));
	                    // Bumps the in-memory like count so refreshStats can show the new number
	                    // without refetching.
	                    obj.put("l", obj.getInt("l") + 1);
	                    setStatsInDb(obj.getInt("i"), content_type, 1, 0, 0);
	                    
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
	          AlertDialog dialog = builder.create();
	          dialog.show();
	        } else {
	          if (content_type.equals("joke"))
	            msg = "You have already liked or disliked this Joke";
	          else
	            msg = "You have already liked or disliked this SMS";
	          showToast(msg);
	        }
	      }
	      break;
	    case R.id.contentButtonDislike:
	      if(contentLength > 0) {
	        final int id;
	        final String content_type;
	        try {
	          obj = contentArray.getJSONObject(contentArrayIndex);
	          id = obj.getInt("i");
	          content_type = obj.getString("ct");
	        } catch (JSONException e) {
	          e.printStackTrace();
	          return;
	        }
	  
	        if (!dbHelper.isLikedDisliked(id, content_type)) {
	          AlertDialog.Builder builder = new AlertDialog.Builder(this);
	          builder.setTitle("Are you sure?").setCancelable(false)
	              .setPositiveButton("Dislike", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                  try {
	                    JSONObject obj = contentArray
	                        .getJSONObject(contentArrayIndex);
	                    String content_type = obj.getString("ct");
	                    ApiFuncs.__api_set_dislikes(ActivityContentForUser.this, obj.getInt("i"));
	                    // Bumps the in-memory dislike count; the local record is written with the
	                    // same like_dislike value as a like, which is what blocks a second vote.
	                    obj.put("d", obj.getInt("d") + 1);
	                    setStatsInDb(obj.getInt("i"), content_type, 1, 0, 0);
	                    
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
	          AlertDialog dialog = builder.create();
	          dialog.show();
	        } else {
	          if (content_type.equals("joke"))
	            msg = "You have already liked or disliked this Joke";
	          else
	            msg = "You have already liked or disliked this SMS";
	          showToast(msg);
	        }
	      }
	      
	      break;        
      case R.id.contentButtonPrevious:
        // Only sets the target index; fetchContent checks the start of the list and decides
        // whether a network request is needed.
        tempFetchIndex = absoluteContentIndex - 1;
        fetchContent();
        break;
      case R.id.contentButtonMarkFav:
        if (contentLength > 0) {
          String content;
          int id;
          String content_type;
  
          try {
            obj = contentArray.getJSONObject(contentArrayIndex);
            content = obj.getString("c");
            content_type = obj.getString("ct");
            id = obj.getInt("i");
  
            SQLiteDatabase db;
  
            // Nothing is saved for a missing text or an id of 0 or less.
            if (content != null && id > 0) {
              // The button toggles: an item not yet in favorites is inserted with its text, type,
              // title slug and the current time, and one already there is deleted and the icon
              // switched back.
              if (!dbHelper.isFavorite(id, content_type)) {
                ContentValues values = new ContentValues();
                values.clear();
                values.put("_id", id);
                values.put("content", content);
                values.put("content_type", content_type);
                values.put("safe_title", obj.getString("ts"));
                // Locale.US keeps the digits in the stored timestamp ASCII whatever the device
                // language.
                SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.US);
                Date d = new Date();
                values.put("ctime", formatter.format(d));
                try {
                  db = dbHelper.getWritableDatabase();
                  db.insertOrThrow("tbl_favorites", null, values);
                  db.close();
                  favButton
                      .setBackgroundResource(R.drawable.menu_btn_mark_faved);
                  showToast("Added to favorites.");
                } catch (SQLException e) {
                  e.printStackTrace();
                }
              } else {
                db = dbHelper.getWritableDatabase();
                db.delete("tbl_favorites", String.format("_id = %d", id),
                    null);
                db.close();
                favButton.setBackgroundResource(R.drawable.menu_btn_mark_fav);
                showToast("Removed from favorites.");
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        break;
      case R.id.contentButtonMessage:
        // The send and share bar only opens when an item is displayed.
        if(contentLength > 0)
          mBar.show(findViewById(R.id.contentButtonMessage));
  
        break;
      case R.id.contentButtonNext:
        // Moves one item forward; fetchContent refuses to go past totalCount once that is known.
        tempFetchIndex = absoluteContentIndex + 1;
        fetchContent();
        break;
      }
  }

  /**
   * Clears the display back to its placeholder texts and resets all three indexes, so the next
   * fetchContent always goes to the network for the first page.
   */
  private void resetView() {
    scroll.fullScroll(View.FOCUS_UP);
    scroll.fullScroll(View.FOCUS_UP);
    textView.setText("");
    favButton.setBackgroundResource(R.drawable.menu_btn_mark_fav);
    setTitle("0/0 " + displayName);
    ((TextView) findViewById(R.id.contentMetaData))
        .setText(R.string.content_meta_data_text);
    Button btn = (Button) findViewById(R.id.contentButtonLike);
    btn.setText(R.string.content_like_dislike_count_text);
    btn = (Button) findViewById(R.id.contentButtonDislike);
    btn.setText(R.string.content_like_dislike_count_text);
    ((TextView) findViewById(R.id.contentRatingBarText))
        .setText(R.string.content_rating_text);
    ((TextView) findViewById(R.id.contentCategoryText)).setText("");
    
    contentArrayIndex = -1;
    absoluteContentIndex = -1;
    tempFetchIndex = 0;
  }

  /**
   * Resets the view and shows a toast; with null it builds a message listing the configured
   * languages, stripping the brackets from the set's text so [a, b] reads as "a, b".
   */
  private void clearContentInTextView(String text) {
    resetView();
    if (text == null) {
      String toastString = "There is no content in this Colection and which is in ";
      HashSet<String> langs = FunBookConfig.getLanguages(this);
      String languages = langs.toString().replace("[", "").replace("]", "");
      toastString += languages + ".";
      showToast(toastString);
    } else
      showToast(text);
  }

  /**
   * Redraws the counts, stars, votes and metadata from the in-memory item after a local change,
   * without touching the content text or indexes.
   */
  private void refreshStats() {
    try {
      JSONObject obj = contentArray.getJSONObject(contentArrayIndex);
      Button btn = (Button) findViewById(R.id.contentButtonLike);
      btn.setText("(" + Integer.toString(obj.getInt("l")) + ")");
      btn = (Button) findViewById(R.id.contentButtonDislike);
      btn.setText("(" + Integer.toString(obj.getInt("d")) + ")");
      RatingBar ratingBar = (RatingBar) findViewById(R.id.contentRatingBar);
      // The 0 to 10 value is divided by 2.0 so odd values keep their half star, 7 giving 3.5.
      ratingBar.setRating((float) (obj.getInt("r") / 2.0));
      TextView textView = (TextView) findViewById(R.id.contentRatingBarText);
      textView.setText("(" + obj.getInt("rc") + " Votes)");
      textView = (TextView) findViewById(R.id.contentMetaData);
      textView.setText(getTextForNoOfChars(this.textView.getText()
          .toString()));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the item at tempFetchIndex from the loaded page and only then commits it as the current
   * item.
   */
  private void displayContentInTextView() {
    try {
      // Converts the absolute index into a page offset; index 45 maps to offset 5 of the page
      // starting at 40.
      int tmpIndex = tempFetchIndex % FETCH_BATCH_SIZE;
      // Clamps to the last item when the page is shorter than expected; if the page for index 45
      // has only 3 items, offset 2 is shown.
      if (tmpIndex > (contentArray.length() - 1))
        tmpIndex = contentArray.length() - 1;
      JSONObject obj = contentArray.getJSONObject(tmpIndex);
      String content = obj.getString("c");
      scroll.fullScroll(View.FOCUS_UP);
      scroll.fullScroll(View.FOCUS_UP);
      textView.setText(content);
      TextView textView = (TextView) findViewById(R.id.contentCategoryText);
      textView.setText("Category : "
          + CategoryUtils.getCategoryStringFromId(obj.getInt("cat")));
      // The indexes are only updated after the item was read, so a JSON failure above leaves the
      // previous position in place.
      this.absoluteContentIndex = tempFetchIndex;
      this.contentArrayIndex = tmpIndex;
      int id = obj.getInt("i");
  
      Button btn = (Button) findViewById(R.id.contentButtonLike);
      btn.setText("(" + Integer.toString(obj.getInt("l")) + ")");
      btn = (Button) findViewById(R.id.contentButtonDislike);
      btn.setText("(" + Integer.toString(obj.getInt("d")) + ")");
      TextView t = (TextView) findViewById(R.id.contentRatingBarText);
      t.setText("(" + obj.getInt("rc") + " Votes)");
      t = (TextView) findViewById(R.id.contentMetaData);
      t.setText(getTextForNoOfChars(content));
      RatingBar ratingBar = (RatingBar) findViewById(R.id.contentRatingBar);
      ratingBar.setRating((float) (obj.getInt("r") / 2.0));
      String content_type = obj.getString("ct");
      if (dbHelper.isFavorite(id, content_type))
        favButton.setBackgroundResource(R.drawable.menu_btn_mark_faved);
      else
        favButton.setBackgroundResource(R.drawable.menu_btn_mark_fav);
      // The title shows a 1-based position, so absolute index 45 with 120 items reads "46/120".
      setTitle(Integer.toString(absoluteContentIndex + 1) + "/"
          + Integer.toString(totalCount) + " " + displayName);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Decides between showing an item from the loaded page and requesting a new page, and is the
   * only place that starts a content request.
   */
  private void fetchContent() {
    if(requestInProgress)
      return;
    if(this.tempFetchIndex < 0) {
      showToast("You are at the start.");
      return;
    }
    // The end check runs only after a response has set totalCount above zero; before that the
    // index can be anything from 0 upward.
    if(this.tempFetchIndex >= this.totalCount && this.totalCount > 0) {
      showToast("You are at the end.");
      return;
    }
    
    // Integer division maps indexes to pages: moving from 19 to 20 gives pages 0 and 1, so a
    // request for start 20 is made.
    int currentPage = this.absoluteContentIndex / FETCH_BATCH_SIZE;
    int requestedPage = this.tempFetchIndex / FETCH_BATCH_SIZE;
    
    // The -1 check is needed because -1 / 20 is 0 in Java, which would otherwise look like the
    // first page is already loaded.
    if(currentPage == requestedPage && this.absoluteContentIndex != -1)
      this.displayContentInTextView();
    else {
      if(urlWithParamsFetchContent == null) {
        urlWithParamsFetchContent = new URLWithParams();
        urlWithParamsFetchContent.url = "http://jokes-portal.example/api_v4/getContentForUser";
        urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("userId", Integer.toString(userId)));
        urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("contentType", 
                                Integer.toString(ContentTypeUtils.getContentTypeFromString(contentType))));
        if(sortBy != null)
          urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("sortBy", sortBy));
        urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("languages", FunBookUtils.getLanguagesForUrlParams(this)));
      }
      // The server is asked for the page start, not the item, so index 45 requests start 40.
      int start = requestedPage * FETCH_BATCH_SIZE;
      // The start pair of the page before is always the last one; it is replaced, not added to.
      int last = urlWithParamsFetchContent.nameValuePairs.size() - 1;
      if(urlWithParamsFetchContent.nameValuePairs.get(last).getName().equals("start"))
        urlWithParamsFetchContent.nameValuePairs.remove(last);
      urlWithParamsFetchContent.nameValuePairs.add(new BasicNameValuePair("start", Integer.toString(start)));
      
      showProgressDialogWithMessage(null,true);
      // The flag is set before the request starts so taps during the request are ignored by the
      // first check above.
      requestInProgress = true;
      
      RalteVelClient client = new RalteVelClient(this);
      client.execute(urlWithParamsFetchContent);
    }
  }
  
  @Override
  public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
    // Positions follow the order the items were added in onCreate: 0 opens the content-type grid
    // and 1 the sort grid.
    switch (position) {
    case 0:
      mGridForContentType.show(item.getItemView());
      return true;
    case 1:
      mGrid.show(item.getItemView());
      return true;
    default:
      return super.onHandleActionBarItemClick(item, position);
    }
  }

  /**
   * Quick action whose icon is tinted with a shared filter before being passed to the library
   * constructor.
   */
  private static class MyQuickAction extends QuickAction {

    /**
     * A lighting filter multiplies each color channel by the first color and adds the second, so
     * with black for both every pixel becomes black and only alpha is kept.
     */
    private static final ColorFilter BLACK_CF = new LightingColorFilter(
        Color.BLACK, Color.BLACK);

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
   * After a new content type is picked, the cached request is dropped so it is rebuilt with the
   * new type, and loading restarts at index 0; an unknown position keeps the type but still
   * reloads.
   */
  private QuickActionWidget.OnQuickActionClickListener mActionListenerGridForContentType = new QuickActionWidget.OnQuickActionClickListener() {
    public void onQuickActionClicked(QuickActionWidget widget, int position) {
      cancelToast();
      switch (position) {
      case 0:
        contentType = "all";
        break;
      case 1:
        contentType = "joke";
        break;
      case 2:
        contentType = "sms";
        break;
      default:
        break;
      }
      // The sort grid is rebuilt here too, though only the content type changed.
      prepareQuickActionGrid();
      contentArray = new JSONArray();
      urlWithParamsFetchContent = null;
      absoluteContentIndex = -1;
      tempFetchIndex = 0;
      fetchContent();
    }
  };

  private void prepareQuickActionGridForContentType() {
    mGridForContentType = new QuickActionGrid(this);
    mGridForContentType.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_latest,R.string.favorites_all));
    mGridForContentType.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_jokes,R.string.favorites_jokes));
    mGridForContentType.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_sms,R.string.favorites_sms));
    mGridForContentType.setOnQuickActionClickListener(mActionListenerGridForContentType);
  }

  /**
   * After a new sort order is picked, the sort grid is rebuilt to mark it, the cached request is
   * dropped so sortBy is sent again, and loading restarts at index 0.
   */
  private QuickActionWidget.OnQuickActionClickListener mActionListenerGrid = new QuickActionWidget.OnQuickActionClickListener() {
    public void onQuickActionClicked(QuickActionWidget widget, int position) {
      cancelToast();
      switch (position) {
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
      default:
        break;
      }
      prepareQuickActionGrid();
      contentArray = new JSONArray();
      urlWithParamsFetchContent = null;
      absoluteContentIndex = -1;
      tempFetchIndex = 0;
      fetchContent();
    }
  };

  /**
   * Builds the five sort actions in the order used by mActionListenerGrid, choosing the selected
   * icon for the one matching sortBy; it replaces the previous grid, so it must be called again
   * whenever sortBy changes.
   */
  private void prepareQuickActionGrid() {
    mGrid = new QuickActionGrid(this);

    if (sortBy.equals("ctime"))
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_latest_selected,R.string.content_latest));
    else
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_latest,R.string.content_latest));
    
    if (sortBy.equals("rating"))
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_top_rated_selected,R.string.content_toparted));
    else
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_top_rated,R.string.content_toparted));
    
    if (sortBy.equals("likes"))
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_most_liked_selected,R.string.content_mostliked));
    else
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_most_liked,R.string.content_mostliked));
    
    if (sortBy.equals("views"))
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_max_shared_selected,R.string.content_mostviewed));
    else
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_max_shared,R.string.content_mostviewed));
    
    if (sortBy.equals("random"))
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_random_selected,R.string.content_random));
    else
      mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_random,R.string.content_random));
    mGrid.setOnQuickActionClickListener(mActionListenerGrid);
  }

  /**
   * Reports a view to the server at most once per item as far as the local database knows, then
   * records shared = 1 so later sends of the same item are not counted.
   */
  private void updateViews() {
    try {
      JSONObject obj = contentArray.getJSONObject(contentArrayIndex);
      int id = obj.getInt("i");
      String content_type = obj.getString("ct");
      if (!dbHelper.isShared(id, content_type)) {
        ApiFuncs.__api_set_views(this, id);
        setStatsInDb(id, content_type, 0, 0, 1);
      }
  
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private QuickActionWidget.OnQuickActionClickListener mActionListenerQuickActionBar = new QuickActionWidget.OnQuickActionClickListener() {
  
    // Positions follow the order in prepareQuickActionBar; the text is passed through appendAppUrl
    // before any of them uses it.
    public void onQuickActionClicked(QuickActionWidget widget, int position) {
      String content = appendAppUrl(textView.getText().toString());
  
      switch (position) {
      case 0:
        // Opens the messaging app with the text prefilled through the sms_body extra.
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
        // Copying does not call updateViews, so it is not counted as a view.
        copyToClipboard(content);
        break;
      case 3:
        JSONObject obj;
        try {
          obj = contentArray.getJSONObject(contentArrayIndex);
          int id = obj.getInt("i");
          String safeTitle = obj.getString("ts");
          String contentTypeLocal = obj.getString("ct");
          // The page link is built from the item's type, id and title slug.
          String urlToShare = "http://jokes-portal.example/"+contentTypeLocal + "-"+ Integer.toString(id) + "-"+safeTitle+".html";
          postLinkToFacebook(urlToShare);
          updateViews();
        } catch (JSONException e) {
          e.printStackTrace();
        }
  
        break;
      default:
        break;
      }
    }
  };

  /**
   * The four actions must stay in this order to match the positions handled in
   * mActionListenerQuickActionBar.
   */
  private void prepareQuickActionBar() {
    mBar = new QuickActionBar(this);
    mBar.addQuickAction(new MyQuickAction(this,R.drawable.gd_action_bar_compose, R.string.action_sendsms));
    mBar.addQuickAction(new MyQuickAction(this,R.drawable.gd_action_bar_share, R.string.action_share));
    mBar.addQuickAction(new MyQuickAction(this,R.drawable.gd_action_bar_mail, R.string.action_copy_content));
    mBar.addQuickAction(new MyQuickAction(this,R.drawable.action_bar_fb, R.string.action_fb_share));
    mBar.setOnQuickActionClickListener(mActionListenerQuickActionBar);
  }

  /**
   * Called for client failures and for unexpected response codes; it clears the page and indexes
   * and releases requestInProgress so a later fetch can run, then shows an alert.
   */
  public void processError(String payload) {
    String alertMessage;
    if(payload == null)
      alertMessage = "An unknown error occurred.";
    else
      alertMessage = payload;
    dismissProgressDialog();
    resetView();
    requestInProgress = false;
    contentArray = new JSONArray();
    absoluteContentIndex = -1;
    tempFetchIndex = 0;
    showExitAlert("Error!",alertMessage);
  }

  /**
   * Code 0 carries a page of content, code 1 only loads an ad, and any other code is treated as an
   * error with the payload as its message.
   */
  public void processResponse(int code, String payload) {
    JSONArray tmpArray;
    JSONObject tempObj;
    switch (code) {
      case 0:
        try {
          tempObj = new JSONObject(payload);
          if(tempObj != null) {
            // tc is stored before the page is checked, so the end-of-list limit in fetchContent is
            // known even when the page is empty.
            this.totalCount = tempObj.getInt("tc");
            tmpArray = tempObj.getJSONArray("content");
            if (tmpArray.length() > 0) {
              // The new page replaces the old one whole; displayContentInTextView then picks the
              // item at tempFetchIndex within it.
              this.contentArray = tmpArray;
              displayContentInTextView();
            } else  
              clearContentInTextView(null); 
          }
        } catch (JSONException e) {
          e.printStackTrace();
          // On bad JSON the error path resets the state, and the lines after this block still run.
          processError(null);
        }
        // The flag is cleared on every code 0 outcome, so the next fetch is not blocked.
        requestInProgress = false;
        dismissProgressDialog();
        // falls through to load an ad
      case 1:
        loadAd();
        break;
      default:
        processError(payload);
        break;
    }
  }
}
