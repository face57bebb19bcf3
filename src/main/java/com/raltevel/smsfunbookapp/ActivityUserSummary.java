/*
 * Shows one user's collection summary. onCreate reads the user id and name from the launching
 * intent, sets up the screen and its three buttons, shows a wait dialog and asks
 * ApiFuncs.__api_get_user_info for that user's data, passing itself as listener. processResponse
 * treats code 0 as success: it parses the JSON reply into the profile and statistics views and
 * stores the collection link and name that the click handlers use later. Any other code, or a JSON
 * parse failure, goes to processError, which shows an exit alert.
 */
package com.raltevel.smsfunbookapp;

import greendroid.app.ActionBarActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserSummary extends UtilityWrapper implements OnClickListener,RalteVelClientListener<String> {
	
	/**
	 * Defaults to 0 when the intent has no USER_ID; sent to the server and passed on to
	 * ActivityContentForUser.
	 */
	int userId = 0;
	String name = null;
	/**
	 * Set only by a successful reply, so it stays null until then.
	 */
	String myCollectionLink = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Full screen must be requested before super.onCreate and before the content view is set,
		// because requestWindowFeature fails once the window content exists.
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		boolean setupFullScreen = settings.getBoolean("displayFullScreen", false);
		
		if(setupFullScreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
				
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		this.userId = intent.getIntExtra("USER_ID", 0);		
		this.name = intent.getStringExtra("USER_NAME");
		
		setActionBarContentView(R.layout.activity_user_summary);
		
		// The title keeps the intent's name; processResponse later overwrites this.name but does
		// not reset the title.
		setTitle(this.name+"'s Collection Summary");
		
		Button buttonUserUploads = (Button)findViewById(R.id.buttonUserUploads);
		buttonUserUploads.setText("View "+this.name+"'s Collection");
		buttonUserUploads.setOnClickListener(this);
		
		Button buttonMyCollectionFbLike = (Button)findViewById(R.id.buttonMyCollectionFbLike);
		buttonMyCollectionFbLike.setOnClickListener(this);
		
		Button buttonMyCollectionLaunchInBrowser = (Button)findViewById(R.id.buttonMyCollectionLaunchInBrowser);
		buttonMyCollectionLaunchInBrowser.setOnClickListener(this);
		
		setFacebookSession();
		
		// The dialog stays up until processResponse or processError dismisses it.
		showProgressDialogWithMessage("Please wait...",false);
		
		ApiFuncs.__api_get_user_info(this,this.userId);
	}
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
			
			case R.id.buttonUserUploads:
				
				final Intent i = new Intent(getApplicationContext(),ActivityContentForUser.class);
				
				// GD_ACTION_BAR_TITLE gives the next greendroid ActionBarActivity its action bar
				// title.
				i.putExtra(ActionBarActivity.GD_ACTION_BAR_TITLE,this.name+"'s Collection");
				i.putExtra("USER_ID", this.userId);
				
				startActivity(i);
				
				break;
				
			case R.id.buttonMyCollectionFbLike:
				postLinkToFacebook(this.myCollectionLink);	
				
				break;
				
			case R.id.buttonMyCollectionLaunchInBrowser:
				// Before a successful reply there is no link, and Uri.parse needs a non-null
				// string.
				if(myCollectionLink == null)
					break;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myCollectionLink));
				startActivity(browserIntent);										
				
				break;
				
			
		}
		
		
	}

	
	private void processError(String result) {
		
		dismissProgressDialog();
		// A null result, as passed from the JSON catch block, gets a generic message.
		showExitAlert("Error!",(result==null)?"An unknown error occurred.":result);
	}

	@Override
	public void processResponse(int code, String result) {
		
		// Code 0 is success; for any other code, result is shown as the error text.
		switch(code) {
			
			case 0:
				
				try {
					JSONObject tempObj = new JSONObject(result);
					
					if(tempObj != null) {
						
						// getString and getInt throw JSONException for a missing key, so one
						// absent field sends the whole reply to processError and leaves the later
						// views unfilled.
						this.myCollectionLink = tempObj.getString("myCollectionLink");
						this.name = tempObj.getString("userName");
						
						TextView userNameText = (TextView)findViewById(R.id.userNameText);
						userNameText.setText(this.name);
						
						TextView userPlaceText = (TextView)findViewById(R.id.userPlaceText);
						userPlaceText.setText(tempObj.getString("userPlace"));
						
						TextView userAgeText = (TextView)findViewById(R.id.userAgeText);
						// An age of "0" is shown as Unknown.
						if(tempObj.getString("userAge").equalsIgnoreCase("0")) {
							userAgeText.setText("Unknown");
						} else {
							userAgeText.setText(tempObj.getString("userAge"));
						}
						
						int uploadsCount = tempObj.getInt("uploadsCount");
						int sharesCount = tempObj.getInt("sharesCount");
						int likesCount = tempObj.getInt("likesCount");
						int dislikesCount = tempObj.getInt("dislikesCount");
						
						// Read as an int but held as a float so the division below is floating
						// point: ratingSum 37 over ratingCount 5 gives 7.4, not 7.
						float uploadsRatingSum = tempObj.getInt("ratingSum"); 
						
						int points = tempObj.getInt("points");
						int rank = tempObj.getInt("rank");
						int ratingCount = tempObj.getInt("ratingCount");
						
						float avgRating = 0.f;
						
						// With no ratings, the average stays 0.0 instead of dividing by zero.
						if(ratingCount > 0) {
							avgRating = uploadsRatingSum / ratingCount;
						}
						
						// Caps the shown value at 10 to match the /10 scale.
						if(avgRating > 10.f) {
							avgRating = 10.f;
						}
						
						TextView uploadsCountText = (TextView)findViewById(R.id.totalUploadsText);
						uploadsCountText.setText(Integer.toString(uploadsCount));
						
						TextView sharesCountText = (TextView)findViewById(R.id.totalSharesText);
						sharesCountText.setText(Integer.toString(sharesCount));
						
						TextView likesCountText = (TextView)findViewById(R.id.totalLikesText);
						likesCountText.setText(Integer.toString(likesCount));
						
						TextView dislikesCountText = (TextView)findViewById(R.id.totalDislikesText);
						dislikesCountText.setText(Integer.toString(dislikesCount));
						
						TextView avgRatingText = (TextView)findViewById(R.id.avgRatingText);
						// Formats to one decimal place in the default locale, so 7.4 shows as
						// "7.4/10".
						avgRatingText.setText(String.format("%.1f", avgRating) + "/10");
						
						TextView pointsText = (TextView)findViewById(R.id.yourPointsText);
						pointsText.setText(Integer.toString(points));
						
						TextView rankText = (TextView)findViewById(R.id.yourRankText);
						rankText.setText(Integer.toString(rank));
						
						TextView myCollectionText = (TextView)findViewById(R.id.myCollectionText);
						myCollectionText.setText(this.name+"'s collection URL :\n\n "+this.myCollectionLink);
						
						Button buttonMyCollectionFbLike = (Button)findViewById(R.id.buttonMyCollectionFbLike);
						buttonMyCollectionFbLike.setText("Share "+this.name+"'s collection on Facebook");
						
						Button buttonMyCollectionLaunchInBrowser = (Button)findViewById(R.id.buttonMyCollectionLaunchInBrowser);
						buttonMyCollectionLaunchInBrowser.setText("Launch "+this.name+"'s collection in browser");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					processError(null);
				}
				
				// Runs after success and after a parse failure alike.
				dismissProgressDialog();
				
				break;
			
			default:
				processError(result);
		}
	}

}
