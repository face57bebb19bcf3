/*
 * Collects sign-up details in a form, checks them locally, then sends them to the sign-up API with
 * this activity as listener, so processResponse handles the reply. The button's click listener
 * validates fields in a fixed order and reports only the first problem through processError. On a
 * success code whose reply carries a positive user id, the id and the typed email and password are
 * saved to the RalteVelPrefsFile preferences with isAuthenticated set to true, and the activity
 * closes.
 */
package com.raltevel.smsfunbookapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;

public class ActivitySignUp extends UtilityWrapper implements RalteVelClientListener<String> {

	private EditText nameText = null;
	private EditText placeText = null;
	private EditText emailText = null;
	private EditText passwordText = null;
	private EditText confirmPasswordText = null;
	private EditText ageText = null;
	Spinner genderSpinner = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Apply full-screen theme before any activity part.
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		// requestWindowFeature must run before any content is added to the window, which is why
		// this check comes ahead of setActionBarContentView; the setting defaults to false, so the
		// title bar stays unless full screen was stored.
		if(settings.getBoolean("displayFullScreen", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		super.onCreate(savedInstanceState);	// Always call the superclass first	

		setActionBarContentView(R.layout.activity_signup);
		setTitle(R.string.signup_activity_title);

		nameText = (EditText)findViewById(R.id.nameTextSignup);
		placeText = (EditText)findViewById(R.id.placeTextSignup);
		emailText = (EditText)findViewById(R.id.emailTextSignup);
		passwordText = (EditText)findViewById(R.id.passwordTextSignup);
		confirmPasswordText = (EditText)findViewById(R.id.confirmPasswordTextSignup);
		ageText = (EditText)findViewById(R.id.ageTextSignup);
		genderSpinner = (Spinner)findViewById(R.id.genderSpinner);
		
		// Set the spinner content data.
		ArrayAdapter<CharSequence> genderSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.gender_array, android.R.layout.simple_spinner_item);
		genderSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(genderSpinnerAdapter);
		// Position 0 is preselected, and the sign-up call sends the selected position itself, not
		// the label text, as the gender.
		genderSpinner.setSelection(0);
		
		Button signup_btn = (Button)findViewById(R.id.buttonSignup);
		signup_btn.setOnClickListener(new Button.OnClickListener() { 
			public void onClick(View v) {
				// Checks stop at the first failure. Only a truly empty string counts as missing,
				// so a field of spaces passes; the age field has no empty check of its own and
				// fails in the parse below instead.
				if(nameText.getText().toString().equalsIgnoreCase(""))
					processError("Please enter your name");
				else if(placeText.getText().toString().equalsIgnoreCase(""))
					processError("Please enter place");
				else if(emailText.getText().toString().equalsIgnoreCase(""))
					processError("Please enter your email id");
				else if(passwordText.getText().toString().equalsIgnoreCase(""))
					processError("Please enter a password");
				else if(confirmPasswordText.getText().toString().equalsIgnoreCase(""))
					processError("Please fill 'confirm password'");
				else {
					int age;
					try {
						// Any text Integer.parseInt accepts passes, e.g. "25"; an empty field or
						// "25y" throws and shows the age error before the email is even examined.
						age = Integer.parseInt(ageText.getText().toString());
					}
					catch(NumberFormatException e) {
						processError("Please enter a valid age");
						return;
					}
					
					if(FunBookUtils.isValidEmail(emailText.getText().toString())) {
						String password = passwordText.getText().toString();
						String confirmPasword = confirmPasswordText.getText().toString();
						
						// compareTo returns 0 only for identical strings, so a difference in
						// letter case counts as a mismatch.
						if(password.compareTo(confirmPasword) == 0) {
							showProgressDialogWithMessage("Please wait...", false);
							// The email is sent lowercased while the other fields go as typed; the
							// progress dialog opened just above is dismissed at the top of
							// processResponse.
							ApiFuncs.__api_signup(ActivitySignUp.this, nameText.getText().toString(),
									placeText.getText().toString(),
									emailText.getText().toString().toLowerCase(), passwordText.getText().toString(),
									age, genderSpinner.getSelectedItemPosition());
						}
						else
							processError("Passwords don't match!");
					}
					else
						processError("You have entered an invalid Email Id");
				}
			}
		 });
	}
	
	private void processError(String payload) {
		FunBookUtils.showAlertWithOkButton(this, "Sign-Up Error", payload);
	}

	@Override
	public void processResponse(int responseCode, String payload) {
		dismissProgressDialog();
		
		// Code 0 is treated as success; any other code shows the payload itself as the error text.
		switch(responseCode) {
		case 0:
			int userId = 0;
			try {
				JSONObject tempObj = new JSONObject(payload);
				if(tempObj != null) 	                	
					userId = tempObj.getInt("ui");
			} catch(Exception e) {
				e.printStackTrace();
			}
			// userId stays 0 when the payload is not JSON or has no integer "ui", so both {} and
			// {"ui":0} end in the unknown-error alert.
			if(userId > 0) {			
				// We have the user Id. So we have an associated RalteVel account.
				// We can mark that we have authentication info in shared preferences file.
				SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("authUserId", userId);
				editor.putString("authEmail", emailText.getText().toString());
				editor.putString("authPassword", passwordText.getText().toString());
				editor.putBoolean("isAuthenticated", true);
				editor.commit();
				
				showToast("Successfully signed-up and logged-in!");
				// We can finish this activity and go back to the main activity.
				finish();
			} else 
				processError("Unknown error occurred!");
			break;
		default:
			processError(payload);
			break;
		}
	}

	
}
