/*
 * Application object that keeps one Facebook session and initialises AppBrain at startup. It also
 * creates a shared analytics tracker on first use and tells the GreenDroid base which activity is
 * home and which intent opens the app's page.
 */
package com.raltevel.smsfunbookapp;

import android.content.Intent;
import android.net.Uri;

import com.appbrain.AppBrain;
import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import greendroid.app.GDApplication;

public class RalteVelApplication extends GDApplication {
	public Session facebookSession;
	private Tracker analyticsTracker = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one tracker. Later calls return the
	 * same instance.
	 */
	synchronized Tracker getTracker() {
	    if (analyticsTracker == null) 
	    {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      analyticsTracker = analytics.newTracker(R.xml.global_tracker);
	    }
	    return analyticsTracker;
	}
	
    @Override
    public void onCreate() 
    {
        super.onCreate();
        // Reuses a session already active in the process. Only when none exists is a new one
        // created and registered.
        facebookSession = Session.getActiveSession();
        if(facebookSession == null)
        {
        	facebookSession = new Session(this);
        	Session.setActiveSession(facebookSession);
        }
        AppBrain.initApp(this);
    }
    
    @Override
    public Class<?> getHomeActivityClass() {
        return ActivityDashboard.class;
    }

    @Override
    public Intent getMainApplicationIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url)));
    }
}
