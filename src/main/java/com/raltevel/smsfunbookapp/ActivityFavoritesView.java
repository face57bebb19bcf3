/*
 * Shows the user's saved favorites one row at a time from the local `tbl_favorites` table, newest
 * first, with previous, next and delete buttons for moving through or removing rows. A single
 * cursor holds the current position and is shared by every handler: `fetchContentFromDB` replaces
 * it, `setContent` renders its current row, and the button, delete and share handlers move or read
 * it. The settings action-bar item opens a grid that sets `contentType` and re-runs the query, so
 * the filter and the cursor always change together. A second quick-action bar sends, shares,
 * copies or posts the displayed text.
 */
package com.raltevel.smsfunbookapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

public class ActivityFavoritesView extends UtilityWrapper implements
		View.OnClickListener {
	
	/**
	 * Open result set of the current query; its position is the favorite on screen, and it is
	 * closed and replaced on each refetch and closed in `onDestroy`.
	 */
	Cursor          cursor;
	private TextView        textView;
	private ScrollView      scroll;
	
	private QuickActionWidget       mGrid;
	private QuickActionWidget       mBar;
	/**
	 * Filter for the `content_type` column: null means every favorite, otherwise `joke` or `sms`
	 * as set from the filter grid.
	 */
	private String contentType = null;
	
	
	SQLiteDatabase db = null;
	DbHelper dbHelper;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		cursor = null;
		
		super.onCreate(savedInstanceState);
		
		/*
		 * display in full screen mode
		 */
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		if (settings.getBoolean("displayFullScreen", false)) {
			// Window features must be requested before any content view is set, which is why this
			// runs ahead of `setActionBarContentView`.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setActionBarContentView(R.layout.activity_favorites_view_layout);
		
		// Check if screen rotation enabled
		if(!settings.getBoolean("enableScreenRotation", true)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setTitle("No Favorites");
		
		/*
		 * set scroll view and text view
		 */
		scroll = (ScrollView) findViewById(R.id.favScroll);
		
		textView = (TextView) findViewById(R.id.favText);
		textView.setText("");
		textView.setMovementMethod(new ScrollingMovementMethod());
		
		/*
		 * set UI in quick action bar
		 */
		prepareQuickActionGrid();
		
		/*
		 * set UI in action bar
		 */
		addActionBarItem(ActionBarItem.Type.Settings);
		prepareQuickActionBar();
		
		dbHelper = new DbHelper(this);
		// The database must be open before the first fetch below, and it stays open until
		// `onDestroy`.
		db = dbHelper.getWritableDatabase();
		
		fetchContentFromDB();

		
		
		//Add Buttons
		Button previousButton = (Button)findViewById(R.id.favButtonPrevious);
		previousButton.setOnClickListener(this);
		
		Button deleteButton = (Button)findViewById(R.id.favButtonDelete);
		deleteButton.setOnClickListener(this);
		
		Button msgButton = (Button)findViewById(R.id.favButtonMessage);
		msgButton.setOnClickListener(this);
		
		Button nextButton = (Button)findViewById(R.id.favButtonNext);
		nextButton.setOnClickListener(this);
		
		TextView favMetaDataText = (TextView) findViewById(R.id.favMetaDataText);
		favMetaDataText.setOnClickListener(this);
		
		setFacebookSession();
		
	}

	@Override
	protected void onDestroy() {
		if(cursor != null)
			cursor.close();
		// The cursor is closed before the database that produced it.
		db.close();
		super.onDestroy();
	}



	/**
	 * Re-queries with the current filter and shows the first row, or the empty state when no rows
	 * match.
	 */
	private void fetchContentFromDB() {
		if(cursor != null)
			cursor.close();
		
		if(contentType == null) {
			// Ordering by `ctime` descending puts the newest favorite at position 0.
			cursor = db.query("tbl_favorites", null, null, null, null, null, "`ctime` DESC");
		}
		else {
			cursor = db.query("tbl_favorites", null, "content_type=\"" + contentType+"\"", null, null, null, "`ctime` DESC");
		}
		
		if(cursor.getCount() > 0) {
			if(cursor.moveToFirst()) {
				setContent();
			}
		}
		else {
			setNoContent();
		}
		
	}
	
	
	
	/**
	 * Renders the cursor's current row and assumes the cursor is already on a valid row. Position
	 * 0 of 5 unfiltered gives the title "1/5 of all favorites".
	 */
	private void setContent() {
		String content = cursor.getString(cursor.getColumnIndex("content"));
		textView.setText(content);
		
		// Need to do this to make textview go to top of the scrollview
		scroll.fullScroll(ScrollView.FOCUS_UP);
		scroll.fullScroll(ScrollView.FOCUS_UP);
		
		if(contentType == null)
			setTitle(Integer.toString(cursor.getPosition()+1) + "/" + Integer.toString(cursor.getCount()) +" of all favorites");
		else
			setTitle(Integer.toString(cursor.getPosition()+1) + "/" + Integer.toString(cursor.getCount()) +" of favorite "+ contentType);
        
        TextView contentMetaData = (TextView)findViewById(R.id.favMetaDataText);
        // The meta line under the text comes from the displayed content and reflects the current
        // `sizeOfSms` setting, which is why saving a new length calls this again.
        contentMetaData.setText(getTextForNoOfChars(content));
	}
	
	
	
	
	
	/**
	 * Clears the text, which also disables the message button because it only acts on non-empty
	 * text.
	 */
	private void setNoContent() {
		textView.setText("");
		TextView tv = (TextView) findViewById(R.id.favMetaDataText);
		tv.setText(R.string.fav_meta_data_text);
		
		// Need to do this to make textview go to top of the scrollview
		scroll.fullScroll(ScrollView.FOCUS_UP);
		scroll.fullScroll(ScrollView.FOCUS_UP);
		
		if(contentType == null) {
			setTitle("No Favorites");
			showToast("You don't have any favorites.");
		}
		else {
			setTitle("No Favorite " + contentType);
			showToast("You don't have any favorite " + contentType);
		}
		
		
	}
	
	
	
	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
		case R.id.favMetaDataText:
			/*
			 *  Display alert dialog for changing length of sms/joke
			 */
			FrameLayout fl = new FrameLayout(this);
			final EditText input = new EditText(this);
			// Prefills the stored SMS length, with 160 when none is saved.
			input.setText(Integer.toString(FunBookUtils.getIntFromSharedPreferences(this, "sizeOfSms", 160)));
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setGravity(Gravity.CENTER);
			fl.addView(input, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			new AlertDialog.Builder(ActivityFavoritesView.this).setView(fl)
			.setTitle("Enter length(100-200) of 1 SMS : ")
			.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					String lengthStr = input.getText().toString();
					int length;
					try {
						length = Integer.parseInt(lengthStr);
					} catch (NumberFormatException e) {
						// empty or out-of-range input is treated as invalid length
						length = 0;
					}
					// Values outside 100–200, and unparsable input turned into 0, are rejected
					// with a toast and not saved. For example, 150 is stored, while 250 or an
					// empty field is refused.
					if (length >= 100 && length <= 200) {
						FunBookUtils.setIntInSharedPreferences(ActivityFavoritesView.this, "sizeOfSms", length);
						// Re-renders only when a favorite is shown, so the meta text is
						// recalculated with the new length; calling `setContent` on an empty
						// result could read a cursor with no row.
						if(ActivityFavoritesView.this.textView.getText().toString().length() > 0)
							setContent();
					} else {
						showToast("Length should be between 100 and 200.");
					}
					// The dialog closes whether or not the value was accepted.
					d.dismiss();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			}).create().show();
			
			break;
			
		case R.id.favButtonPrevious:
			// The `do { } while(false)` wraps the body so it runs exactly once.
			do{
				if(cursor.getCount() > 0) {
					if(!cursor.isFirst()) {
						if(cursor.moveToPrevious()) {
							setContent();
						}
					}
					else {
						showToast("You are at beginning of favorites.");
					}
				}
				else {
					setNoContent();
				}
			}while(false);
			break;

		case R.id.favButtonDelete:
			do{
				if(cursor.getCount() > 0) {
					int position = cursor.getPosition();
					// Deleting the last row steps the target back one so the requeried cursor
					// lands on the new last row. With 3 rows at position 2, the target becomes 1
					// and shows the new last row. With a single row, it becomes -1,
					// `moveToPosition` fails and the empty state is shown.
					if(cursor.isLast()) {
						position --;
					}
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					// When the row is not last, the same position after the requery holds the
					// favorite that followed the deleted one.
					db.delete("tbl_favorites", String.format("_id = %d", id), null);
					if(cursor.requery() && cursor.moveToPosition(position)) {
						setContent();
					}
					else {
						setNoContent();
					}
				}
			}while(false);
			break;
			
		case R.id.favButtonMessage:
			do{
				String sendContent = textView.getText().toString();
				// The share bar is offered only while some favorite text is displayed.
				if(sendContent.length() > 0) {
					mBar.show(findViewById(R.id.favButtonMessage));
				}
			}while(false);
			break;
			
		case R.id.favButtonNext:
			do{
				if(cursor.getCount() > 0) {
					
					if(!cursor.isLast()) {
						if(cursor.moveToNext()) {
							setContent();
						}
					}
					else {
						showToast("You are at the end of favorites.");
					}
				}
				else {
					setNoContent();
				}
			}while(false);
			break;
		
		}
		
	}


	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {

		switch (position) {

		// Position 0 is the Settings item added in `onCreate`, reused here to open the filter
		// grid.
		case 0:
			mGrid.show(item.getItemView());
			return true;
			
		default:
			return super.onHandleActionBarItemClick(item, position);
		}
	}
	
	/**
	 * Listener on the favorite grid : apply changes on content
	 */
	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {

			// Positions follow the order the actions were added in `prepareQuickActionGrid`: all,
			// jokes, SMS. Unknown positions return without refetching.
			switch (position) {
				case 0:
					contentType = null;
					break;
				case 1:
					contentType = "joke";
					break;
				case 2:
					contentType = "sms";
					break;
				default:
					return;
			}
			
			fetchContentFromDB();
		}
	};
	
	
	
	private void prepareQuickActionGrid() {
		
		mGrid = new QuickActionGrid(this);
		
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_latest, R.string.favorites_all));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_jokes, R.string.favorites_jokes));
		mGrid.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_sms, R.string.favorites_sms));
		
		mGrid.setOnQuickActionClickListener(mActionListener);
	}
	
	
	/**
	 * Listener on the message action bar : send, share, copy or post the shown content
	 */
	private QuickActionWidget.OnQuickActionClickListener mActionListenerQuickActionBar = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// Every action works on the displayed text with the app link appended by
			// `appendAppUrl`.
			String content = appendAppUrl(textView.getText().toString());
			// Positions follow the order in `prepareQuickActionBar`: send, share, copy, post link.
			switch(position) {
			case 0:
				// send
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", content);
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
				break;
				
			case 1:
				// share
				displayShareDialog(content);
				break;
				
			case 2:
				// copy content
				copyToClipboard(content);
				break;
				
			case 3:
				// facebook share
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String safeTitle = cursor.getString(cursor.getColumnIndex("safe_title"));
				String urlToShare;
				if(cursor.getString(cursor.getColumnIndex("content_type")).compareTo("joke")==0) {
					urlToShare = "http://sharesite.example/joke-" + Integer.toString(id);
				} else {
					urlToShare = "http://sharesite.example/sms-" + Integer.toString(id);
				}

				// Builds the page name from type, id and optional slug. Joke id 42 with no
				// `safe_title` gives `joke-42.html`, and with slug `abc` it gives
				// `joke-42-abc.html`.
				if(safeTitle == null) {
					urlToShare += ".html";
				} else {
					urlToShare += "-" + safeTitle + ".html";
				}
				postLinkToFacebook(urlToShare);
				
				break;
			}
		}
	};
	
	
	
	
	private void prepareQuickActionBar() {
		
		mBar = new QuickActionBar(this);
		
		mBar.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_compose, R.string.action_sendsms));
		mBar.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_share, R.string.action_share));
		mBar.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_mail, R.string.action_copy_content));
		mBar.addQuickAction(new MyQuickAction(this, R.drawable.action_bar_fb, R.string.action_fb_share));
		
		mBar.setOnQuickActionClickListener(mActionListenerQuickActionBar);
	}
	
	/**
	 * Quick action whose icon is recoloured solid black before it is passed to the base class.
	 */
	private static class MyQuickAction extends QuickAction {

		/**
		 * With multiply and add both set to black, every pixel's RGB becomes 0 while alpha is
		 * kept, so the icon's shape shows in black.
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
}
