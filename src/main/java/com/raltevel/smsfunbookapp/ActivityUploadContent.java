/*
 * Lets a logged-in user compose a piece of text and upload it with a type, category and language.
 * The form is split over two swipe pages of a PagedView whose adapter inflates each page and
 * stores its widgets in this activity's fields, while spinner listeners, the category chooser
 * result and intent extras fill contentType, contentCategroy and contentLanguage. The submit
 * button on the second page runs submitContent, which validates and then calls __call_api_submit
 * to post the stored credentials with the form values. processResponse closes the progress dialog
 * and shows either the upload-done dialog or an error toast.
 */
package com.raltevel.smsfunbookapp;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;

import org.apache.http.message.BasicNameValuePair;

public class ActivityUploadContent extends UtilityWrapper implements RalteVelClientListener<String> {

	/**
	 * Number of swipe pages: page 0 holds the text box, page 1 the type, category and language
	 * controls.
	 */
	private static final int PAGE_COUNT = 2; 
	private PagedView pagedView = null;
	
	private String sharedContent = null;
	/**
	 * Either the CONTENT_TYPE extra, or "sms" or "joke" from the type spinner; null until one of
	 * these sets it, and the category button refuses to open the chooser while it is null.
	 */
	private String contentType = null;
	/**
	 * Category name returned by the chooser; null blocks submission.
	 */
	private String contentCategroy = null;
	/**
	 * Language code from the language spinner; 0 means none chosen and blocks submission.
	 */
	private int contentLanguage = 0;
	
	// UI Elements.
	Spinner content_type_spinner = null;
	/**
	 * These widgets stay null until the paged adapter inflates the page holding them, so code
	 * touching them can only run once that page is built.
	 */
	Spinner content_language_spinner = null;
	Button content_category_button = null;
	TextView content_type_text = null;
	TextView content_language_text = null;
	TextView content_category_text = null;
	EditText contentText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Apply full-screen theme before any activity part.
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		if(settings.getBoolean("displayFullScreen", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		super.onCreate(savedInstanceState);
		
		setActionBarContentView(R.layout.activity_submit_content);	
		
		// Check if there is any intent information.
		sharedContent = getIntent().getStringExtra("android.intent.extra.TEXT");
		// The text read just above uses the same key as Intent.EXTRA_TEXT, so text handed over in
		// that standard extra lands in the text box when page 0 is built; a CONTENT_TYPE extra
		// fixes the type and names the screen.
		String tempContentType = getIntent().getStringExtra("CONTENT_TYPE"); 
		if(tempContentType != null) {
			contentType = tempContentType;
			// Set activity title with content type name.
			setTitle("Upload " + tempContentType);
		}
		else {
			// Set submit activity title as it is.
			setTitle(R.string.submit_activity_title);
		}
		
		// Prevent orientation rotation if the user has set that.
		if(!settings.getBoolean("enableScreenRotation", true)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		pagedView = (PagedView) findViewById(R.id.paged_view);
		pagedView.setAdapter(new SubmitContentSwipeAdapter());
		
		// Check for authentication info. If the user is not logged in launch login activity.
		if(!settings.getBoolean("isAuthenticated", false)) {
			launchLoginActivity();
		}			
	}
	
	private void launchLoginActivity() {
		// Launch Activity Login so that the user can grant us the authentication.
		Intent i = new Intent(getApplicationContext(), ActivityLogin.class);
		startActivity(i);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the one the category button uses, so content_category_button already
		// exists here; a cancelled chooser leaves the previous category in place.
		if(requestCode == 1) {
			// Category chooser completed a selection and closed. Let's see what we got.
			if(resultCode == RESULT_OK) {
				contentCategroy = data.getStringExtra("CATEGORY_NAME");
				content_category_button.setText(data.getStringExtra("CATEGORY_DISPLAY_NAME"));
			}
		}
	}

	private void setContentTypeSpinner() {
		ArrayAdapter<CharSequence> content_type_spinner_adapter = ArrayAdapter.createFromResource(this, R.array.content_type_array, android.R.layout.simple_spinner_item);
		content_type_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		content_type_spinner.setAdapter(content_type_spinner_adapter);

		content_type_spinner.setSelection(0);

		content_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 maps to "sms"; every other position maps to "joke".
				if(position == 0)
					contentType = "sms";
				else
					contentType = "joke";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}

		});
	}
	
	/**
	 * Used when the type came from the intent, so it cannot be changed on page 1.
	 */
	private void clearContentTypeSpinner() {
		content_type_text.setVisibility(View.GONE);
		content_type_spinner.setVisibility(View.GONE);
	}
	
	private void setContentLangugaeSpinner() {
		ArrayAdapter<CharSequence> content_language_spinner_adapter = ArrayAdapter.createFromResource(this, R.array.content_language_array, android.R.layout.simple_spinner_item);
		content_language_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		content_language_spinner.setAdapter(content_language_spinner_adapter);

		content_language_spinner.setSelection(0);

		content_language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 1 to 10 map to language codes, e.g. position 3 gives LANGUAGE_HINDI;
				// position 0, the preselected first entry, and any other position give 0, which
				// submitContent rejects until a real language is picked.
				switch(position) {
				case 1:
					contentLanguage = LanguageUtils.LANGUAGE_HINGLISH;
					break;
				case 2:
					contentLanguage = LanguageUtils.LANGUAGE_ENGLISH;
					break;
				case 3:
					contentLanguage = LanguageUtils.LANGUAGE_HINDI;
					break;
				case 4:
					contentLanguage = LanguageUtils.LANGUAGE_BENGALI;
					break;
				case 5:
					contentLanguage = LanguageUtils.LANGUAGE_GUJARATI;
					break;
				case 6:
					contentLanguage = LanguageUtils.LANGUAGE_MALAYALAM;
					break;
				case 7:
					contentLanguage = LanguageUtils.LANGUAGE_MARATHI;
					break;
				case 8:
					contentLanguage = LanguageUtils.LANGUAGE_PUNJABI;
					break;
				case 9:
					contentLanguage = LanguageUtils.LANGUAGE_TAMIL;
					break;
				case 10:
					contentLanguage = LanguageUtils.LANGUAGE_TELUGU;
					break;
				default:
					contentLanguage = 0;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}

		});
	}

	
	private void submitContent() {
		
    	SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
    	
    	// Check for authentication info. If the user is not logged in launch login activity.
		if(!settings.getBoolean("isAuthenticated", false)) {
			launchLoginActivity();
		} else {
	        // After the login check, checks run in order and only the first failure shows an
	        // alert; length counts every character, spaces included, so 29 characters are rejected
	        // and 30 accepted.
	        if(contentText.getText().toString().equalsIgnoreCase("")) {
	        	// Show an alert which says that the user needs to enter content info.
				FunBookUtils.showAlertWithOkButton(this, "Error", "Please enter your content.");
	        } else if (contentText.getText().toString().length() < 30) {
	        	// Content length must be atleast 30 chars long to post.
	        	FunBookUtils.showAlertWithOkButton(this, "Error", "You need to enter an SMS or a Joke of length more than 30 characters.");
			} else if (contentCategroy == null) {
				// Show an alert and return as we don't have category.
				FunBookUtils.showAlertWithOkButton(this, "Error", "You need to select the category.");
			} else if (contentLanguage == 0) {
				// Show an alert and return as we don't have the language.
				FunBookUtils.showAlertWithOkButton(this, "Error", "You need to select the language.");
			} else {
	        	__call_api_submit();
	        }
		}
	}
	
    private void __call_api_submit() {
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		// Credentials saved at sign-up or login go with every upload; the email is lowercased
		// before sending.
		String email = settings.getString("authEmail", null);        	        	
    	String password = settings.getString("authPassword", null);
    	
    	if(email != null && password != null) {
	    	URLWithParams urlWithParams = new URLWithParams();
	    	urlWithParams.url = "https://contentserver.example/api_v4/submitContent";
	    	urlWithParams.nameValuePairs.add(new BasicNameValuePair("email", email.toLowerCase()));
	    	urlWithParams.nameValuePairs.add(new BasicNameValuePair("password", password));
	    	// contentType becomes a numeric code and contentCategroy a category id through the
	    	// utility classes, and the language is sent as its decimal code.
	    	urlWithParams.nameValuePairs.add(new BasicNameValuePair("contentType", Integer.toString(ContentTypeUtils.getContentTypeFromString(contentType))));
	    	urlWithParams.nameValuePairs.add(new BasicNameValuePair("content", contentText.getText().toString()));
	    	urlWithParams.nameValuePairs.add(new BasicNameValuePair("category", CategoryUtils.getCategoryIdFromString(contentCategroy)));
	    	urlWithParams.nameValuePairs.add(new BasicNameValuePair("language", Integer.toString(contentLanguage)));
	    	showProgressDialogWithMessage("Submitting...", false);
	    	// The client is built with this activity, whose processResponse dismisses the progress
	    	// dialog shown just above.
	    	new RalteVelClient(this).execute(urlWithParams);
    	} else {
			// With a missing email or password the login flag is cleared without any message, so
			// the next submit opens the login screen instead of posting.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isAuthenticated", false);
			editor.commit();
    	}
    }
	
	private void processError(String error) {
		// A null error shows nothing; only non-null text becomes a toast.
		if(error != null)
			showToast(error);
	}
	
	@Override
	public void processResponse(int responseCode, String payload) {
		switch (responseCode) {
		// Unlike sign-up and top users, this screen treats code 1 as success; every other code, 0
		// included, goes to the error toast.
		case 1:
			dismissProgressDialog();
			// Show a dialog confirming the upload.
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_upload_done);
			// Stretching the window to the full parent size makes the dialog cover the screen
			// rather than wrap its content.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
			titleText.setText("Upload successful!");
			Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOk);
			dialogButtonOk.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	dialog.dismiss();
			    	// OK closes the dialog and also finishes the activity, leaving the upload
			    	// screen.
			    	finish();
			    }
			});
			Button dialogButtonHowPoints = (Button) dialog.findViewById(R.id.dialogButtonHowPoints);
			dialogButtonHowPoints.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView titleText = (TextView) dialog.findViewById(R.id.titleText);
					titleText.setText("How my points are calculated?");
					TextView text = (TextView) dialog.findViewById(R.id.text);
					text.setText(getString(R.string.how_points_are_calculated));
					Button dialogButtonHowPoints = (Button) dialog.findViewById(R.id.dialogButtonHowPoints);
					// The same dialog is reused for the explanation: its title and body are
					// replaced and this button is disabled and hidden, so it works once per
					// dialog.
					dialogButtonHowPoints.setEnabled(false);
					dialogButtonHowPoints.setVisibility(View.GONE);
				}
			});
			dialog.show();
			break;
		default:
			dismissProgressDialog();
			processError(payload);
			break;
		}
	}

	private class SubmitContentSwipeAdapter extends PagedAdapter {

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Object getItem(int position) {
			// Pages carry no data items; each page is built entirely in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A page is inflated and wired only when no view is supplied; a supplied view is
			// returned as is, so the widget fields stay assigned from the first inflation.
			if (convertView == null) {
				switch(position) {
				case 0:
					convertView = getLayoutInflater().inflate(R.layout.activity_submit_content_page1, parent, false);
					contentText = (EditText)convertView.findViewById(R.id.SubmitText);
					String hint = "\n\n\nNote: For speedy review kindly\nmake sure that you select\nthe right category and\nlanguage. Otherwise, it may\ntake upto 6 months\nfor review.\n\nYou will get 10 points for\ngood quality upload and\n-100 points for poor quality\nupload.";
			        // The prompt is picked from contentType at inflate time: "sms" gives the SMS
			        // prompt, any other value the joke prompt, and null the general one, with the
			        // note appended after it.
			        if(contentType != null) { 
			        	if(contentType.equalsIgnoreCase("sms"))
			        		hint = "Please enter an SMS." + hint;
			        	else
			        		hint = "Please enter a Joke." + hint;
			        } else {
			        	hint = "Please enter content." + hint;
			        }
					contentText.setHint(hint);
					// Prefills the box with the text read from the intent extra in onCreate.
					contentText.setText(sharedContent);
			        Button nextButton = (Button) convertView.findViewById(R.id.buttonNext);
			        nextButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pagedView.smoothScrollToNext();
						}
			        });					
					break;
				case 1:
					convertView = getLayoutInflater().inflate(R.layout.activity_submit_content_page2, parent, false);
					content_type_text = (TextView) convertView.findViewById(R.id.content_type_text);
					content_category_text = (TextView) convertView.findViewById(R.id.content_category_text);
					content_language_text = (TextView) convertView.findViewById(R.id.content_language_text);
					content_type_spinner = (Spinner) convertView.findViewById(R.id.content_type_spinner);
					content_language_spinner = (Spinner) convertView.findViewById(R.id.content_language_spinner);
					content_category_button = (Button) convertView.findViewById(R.id.content_category_button);
			        Button previousButton = (Button) convertView.findViewById(R.id.buttonBack);
			        previousButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pagedView.smoothScrollToPrevious();
						}
			        });
					Button submitButton = (Button) convertView.findViewById(R.id.buttonSubmit);
					submitButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submitContent();
						}
					});
					content_category_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(contentType != null) {
								Intent intent = new Intent(ActivityUploadContent.this, ActivityCategoryChoser.class);
								intent.putExtra("CONTENT_TYPE", contentType);
				            	// Request code 1 ties the chooser's result to the check in
				            	// onActivityResult.
				            	startActivityForResult(intent, 1);
							} else {
								FunBookUtils.showAlertWithOkButton(ActivityUploadContent.this, "Error", "Please select the content type first.");
							}
						}
					});
			        // A type fixed by the intent hides the type controls; otherwise the spinner is
			        // filled and its listener sets contentType.
			        if(contentType != null) {
			        	clearContentTypeSpinner();
			        }
			        else
			        	setContentTypeSpinner();
			        setContentLangugaeSpinner();
					break;
				}
			}
			else if(position == 0) {
				// When page 0 comes back as a supplied view, the text box loses focus.
				contentText.clearFocus();
			}			
			return convertView;
		}
	}
}
