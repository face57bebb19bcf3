/*
 * Shows the app's settings and writes each change back as soon as the user makes it. The two
 * spinners store the chosen position as an int preference and two check boxes store booleans. The
 * adult flag and the set of enabled languages go through FunBookConfig and FunBookUtils. Every
 * control gets its stored state before its listener is attached, so loading the screen writes
 * nothing back. A reset button resets all categories in the database, and a Facebook button logs
 * in or out, with updateView keeping its label in step with the session.
 */
package com.raltevel.smsfunbookapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashSet;

public class ActivitySettings extends UtilityWrapper {

	// Box ids and the language each one stands for, in the same order.
	private static final int[] LANGUAGE_BOX_IDS = { R.id.checkboxEnglish, R.id.checkboxHinglish,
			R.id.checkboxHindi, R.id.checkboxBengali, R.id.checkboxGujarati, R.id.checkboxMalayalam,
			R.id.checkboxMarathi, R.id.checkboxPunjabi, R.id.checkboxTamil, R.id.checkboxTelugu };
	/**
	 * Same length as LANGUAGE_BOX_IDS, because the loop below indexes both with one counter; a new
	 * language must be added to both arrays at the same position.
	 */
	private static final String[] LANGUAGES = { "ENGLISH", "HINGLISH", "HINDI", "BENGALI",
			"GUJARATI", "MALAYALAM", "MARATHI", "PUNJABI", "TAMIL", "TELUGU" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Full-screen must be requested before super.onCreate sets up the window.
		SharedPreferences settings = getSharedPreferences(FunBookConfig.PREFS_FILE, 0);
		if (settings.getBoolean(FunBookConfig.DISPLAY_FULL_SCREEN_KEY, false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_settings_layout);
		setTitle(R.string.settings_title);
		if (!settings.getBoolean(FunBookConfig.ENABLE_SCREEN_ROTATION_KEY, true))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The defaults match those the content screens use: 3 ("views") and 0 ("all").
		setupSpinner(R.id.sort_by_spinner, R.array.sort_by_array,
				FunBookConfig.DEFAULT_SORT_BY_VALUE, settings.getInt(FunBookConfig.DEFAULT_SORT_BY_VALUE, 3));
		setupSpinner(R.id.read_content_spinner, R.array.read_content_array,
				FunBookConfig.DEFAULT_READ_CONTENT_VALUE, settings.getInt(FunBookConfig.DEFAULT_READ_CONTENT_VALUE, 0));

		setupBooleanBox(R.id.checkboxFullScreen, FunBookConfig.DISPLAY_FULL_SCREEN_KEY,
				settings.getBoolean(FunBookConfig.DISPLAY_FULL_SCREEN_KEY, false));
		setupBooleanBox(R.id.checkboxRotateScreen, FunBookConfig.ENABLE_SCREEN_ROTATION_KEY,
				settings.getBoolean(FunBookConfig.ENABLE_SCREEN_ROTATION_KEY, true));

		CheckBox adultBox = (CheckBox) findViewById(R.id.checkboxEnableAdult);
		// Set before the listener is attached, so an adult setting that is already on does not
		// reopen the disclaimer each time the screen loads.
		adultBox.setChecked(FunBookConfig.getDisplayAdultContent(this));
		adultBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FunBookConfig.setDisplayAdultContent(ActivitySettings.this, isChecked);
				// Switching adult content on shows the disclaimer.
				if (isChecked)
					startActivity(new Intent(ActivitySettings.this, ActivityDisclaimer.class));
			}
		});

		HashSet<String> languages = FunBookConfig.getLanguages(this);
		for (int i = 0; i < LANGUAGE_BOX_IDS.length; i++) {
			// Captured for each box, so each listener adds or removes only its own language.
			final String language = LANGUAGES[i];
			CheckBox box = (CheckBox) findViewById(LANGUAGE_BOX_IDS[i]);
			// A box is ticked only if its language name is in the stored set.
			box.setChecked(languages.contains(language));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						FunBookUtils.addLanguage(ActivitySettings.this, language);
					else
						FunBookUtils.removeLanguage(ActivitySettings.this, language);
				}
			});
		}

		Button resetButton = (Button) findViewById(R.id.buttonResetCats);
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fresh helper is made for each tap; the toast appears after resetAllCategories
				// returns.
				new DbHelper(ActivitySettings.this).resetAllCategories();
				showToast("All categories have been reset.");
			}
		});

		Button facebookButton = (Button) findViewById(R.id.buttonFacebookLoginLogout);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RalteVelApplication application = (RalteVelApplication) getApplication();
				// Decides by the session's state at tap time: an open session is logged out and
				// the label is refreshed at once.
				if (application.facebookSession.isOpened()) {
					logoutFromFacebook();
					updateView();
				} else {
					// The session callback refreshes the view once the login finishes.
					loginToFacebook();
				}
			}
		});

		// The session is set up before the first updateView, which reads
		// application.facebookSession.
		setFacebookSession();
		updateView();
	}

	private void setupSpinner(int spinnerId, int arrayId, final String key, int selection) {
		Spinner spinner = (Spinner) findViewById(spinnerId);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The selection is applied before the listener exists; if the spinner still reports it on
		// first layout, the same position is simply stored again.
		spinner.setSelection(selection);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the position itself, so the order of entries in the array resource fixes
				// the stored values: picking the fourth entry stores 3.
				FunBookUtils.setIntInSharedPreferences(ActivitySettings.this, key, position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setupBooleanBox(int boxId, final String key, boolean checked) {
		CheckBox box = (CheckBox) findViewById(boxId);
		// Checked before the listener is attached, so the initial state is not written back.
		box.setChecked(checked);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FunBookUtils.setBooleanInSharedPreferences(ActivitySettings.this, key, isChecked);
			}
		});
	}

	@Override
	protected void updateView() {
		RalteVelApplication application = (RalteVelApplication) getApplication();
		TextView textView = (TextView) findViewById(R.id.textviewFacebookLoginLogout);
		// The label offers logout while the session is open and login otherwise.
		if (application.facebookSession.isOpened())
			textView.setText(R.string.settings_logout);
		else
			textView.setText(R.string.settings_fb_login);
	}
}
