/*
 * Shows a ranked list of users fetched from the top-users API and opens a summary screen for a
 * tapped user. onCreate shows a progress dialog and starts the request; processResponse parses the
 * topUsers array from a code 0 reply into the topUsers field, which loadListView turns into rows
 * and which the click handler reads again by position.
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
import android.widget.ListAdapter;
import android.widget.ListView;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTopUsers extends UtilityWrapper implements RalteVelClientListener<String>{
	
	private ListView mListView = null;
	private ListAdapter mAdapter = null;	
	private JSONArray topUsers = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Apply full-screen theme before any activity part.
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		if(settings.getBoolean("displayFullScreen", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		super.onCreate(savedInstanceState);
		
		setActionBarContentView(R.layout.activity_categories_layout);
		
		// Prevent orientation rotation if the user has set that.
		if(!settings.getBoolean("enableScreenRotation", true)) {
			// Rotation is allowed by default; only a stored false locks the screen to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setTitle("Top Users");
		
		mListView = (ListView)findViewById(android.R.id.list);
		
		showProgressDialogWithMessage("Please wait...", false);
		
		ApiFuncs.__api_get_top_users(this);
	}

	// Load the list view after parsing JSON data.
	private void loadListView() {
		final List<Item> items = new ArrayList<Item>();

		for(int i=0; i<topUsers.length(); i++) {
			try {
				JSONObject userInfo = (JSONObject) topUsers.get(i);
				// Rows are numbered from the array index, e.g. index 0 becomes "  1:  " followed
				// by that user's "un" value.
				items.add(new TextItem("  " + Integer.toString(i+1) + ":  " + userInfo.getString("un")));
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
		}

		mAdapter = new ItemAdapter(this, items);

		// Set list view adapter.
		mListView.setAdapter(mAdapter);

		mListView.setClickable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override          
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {

				try {
					// The tapped position indexes topUsers directly, and the user's "ui" and "un"
					// values travel to ActivityUserSummary as extras.
					JSONObject userInfo = (JSONObject) topUsers.get(position);

					Intent intent = new Intent(view.getContext(), ActivityUserSummary.class);
					intent.putExtra("USER_ID", userInfo.getInt("ui"));
					intent.putExtra("USER_NAME", userInfo.getString("un"));
					startActivity(intent);				
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void processError(String payload) {
		dismissProgressDialog();
		String error;
		// A null payload is replaced by a generic message before the exit alert is shown.
		if(payload == null)
			error = "An unknown error occurred.";
		else
			error = payload;
		showExitAlert("Error!", error);
	}

	@Override
	public void processResponse(int responseCode, String payload) {
		switch (responseCode) {
		case 0:
			try {
				// A payload that is not JSON or lacks a topUsers array is only logged, leaving the
				// list empty.
				topUsers = new JSONObject(payload).getJSONArray("topUsers");
				loadListView();
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			processError(payload);
			break;
		}
		
		// Runs after both branches, so the dialog is dismissed even when parsing fails.
		dismissProgressDialog();
	}	

}
