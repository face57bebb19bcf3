/*
 * Login screen that checks the email and password fields, sends them for authentication and
 * receives the answer through `processResponse`. A progress dialog is shown before the request and
 * dismissed when any response arrives. On success, code 0 with a positive user id, the id, email,
 * password and an authenticated flag are written to the shared preferences file and the screen
 * closes. Any other code shows the payload as an error dialog.
 */
package com.raltevel.smsfunbookapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

public class ActivityLogin extends UtilityWrapper implements
		RalteVelClientListener<String> {

	private EditText emailText = null;
	private EditText passwordText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*
		 * display in full screen mode
		 */
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		// Runs before `super.onCreate` and before the content view is set, as window features
		// require.
		if (settings.getBoolean("displayFullScreen", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);
		
		setActionBarContentView(R.layout.activity_login);
		
		setTitle(R.string.login_activity_title);
		
		//Initialize Fields
		emailText = (EditText) findViewById(R.id.emailText);
		passwordText = (EditText) findViewById(R.id.passwordText);
		
		//Login Button
		Button login_btn = (Button)findViewById(R.id.buttonLogin);
		login_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order (empty email, empty password, email format), so only the
				// first problem found is reported.
				if (emailText.getText().toString().equalsIgnoreCase("")) {
					processError("Please enter your email id");
				} else if (passwordText.getText().toString().equalsIgnoreCase("")) {
					processError("Please enter your password");
				} else if (FunBookUtils.isValidEmail(emailText.getText().toString())) {
					showProgressDialogWithMessage("Please wait...", false);
					// The email is lowercased for the request, while the value saved after success
					// is the text as typed.
					ApiFuncs.__api_authenticate(ActivityLogin.this,
										emailText.getText().toString().toLowerCase(),
										passwordText.getText().toString());
				} else {
					processError("You have entered an invalid Email Id");
				}
			}
		});
		
		Button signup_btn = (Button)findViewById(R.id.buttonSignUpUnderLogin);
		signup_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						ActivitySignUp.class);
				startActivity(i);
				// Finishing here replaces the login screen with sign-up instead of leaving it
				// underneath.
				finish();		
			}
		});
	}

	private void processError(String payload) {
		// Use alert dialog to inform error
		FunBookUtils.showAlertWithOkButton(this, "Login Error", payload);
	}

	@Override
	public void processResponse(int code, String payload) {
		dismissProgressDialog();
		switch (code) {
		case 0:
			// Authentication success
			int userId = 0;
			// A parse failure or missing `ui` key leaves `userId` at 0, which routes to the
			// unknown-error branch below.
			try {

				JSONObject tempObj = new JSONObject(payload);
				if (tempObj != null) {
					userId = tempObj.getInt("ui");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only a positive id counts as a successful login; 0 or negative values are reported
			// as an unknown error.
			if (userId > 0) {
				// Store authenticated user information
				SharedPreferences settings = getSharedPreferences(
						"RalteVelPrefsFile", 0);
				SharedPreferences.Editor editor = settings.edit();

				editor.putInt("authUserId", userId);
				editor.putString("authEmail", emailText.getText().toString());
				editor.putString("authPassword", passwordText.getText()
						.toString());

				editor.putBoolean("isAuthenticated", true);

				// Commit the edits!
				editor.commit();
				showToast("Successfully logged in!");
				finish();
			} else {
				// Unknown error
				processError("Unknown error occurred!");
			}
			break;
		default:
			// For non-zero codes, the payload is shown as the error text.
			processError(payload);
			break;
		}
	}
}
