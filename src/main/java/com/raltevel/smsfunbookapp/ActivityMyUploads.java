/*
 * Shows the signed-in user's upload statistics and account actions, or the login and sign-up
 * buttons when no one is signed in. Every figure on screen is read from the shared preferences
 * file by reloadView. onResume first paints the cached values, then calls getUserInfo to ask the
 * API for fresh ones. The API answer reaches processResponse, which either stores a newly learned
 * user id and asks again, or saves the payload as user info and repaints. onClick opens the other
 * screens and runs logout, which clears the login flag and password and then repaints.
 */
package com.raltevel.smsfunbookapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.ActionBarItem;

import org.json.JSONObject;

/**
 * Registered as the click listener for every button in the layout and passed as the callback
 * target to the ApiFuncs calls, so their replies come back to processResponse on this activity.
 */
public class ActivityMyUploads extends UtilityWrapper  implements View.OnClickListener,
								RalteVelClientListener<String>{

	/**
	 * Set once the help item is on the action bar. reloadView runs on every resume and after each
	 * user-info reply, so without this flag each run would add another help item.
	 */
	Boolean helpActionBarAdded = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Get the app's shared preferences
	    SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
	    final Boolean displayFullScreen = settings.getBoolean("displayFullScreen", false);
        
		// If we want the app to display in full screen then set the
        // appropriate flags
        if(displayFullScreen) {
	    	// Window features must be requested before super.onCreate and setActionBarContentView
	    	// install the content, otherwise Android throws, so the preference is read before
	    	// anything else.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }

		super.onCreate(savedInstanceState);

		setActionBarContentView(R.layout.activity_uploads);

		setTitle(R.string.uploads_activity_title);
		
		//get the buttons, and set button listeners
		Button buttonUploadsLogin = (Button) findViewById(R.id.buttonUploadsLogin);
		buttonUploadsLogin.setOnClickListener(this);		
		Button buttonUploadsSignUp = (Button) findViewById(R.id.buttonUploadsSignUp);
		buttonUploadsSignUp.setOnClickListener(this);		
		Button buttonUploadJoke = (Button) findViewById(R.id.buttonUploadJoke);
		buttonUploadJoke.setOnClickListener(this);		
		Button buttonUploadSms = (Button) findViewById(R.id.buttonUploadSms);
		buttonUploadSms.setOnClickListener(this);
		Button buttonMyUploads = (Button) findViewById(R.id.buttonMyUploads);
		buttonMyUploads.setOnClickListener(this);
		Button buttonMyCollectionFbLike = (Button) findViewById(R.id.buttonMyCollectionFbLike);
		buttonMyCollectionFbLike.setOnClickListener(this);
		Button buttonMyCollectionLaunchInBrowser = (Button) findViewById(R.id.buttonMyCollectionLaunchInBrowser);
		buttonMyCollectionLaunchInBrowser.setOnClickListener(this);	
		Button buttonReviewContent = (Button) findViewById(R.id.buttonReviewContent);
		buttonReviewContent.setOnClickListener(this);
		Button buttonLogoutFromRalteVel = (Button) findViewById(R.id.buttonLogoutFromRalteVel);
		buttonLogoutFromRalteVel.setOnClickListener(this);
		setFacebookSession();
	}

	@Override
	protected void onResume() {
		// reloadView runs first so the cached numbers appear at once. getUserInfo then starts an
		// API call whose reply calls reloadView again with fresh values.
		reloadView();
		getUserInfo();
		super.onResume();
	}

	/**
	 * Chooses between the two layouts from the isAuthenticated preference. When signed in, it
	 * fills each statistic from its own preference key. A key that was never saved shows 0, or 0.0
	 * for the rating and "Unknown" for the link, name and email.
	 */
	private void reloadView() {
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
	    final Boolean is_authenticated = settings.getBoolean("isAuthenticated", false);
	    if(is_authenticated) {
	    	final LinearLayout notLoggedInLayout = (LinearLayout) findViewById(R.id.notLoggedInLinearLayout);
	    	final LinearLayout loggedInLayout = (LinearLayout) findViewById(R.id.loggedInLinearLayout);
	    	notLoggedInLayout.setVisibility(View.GONE);
	    	loggedInLayout.setVisibility(View.VISIBLE);
	    	
	    	// Add the help item to the action bar only once
	    	if(!helpActionBarAdded) {
	    		addActionBarItem(ActionBarItem.Type.Help, 0);
	    		helpActionBarAdded = true;
	    	}
	    	
	    	String my_collection_link = settings.getString("myCollectionLink", "Unknown");
	    	TextView myCollectionText = (TextView) findViewById(R.id.myCollectionText);
	    	myCollectionText.setText("Here's the link to your SMS and Jokes Collection :\n\n" + my_collection_link);
	    	
	    	final int uploads_count = settings.getInt("userUploadsCount", 0);
	    	final int bad_uploads_count = settings.getInt("userBadUploadsCount", 0);
	    	final int unreviewed_uploads_count = settings.getInt("userUnreviewedUploadsCount", 0);
	    	final int shares_count = settings.getInt("userSharesCount", 0);
			final int likes_count = settings.getInt("userLikesCount", 0);
			final int dislikes_count = settings.getInt("userDislikesCount", 0);
			final float avg_rating = settings.getFloat("userAvgRating", 0.0f);
			final int reviews_count = settings.getInt("userReviewsCount", 0);
			final int points = settings.getInt("userPoints", 0);
			final int rank = settings.getInt("userRank", 0);
			
			TextView uploadsCountText = (TextView) findViewById(R.id.totalUploadsText);
			uploadsCountText.setText(Integer.toString(uploads_count));
			TextView badUploadsCountText = (TextView) findViewById(R.id.totalBadUploadsText);
			badUploadsCountText.setText(Integer.toString(bad_uploads_count));
			TextView unreviewedCountText = (TextView) findViewById(R.id.totalUnreviewedUploadsText);
			unreviewedCountText.setText(Integer.toString(unreviewed_uploads_count));
			TextView sharesCountText = (TextView) findViewById(R.id.totalSharesText);
			sharesCountText.setText(Integer.toString(shares_count));
			TextView likesCountText = (TextView) findViewById(R.id.totalLikesText);
			likesCountText.setText(Integer.toString(likes_count));
			TextView dislikesCountText = (TextView) findViewById(R.id.totalDislikesText);
			dislikesCountText.setText(Integer.toString(dislikes_count));
			TextView avgRatingText = (TextView) findViewById(R.id.avgRatingText);
			// The rating is shown with one decimal place out of ten, e.g. a stored 6.84 shows as
			// "6.8/10".
			avgRatingText.setText(String.format("%.1f", avg_rating) + "/10");
			TextView reviewsCountText = (TextView) findViewById(R.id.totalReviewsText);
			reviewsCountText.setText(Integer.toString(reviews_count));
			TextView pointsText = (TextView) findViewById(R.id.yourPointsText);
			pointsText.setText(Integer.toString(points));
			TextView rankText = (TextView) findViewById(R.id.yourRankText);
			rankText.setText(Integer.toString(rank));
			
			TextView logout_from_raltevel_text = (TextView) findViewById(R.id.logoutFromRalteVelText);
			final String username = settings.getString("userName", "Unknown");
			final String authEmail = settings.getString("authEmail", "Unknown");
			logout_from_raltevel_text.setText("You are logged in as\n" + username + " (" + authEmail + ").");
	    }
	    else {
	    	final LinearLayout notLoggedInLayout = (LinearLayout) findViewById(R.id.notLoggedInLinearLayout);
	    	final LinearLayout loggedInLayout = (LinearLayout) findViewById(R.id.loggedInLinearLayout);
	    	notLoggedInLayout.setVisibility(View.VISIBLE);
	    	loggedInLayout.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * reloadView adds the help item with id 0, so case 0 here is that item. Any other id goes to
	 * the base class.
	 */
	@Override 
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Handle item selection
        switch (item.getItemId()) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(this.getString(R.string.how_points_are_calculated))
                		.setTitle("How my points are calculated?")
                       .setCancelable(true)
                       .setPositiveButton("OK",
                          new DialogInterface.OnClickListener() {
                   // The OK handler hides its own button, looked up through the which index.
                   public void onClick(DialogInterface dialog, int which) {
                	   ((AlertDialog) dialog).getButton(which).setVisibility(View.INVISIBLE);
                        }
                    });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            default:
            	return super.onHandleActionBarItemClick(item, position);
        }
    }

	/**
	 * Each button opens another screen, shares or opens the stored collection link, or asks to
	 * confirm logout. Unknown ids are ignored.
	 */
	public void onClick(View v) {
		
		switch(v.getId()) {
			case R.id.buttonUploadsLogin:
				final Intent loginIntent = new Intent(getApplicationContext(), ActivityLogin.class);
				startActivity(loginIntent);
				return;
			case R.id.buttonUploadsSignUp:
				final Intent signUpIntent = new Intent(getApplicationContext(), ActivitySignUp.class);
				startActivity(signUpIntent);
				return;
			case R.id.buttonMyUploads:
				// The collection screen gets the user id from preferences (0 if none is stored)
				// and a title built from the stored name, passed under the action bar title extra
				// key.
				SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
				final String name = settings.getString("userName", null);
				final Intent collectionIntent = new Intent(getApplicationContext(), ActivityContentForUser.class);
				collectionIntent.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_TITLE", name + "'s Collection");
				final int user_id = settings.getInt("authUserId", 0);
				collectionIntent.putExtra("USER_ID", user_id);
				startActivity(collectionIntent);
				return;
			case R.id.buttonUploadSms:
				final Intent uploadSmsIntent = new Intent(getApplicationContext(), ActivityUploadContent.class);
				// Both upload buttons open the same screen; only the CONTENT_TYPE extra, "sms" or
				// "joke", tells it what to upload.
				uploadSmsIntent.putExtra("CONTENT_TYPE", "sms");
				startActivity(uploadSmsIntent);
				return;
			case R.id.buttonUploadJoke:
				final Intent uploadJokeIntent = new Intent(getApplicationContext(), ActivityUploadContent.class);
				uploadJokeIntent.putExtra("CONTENT_TYPE", "joke");
				startActivity(uploadJokeIntent);
				return;
			case R.id.buttonReviewContent:
				final Intent reviewIntent = new Intent(getApplicationContext(), ActivityReviewContent.class);
				startActivity(reviewIntent);
				return;
			case R.id.buttonMyCollectionFbLike:
				final String me_collection_link = getSharedPreferences("RalteVelPrefsFile", 0).getString("myCollectionLink", "Unknown");
				postLinkToFacebook(me_collection_link);
				return;
			case R.id.buttonMyCollectionLaunchInBrowser:
				// Unlike the share case, the default here is null, so with no saved link nothing
				// is launched instead of a placeholder being parsed as a URI.
				final String mycollection_link = getSharedPreferences("RalteVelPrefsFile", 0).getString("myCollectionLink", null);
				if(mycollection_link == null)
					return;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mycollection_link));
				startActivity(browserIntent);
				return;
			case R.id.buttonLogoutFromRalteVel:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	builder.setTitle("Do you really want to logout?");
            	// setCancelable(false) means Back cannot dismiss the question, so the user must
            	// pick Logout or Cancel.
            	builder.setCancelable(false).setPositiveButton("Logout",new DialogInterface.OnClickListener() {
                    		public void onClick(DialogInterface dialog, int id) {
                    			dialog.cancel();
    				            SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
    				            SharedPreferences.Editor editor = settings.edit();

    				            // Mark the user as logged out and forget the password and the gender
    				            editor.putBoolean("isAuthenticated", false);
    				            editor.remove("authPassword");
    				            editor.remove("userGender");

    				            // Commit the edits!
    				            editor.commit();
    				            // The edits were committed synchronously just above. reloadView
    				            // therefore reads isAuthenticated as false and swaps to the
    				            // not-logged-in layout.
    				            reloadView();
                    		}
                    	} ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                				public void onClick(DialogInterface dialog, int id) {
                					dialog.cancel(); //simply dismiss the pop up
                				}
                			} ); 
	      		AlertDialog alert = builder.create();
	      		alert.show();
				return;
			default:
				return;
		}
	}

	/**
	 * Does nothing when signed out. With a stored user id above 0 it fetches user info directly.
	 * Otherwise, if a password is stored, it authenticates with the lower-cased email first, and
	 * processResponse turns that reply into a user-info fetch.
	 */
	private void getUserInfo() {
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
	    final Boolean is_authenticated = settings.getBoolean("isAuthenticated", false);
	    if(is_authenticated) {
	     	final int user_id = settings.getInt("authUserId", 0);
	     	if(user_id > 0) {
	     		ApiFuncs.__api_get_user_info(this, user_id);
	     	}
	     	else {
			    final String auth_email = settings.getString("authEmail", null);
			    final String auth_pass = settings.getString("authPassword", null);
			    if(auth_pass != null) {
			     	ApiFuncs.__api_authenticate(this, auth_email.toLowerCase(), auth_pass);
			    }
	     	}
		}
	}
	
	/**
	 * Both API calls from getUserInfo answer here with code 0, so the payload is told apart by a
	 * positive "ui" field. For example, {"ui":42} stores authUserId 42 and then requests user info
	 * for 42. A payload without "ui", or one that fails to parse, leaves new_user_id at 0 and is
	 * saved as user info. Other codes are ignored.
	 */
	@Override
	public void processResponse(int code, String payload) {
		switch (code) { 
			case 0: 
				int new_user_id = 0;
				try {
					final JSONObject temp_obj = new JSONObject(payload);
					if(temp_obj != null && temp_obj.has("ui")) {
						new_user_id = temp_obj.getInt("ui");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(new_user_id > 0) {
					//save it to prefs for future use
					SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("authUserId", new_user_id);
					// Commit the edits!
					editor.commit();
					// now call the api again.
					ApiFuncs.__api_get_user_info(this, new_user_id);
				}
				else {
					FunBookUtils.saveUserInfo(this, payload);
					reloadView();
				}
				break;
		}
	}
}
