/*
 * Base activity for the app's screens, bundling shared helpers for Facebook login and link
 * posting, a banner ad, a share chooser, progress dialogs, toasts, the clipboard and an SMS length
 * label. The Facebook helpers all work on the Session held in the RalteVelApplication field
 * facebookSession, and one lazily built status callback is attached in onStart, detached in onStop
 * and called on every session state change, which then calls the updateView hook. Posting is a
 * chain: postLinkToFacebook stores the URL, then either posts it at once or asks the user to log
 * in first. The ad must be built by setupAdView before loadAd adds it to the layout, and the
 * lifecycle methods resume, pause and destroy it only when it exists.
 */
package com.raltevel.smsfunbookapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import greendroid.app.GDActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class UtilityWrapper extends GDActivity {

	/**
	 * Set by loadAd so the ad view is added to its container and loaded only once; adding a view
	 * that already has a parent throws in Android.
	 */
	private Boolean loadAdCalled = false;
	private AdView adView = null;
	/**
	 * Rebuilt by every displayShareDialog call and read by that dialog's click handler, so item
	 * positions match the adapter built from the same list.
	 */
	List<PermittedApp> permittedAppsList = null;
	private Toast toast = null;
	private ProgressDialog progDialog = null;
	/**
	 * Text held between displayShareDialog and the user's pick in the share dialog, when
	 * shareContentWithPermittedApp sends it.
	 */
	private String contentToShare = null;
	/**
	 * Link waiting to be posted; kept while login or the publish permission request is pending,
	 * and cleared only once a post request completes.
	 */
	private String urlToShare = null;
	private Session.StatusCallback statusCallback = null;
	
	/**
	 * One callback instance is created on first use and reused, so removeCallback in onStop
	 * removes the same object that onStart added.
	 */
	private Session.StatusCallback getStatusCallBack(){
		
		if( statusCallback == null ){
			statusCallback = new SessionStatusCallback();
		}
		return statusCallback;
	}
	
	/**
	 * Reports the view as an analytics event hit, with the page name as its label, rather than as
	 * a screen view.
	 */
	protected void trackPageView (String page) {

		Tracker t = ((RalteVelApplication) getApplication()).getTracker ( );

		t.send(new HitBuilders.EventBuilder ( ).setCategory ("Content Category") // Views are generated for the Content category.
			.setAction ("Opened") // Views are given the event action "Opened"
				.setLabel (page).build());
		
	}
	
	/**
	 * One dialog is reused across calls; a null message falls back to a default text, and
	 * cancelable decides whether the back key can close it.
	 */
	protected void showProgressDialogWithMessage(String msg,Boolean cancelable){
		
		if( progDialog == null ){
			progDialog = new ProgressDialog(this);
		}
		if( msg == null ){
			progDialog.setMessage("Hang on, almost there...");
		}else{
			progDialog.setMessage(msg);
		}
	   
	    progDialog.setCancelable(cancelable);
	    progDialog.show();
	    
	}
	
	protected void dismissProgressDialog(){
		
		if( progDialog != null ){
			progDialog.dismiss();
		}
		
		
	}
	
	/**
	 * Any earlier toast is cancelled first so messages replace each other instead of queueing
	 * behind a long-duration toast.
	 */
	protected void showToast(String msg){
		
		cancelToast();
		toast = Toast.makeText(UtilityWrapper.this,"", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(msg);
		toast.show();
	
	}
	
	protected void cancelToast(){
		
		if( toast != null ){
			toast.cancel();
		}
	}
	
	/**
	 * Opens the session only when its state shows a token was loaded from the cache; in any other
	 * state nothing happens.
	 */
	protected void setFacebookSession(){
		
		RalteVelApplication application = (RalteVelApplication)getApplication(); 
				
		if( application.facebookSession.getState().equals(SessionState.CREATED_TOKEN_LOADED) ){
			
			application.facebookSession.openForRead(new Session.OpenRequest(UtilityWrapper.this).setCallback(getStatusCallBack()));
					
		}
	}
	
	protected void loginToFacebook(){
		
		RalteVelApplication application = (RalteVelApplication)getApplication();
		// A session that is neither opened nor closed is opened directly; otherwise
		// Session.openActiveSession is called with the login UI allowed.
		if(!application.facebookSession.isOpened() && !application.facebookSession.isClosed()) {
			
			application.facebookSession.openForRead(new Session.OpenRequest(UtilityWrapper.this).setCallback(getStatusCallBack()));
							
		}else{
			
			 Session.openActiveSession(UtilityWrapper.this, true, getStatusCallBack());
		}
		
	}
	
	/**
	 * After closing and clearing the token, a fresh Session replaces the application's one and
	 * becomes the active session, so later calls on facebookSession never meet a null.
	 */
	protected void logoutFromFacebook(){
		
		RalteVelApplication application = (RalteVelApplication)getApplication();
		
		if(!application.facebookSession.isClosed()) {
			application.facebookSession.closeAndClearTokenInformation();
		}
	
		Session.setActiveSession(null);
		application.facebookSession = null;
		application.facebookSession = new Session(application);
		Session.setActiveSession(application.facebookSession);

	}
	
	/**
	 * When the session is not open, the login dialog is shown and the link stays in urlToShare;
	 * this method itself does not retry the post after login.
	 */
	protected void postLinkToFacebook(String postText){
		
		this.urlToShare = postText;
		RalteVelApplication application = (RalteVelApplication)getApplication();
		if(application.facebookSession.isOpened()) {
			
			postOnFacebook();
			
        }else{
        	
        	showDialogForLoginToFacebook();
        	
        }
		
	}
	
	private void showDialogForLoginToFacebook(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\nYou need to first connect to your Facebook Account. This is a one time process.\n\nDo you want to login to your facebook acount now?")
		       .setCancelable(false)
		       .setPositiveButton("Login", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		        	   loginToFacebook();		        	   
		           }
		       })
		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		   });
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * An empty subset returns true, since no element can be missing from the superset.
	 */
	private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	private void postOnFacebook(){
		
		RalteVelApplication application = (RalteVelApplication)getApplication();
		List<String> permissions = application.facebookSession.getPermissions();
	    final List<String> REQD_PERMISSIONS = Arrays.asList("publish_actions");
	    // Without publish_actions a permission request is started and the method returns without
	    // posting; the result comes back through onActivityResult.
	    if (!isSubsetOf(REQD_PERMISSIONS, permissions)) {
	    	
	    	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, REQD_PERMISSIONS);
	    	application.facebookSession.requestNewPublishPermissions(newPermissionsRequest);
	    	
	    }else{
	    
		    Bundle postParams = new Bundle();
		    
		    postParams.putString("link",this.urlToShare);
		    
		    Request.Callback callback= new Request.Callback() {
	
		        // Runs when the request finishes; it closes the progress dialog, shows the error
		        // or a success alert, and then clears the stored link.
		        public void onCompleted(Response response) {
		        	
		        	dismissProgressDialog();
		        	
		        	FacebookRequestError error = response.getError();
		        	if( error != null ){
		        		
		        		FunBookUtils.showAlertWithOkButton(UtilityWrapper.this, "Facebook Error",error.getErrorMessage());
		        		
		        	}else{
		        		
		        		FunBookUtils.showAlertWithOkButton(UtilityWrapper.this, "Facebook","Succesfully posted on your facebook wall!");
		        		
		        	}
		        	UtilityWrapper.this.urlToShare = null;
		        }
		    };
	
		    Request request = new Request(application.facebookSession, "me/feed", postParams, 
			    HttpMethod.POST, callback);
	
		    RequestAsyncTask task = new RequestAsyncTask(request);
		    // The progress dialog is shown before the task starts and is not cancelable, so it
		    // stays up until the callback dismisses it.
		    showProgressDialogWithMessage("Posting on your facebook wall. Please wait...", false);
		    task.execute();
	    }
		
	}
	
	/**
	 * Does nothing here; SessionStatusCallback calls it on each session state change.
	 */
	protected void updateView() {
		
       
	}
	
	private class SessionStatusCallback implements Session.StatusCallback {
        public void call(Session session, SessionState state, Exception exception) {
            updateView();
        }
    }
	
	@Override    
	protected void onResume() {    
		
		super.onResume();    
		// The null check covers screens that never called setupAdView.
		if(adView != null)
			adView.resume();
		
	}   

	@Override   
	protected void onPause() {    
		
		cancelToast();
		if(adView != null)
			adView.pause();    
		
		// The ad is paused and the toast cancelled before the superclass pause runs.
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {    
		
		if(adView != null)
			adView.destroy();
		
		cancelToast();
		// Dismissing here keeps the progress dialog from outliving the destroyed activity's
		// window.
		dismissProgressDialog();
		super.onDestroy();
	} 
	
	@Override
	  protected void onStart() {
	    super.onStart();
	    RalteVelApplication application = (RalteVelApplication)getApplication();
	    application.facebookSession.addCallback(getStatusCallBack());
	      
	  }
	
	@Override
	  protected void onStop() {
	    super.onStop();
	    RalteVelApplication application = (RalteVelApplication)getApplication();
	    application.facebookSession.removeCallback(getStatusCallBack());
	      
	  }
	
	/**
	 * The session must receive login and permission results to finish opening or granting
	 * permissions.
	 */
	@Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    RalteVelApplication application = (RalteVelApplication)getApplication();
	    application.facebookSession.onActivityResult(this, requestCode, resultCode, data);
	      
	  }
	
	/**
	 * Must run before loadAd, which adds and loads this view without a null check.
	 */
	protected void setupAdView(){
		
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		
	}
	
	/**
	 * The layout must contain contentAdViewContainer; later calls do nothing.
	 */
	protected synchronized void loadAd(){
		
		if( !loadAdCalled ){
			
			loadAdCalled = true;
			
			LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdViewContainer);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}
	}
	
	/**
	 * Queries the plain-text send targets again and launches the first whose activity class name
	 * equals permittedApp.packageName; if none matches, nothing is started.
	 */
	void shareContentWithPermittedApp(PermittedApp permittedApp){
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);    
		shareIntent.setType("text/plain");	
		shareIntent.putExtra(Intent.EXTRA_TEXT, contentToShare);
				
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
		for(ResolveInfo app: resInfo){
			
			if( app.activityInfo.name.equals(permittedApp.packageName) ){
				ActivityInfo activity=app.activityInfo;
				
				ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				startActivity(shareIntent);
				break;
			}
			
		}								
	}
	
	/**
	 * Lists every plain-text send activity whose class name contains one of the prefixes below, in
	 * the order the package manager returns them, each shown with its app label and icon.
	 */
	public void displayShareDialog(String content){
		
		contentToShare = content;
		
		permittedAppsList = new ArrayList<PermittedApp>();
		String packageNames[] = {"com.android","com.facebook","com.twitter","com.yahoo",
				"com.google","com.whatsapp","com.jb.gosms","com.fsck.k9","com.gogii.textplus",
				"cz.vojtisek.freesmssender","util.sms","com.pinger.textfree",
				"com.jb.gosms",
				"com.bsb.hike"};
				
		Intent shareIntent = new Intent(Intent.ACTION_SEND);    
		shareIntent.setType("text/plain");
		
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
		
		for(ResolveInfo app: resInfo){
			
			String appName = app.activityInfo.applicationInfo.loadLabel(pm).toString();
			for(String pkg : packageNames){
				
				// Prefix matching is by substring on the activity class name. One activity can match
				// several entries (the list holds "com.jb.gosms" twice), so the first match adds it
				// and ends the search.
				if( app.activityInfo.name.contains(pkg)){
						Drawable appIcon = app.loadIcon(pm);	
						permittedAppsList.add( new PermittedApp(appIcon,appName,app.activityInfo.name));
						break;
					}
				
			} 
		}
		
		   
 
        // The adapter wraps the same list the click handler reads, so the clicked position picks
        // the matching entry.
        final PermittedAppsAdapter permittedAppsAdapter = new PermittedAppsAdapter(this,R.layout.permitted_apps_row,permittedAppsList);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share with :");
    
		builder.setAdapter(permittedAppsAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {
				 dialogInterface.dismiss();
				 shareContentWithPermittedApp( permittedAppsList.get(item) );
			}
		} );
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which finishes this activity.
	 */
	protected void showExitAlert(String title, String message){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
				UtilityWrapper.this.finish();
			
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Adds a newline and a fixed line of text to the end of the content.
	 */
	protected String appendAppUrl(String content){
				
		return content + "\nVia http://share-app.example/dl";
		
	}
	
	/**
	 * Below Honeycomb the older text ClipboardManager is used; ClipData and the content
	 * ClipboardManager exist only from Honeycomb on, hence the version check and the lint
	 * suppression.
	 */
	@SuppressLint("NewApi")
	protected void copyToClipboard(String content){
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
			
		    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		    clipboard.setText(content);     
		} 
		else { 
		    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		    ClipData clip = ClipData.newPlainText("SMS Funbook", content); 
		    clipboard.setPrimaryClip(clip); 
		} 
		
		showToast("Copied to clipboard!");
	}

	/**
	 * The count adds 25 to the text length and divides by the stored SMS size, default 160,
	 * rounding up; a 140-character text gives 165, and 165/160 is 1 with remainder 5, so the
	 * result is "165 Chars (2 SMS)".
	 */
	protected String getTextForNoOfChars(String text){
		
		int numberOfChars = 25 + text.length();
		int smsSize = FunBookUtils.getIntFromSharedPreferences(this, "sizeOfSms", 160);
		int numberSMS = numberOfChars/smsSize;
		
		if (numberOfChars%smsSize > 0) {
			numberSMS++;
		}
		return Integer.toString(numberOfChars)+" Chars (" + Integer.toString(numberSMS) + " SMS)";
	}
	
}
