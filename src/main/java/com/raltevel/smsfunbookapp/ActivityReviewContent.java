/*
 * Lets a signed-in user rate one piece of content at a time, and fetches the next item in the same
 * request. submitReviewAndfetchContent builds the request from preferences and, when submitting,
 * from the rating radio group and three checkboxes. It then runs the request on a RalteVelClient
 * whose reply comes back to processResponse or processError. The item under review is kept in
 * currentContentObj, and requestInProgress blocks a second request until the reply arrives.
 * onCreate loads the first item without a review and may show a help dialog.
 */
package com.raltevel.smsfunbookapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityReviewContent extends UtilityWrapper implements View.OnClickListener, RalteVelClientListener<String>{
	/**
	 * clearContent scrolls this back to the top whenever an item is shown or cleared.
	 */
	private ScrollView scroll;
	/**
	 * True from the moment a request is sent until processResponse code 0 or processError clears
	 * it. While it is true, submitReviewAndfetchContent does nothing, so repeated taps send one
	 * request.
	 */
	private Boolean requestInProgress = false;
	/**
	 * The item last received from the server, whose "id" is sent as contentId with the next
	 * review. It is null before the first reply and after an error, and then no review fields are
	 * sent.
	 */
	JSONObject currentContentObj = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  // Get the app's shared preferences
	  SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
	  final Boolean displayFullScreen = settings.getBoolean("displayFullScreen", false);
    
	  // If we want the app to display in full screen then set the
      // appropriate flags
      if(displayFullScreen) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }

      super.onCreate(savedInstanceState);
      setActionBarContentView(R.layout.activity_review_content_layout);
      // Rotation defaults to allowed; only an explicit false pins the screen to portrait.
      final Boolean enableScreenRotation = settings.getBoolean("enableScreenRotation", true);
	  if(!enableScreenRotation) {
		  setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }

	  setTitle(R.string.review_activity_title);

	  scroll = (ScrollView) findViewById(R.id.contentScroll);
      
	  // Get the text view and set the text to empty
	  TextView textView = (TextView) findViewById(R.id.contentText);
	  textView.setText("");
	  // Enable scrolling movement method
	  textView.setMovementMethod(new ScrollingMovementMethod());
	  
	  Button submitReview = (Button)findViewById(R.id.buttonSubmitReview);
	  submitReview.setOnClickListener(this);
	  
	  CheckBox cb1 = (CheckBox) findViewById(R.id.checkboxNeedsEditing);
	  cb1.setText(Html.fromHtml("The content <font color=red>needs editing</font>."));
	  CheckBox cb2 = (CheckBox) findViewById(R.id.checkboxWrongCategory);
	  cb2.setText(Html.fromHtml("The content is in <font color=red>wrong category</font>."));
	  CheckBox cb3 = (CheckBox) findViewById(R.id.checkboxWrongLanguage);
	  cb3.setText(Html.fromHtml("The uploader has specified <font color=red>wrong language</font> for this content."));
	  
	  //now fetch the content to review
	  submitReviewAndfetchContent(false);
	  
	  // Show the review help dialog unless the user has asked not to see it again
	  final Boolean first_time = settings.getBoolean("firstTimeReviewContentLaunch", true);
      // The default true shows the help on first launch. The checkbox inside writes false or true
      // back on every toggle, so unticking it again brings the dialog back next time.
      if(first_time) {
    	  LayoutInflater inflater = getLayoutInflater();
          View checkboxLayout = inflater.inflate(R.layout.dialog_review_content_help, null);

          // Now use this to set a checkbox for the user
          CheckBox cb = (CheckBox) checkboxLayout.findViewById(R.id.dontShowCheckBox);
          cb.setOnClickListener(new View.OnClickListener() {
    		  public void onClick(View v) {
    			  SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
                  SharedPreferences.Editor editor = settings.edit();
                  //persist the current state of the "don't show" checkbox
                  if(((CheckBox) v).isChecked()) {
                      editor.putBoolean("firstTimeReviewContentLaunch", false);
                  }
                  else {
                      editor.putBoolean("firstTimeReviewContentLaunch", true);
                  }
                  editor.commit();
              }
          });
          // Set scrolling movement for the text content
          TextView tv = (TextView) checkboxLayout.findViewById(R.id.helpText);
          tv.setMovementMethod(new ScrollingMovementMethod());
          // Now construct the dialog
          AlertDialog.Builder builder = new AlertDialog.Builder(this)
          	.setTitle("Warning")
          	.setView(checkboxLayout)
          	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          					public void onClick(DialogInterface dialog, int which) {
          						//nothing to do, the dialog just closes
          					}
          				} );
          AlertDialog dialog = builder.create();
          dialog.show();
      }
	}
	
	/**
	 * Clears the previous item and rating first, then shows the text "c", category "cat" and
	 * language "lang" from currentContentObj, mapping the ids to labels. A missing key throws
	 * JSONException, which is logged, and the fields set before it stay filled.
	 */
	private void displayContent() {
		try {
			clearContent();
			RadioGroup qualityRG = (RadioGroup) findViewById(R.id.radio_group_quality);
			qualityRG.clearCheck();

			// OK now read the contents and publish it on UI
			String content = currentContentObj.getString("c");
			// Get the text view
			TextView textView = (TextView) findViewById(R.id.contentText);
			textView.setText(content);

			TextView categoryTextView = (TextView) findViewById(R.id.contentCategoryText);
			categoryTextView.setText("Category : " + CategoryUtils.getCategoryStringFromId(currentContentObj.getInt("cat")));
			TextView languageTextView = (TextView) findViewById(R.id.contentLanguageText);
			languageTextView.setText("Language : " + LanguageUtils.getLanguageStringFromId(currentContentObj.getInt("lang")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the scroll position, the three checkboxes and the three text views. The radio group
	 * is reset separately in displayContent.
	 */
	private void clearContent() {
		scroll.fullScroll(ScrollView.FOCUS_UP);
		scroll.fullScroll(ScrollView.FOCUS_UP);
		//uncheck all
		CheckBox cb1 = (CheckBox) findViewById(R.id.checkboxNeedsEditing);
		cb1.setChecked(false);
		CheckBox cb2 = (CheckBox) findViewById(R.id.checkboxWrongCategory);
		cb2.setChecked(false);
		CheckBox cb3 = (CheckBox) findViewById(R.id.checkboxWrongLanguage);
		cb3.setChecked(false);
		((TextView) findViewById(R.id.contentText)).setText("");
		((TextView) findViewById(R.id.contentCategoryText)).setText("");
		((TextView) findViewById(R.id.contentLanguageText)).setText("");
	}
	
	/**
	 * The selected rating is read from the group when the review is submitted, so a click needs no
	 * handling here.
	 */
	public void onRadioButtonClicked(View view) {}
	
	/**
	 * With submitReview false, or with no current item, the request only asks for the next item.
	 * Email, languages and, if enabled, adultContentAllowed=yes are added in every request. A
	 * review also adds contentId, quality and three 0/1 flags. When signed out, the method returns
	 * without a request or progress dialog.
	 */
	private void submitReviewAndfetchContent(Boolean submitReview) {
		if(!requestInProgress) {
			SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		    Boolean is_authenticated = settings.getBoolean("isAuthenticated", false);
		    if(is_authenticated) {
		    	URLWithParams urlWithParamsSubmitReviewAndFetchContent = new URLWithParams();
		        urlWithParamsSubmitReviewAndFetchContent.url = "https://jokes-app.example/api_v4/reviewContent";
		        
		        //add auth email
		        String authEmail = settings.getString("authEmail", null);
		        urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("email",authEmail));

		        //languages
		        urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("languages", FunBookUtils.getLanguagesForUrlParams(this)));
		        
		        final Boolean display_adult_content = settings.getBoolean("displayAdultContent", false);
		        if(display_adult_content) {
		        	urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("adultContentAllowed","yes"));
		        }

		        if(submitReview && currentContentObj != null) {
		        	//add params and then submit!
			        try {
			        	//contentId
						urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("contentId",Integer.toString(currentContentObj.getInt("id"))));
						
						//quality
						//first get the rating radio button
						RadioGroup qualityRG = (RadioGroup) findViewById(R.id.radio_group_quality);
						// quality is the checked button's position among the group's children, not
						// its view id; for example, the third child sends "2". onClick checks that
						// one of the three buttons is selected before this runs.
						int checked_id = qualityRG.indexOfChild(findViewById(qualityRG.getCheckedRadioButtonId()));
						urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("quality",Integer.toString(checked_id)));
						
						//needs editing
						CheckBox checkboxNeedsEditing = (CheckBox) findViewById(R.id.checkboxNeedsEditing);
			        	if(checkboxNeedsEditing.isChecked()) {
			        		urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("needsEditing","1"));
			        	} else {
			        		urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("needsEditing","0"));
			        	}
			        	//wrong category/language
			        	CheckBox checkboxWrongCategory = (CheckBox) findViewById(R.id.checkboxWrongCategory);
			        	if(checkboxWrongCategory.isChecked()) {
			        		urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("wrongCategory","1"));
			        	} else {
			        		urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("wrongCategory","0"));
			        	}
			        	CheckBox checkboxWrongLanguage = (CheckBox) findViewById(R.id.checkboxWrongLanguage);
			        	if(checkboxWrongLanguage.isChecked()) {
			        		urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("wrongLanguage","1"));
			        	} else {
			        		urlWithParamsSubmitReviewAndFetchContent.nameValuePairs.add(new BasicNameValuePair("wrongLanguage","0"));
			        	}
					} catch (Exception e) {
						// After a failure here the request is still sent, with whatever review
						// fields were added before it.
						e.printStackTrace();
					}
		        }
		        
		        showProgressDialogWithMessage(null,false);

		    	// Set before execute, so a tap that arrives while the client runs is ignored.
		    	requestInProgress = true;
	    		
		    	RalteVelClient ralteVelClientSubmitReviewAndFetchContent = new RalteVelClient(this);
		    	ralteVelClientSubmitReviewAndFetchContent.execute(urlWithParamsSubmitReviewAndFetchContent);
		    }
		}
	}
	
	/**
	 * A null message gets a default text. Dropping currentContentObj means the next request
	 * carries no review, and showExitAlert then reports the error.
	 */
	public void processError(String result) {
		if(result == null) {
			result = "An unknown error occurred.";
		}
		requestInProgress = false;
		//clear up current content
		currentContentObj = null;
		clearContent();
		dismissProgressDialog();
		showExitAlert("Error", result);
	}

	/**
	 * Code 0 carries JSON with a "content" array, of which only the first item is used, and a
	 * "reviewed" flag for the review just sent. Code 1 returns without touching the progress
	 * dialog or requestInProgress. Any other code is handled as an error.
	 */
	@Override
	public void processResponse(int code, String result) {
		switch (code) {
		case 0:
			try {
				JSONObject obj = new JSONObject(result);
				JSONArray contentArray = obj.getJSONArray("content");
				// An empty array means nothing is left to review, so the screen is cleared and an
				// exit alert is shown.
				if(contentArray.length() > 0) {
					currentContentObj = contentArray.getJSONObject(0);
					//"reviewed" is true when the previous review was accepted in this request
					if(obj.getBoolean("reviewed")) {
						showToast("Congratulations!! You have gained 10 points for your review.");
					}
					displayContent();
				}
				else {
					clearContent();
					showExitAlert("No content for review","Right now there is no content available for review. Please try again later.");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached also after a JSON parse failure, so the guard and the progress dialog are
			// released.
			requestInProgress = false;
			dismissProgressDialog();
			return;
		case 1:
			return;
		default:
			processError(result);
			return;
		}
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.buttonSubmitReview:
		    	//check whether selected
		    	RadioGroup qualityRG = (RadioGroup) findViewById(R.id.radio_group_quality);
			    int checked_id = qualityRG.getCheckedRadioButtonId();
			    // Only the three known rating buttons count. With none checked the id is -1, and
			    // the user is asked to choose a quality.
			    if(checked_id != R.id.radio_poor && checked_id != R.id.radio_good && checked_id != R.id.radio_excellent) {
			    	FunBookUtils.showAlertWithOkButton(this, "Error", "Please specify the quality of the content.");
			    }
			    else {
			    	submitReviewAndfetchContent(true);
			    }
			    return;
			default:
				return;
		}
	}

}
