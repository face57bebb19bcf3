/*
 * Shows a static disclaimer page from the app's assets in a WebView, under the action bar with the
 * disclaimer title. It honours the same full-screen and rotation preferences as the dashboard.
 */
package com.raltevel.smsfunbookapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import greendroid.app.GDActivity;

public class ActivityDisclaimer extends GDActivity{
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		//Full-screen app.
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		// The no-title feature has to be requested before super.onCreate attaches content to the
		// window.
		if (settings.getBoolean("displayFullScreen", false))  {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} 
		
        super.onCreate(savedInstanceState);
        
        this.setActionBarContentView(R.layout.activity_disclaimer_layout);
        this.setTitle(R.string.disclaimer_title);
        
        if (!settings.getBoolean("enableScreenRotation", true))
        	setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        WebView view = (WebView) this.findViewById(R.id.webview);
		// The android_asset path loads disclaimer.html from the APK's assets folder, so no network
		// is needed.
		view.loadUrl("file:///android_asset/disclaimer.html");
	}
}
