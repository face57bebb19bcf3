/*
 * Builds the app's home screen: a set of buttons that each open another screen, plus launch-time
 * dialogs driven by a private preferences file named "RalteVelPrefsFile". onCreate reads that file
 * first to apply the full-screen and rotation settings. It then wires the buttons, shows a
 * one-time what's-new dialog that can lead into an adult-content prompt, and shows a rate-the-app
 * request on certain launch counts. Last, it bumps the stored launch counter. The help action bar
 * item and the back key each open their own dialog, and the back-key dialog is the only path here
 * that finishes the activity.
 */
package com.raltevel.smsfunbookapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.appbrain.AppBrain;

import greendroid.app.ActionBarActivity;
import greendroid.widget.ActionBarItem;

import java.util.HashSet;

/**
 * Dashboard activity; postLinkToFacebook and setFacebookSession are not declared here, so they
 * come from the UtilityWrapper hierarchy along with the action bar support.
 */
public class ActivityDashboard extends UtilityWrapper {
	
	/**
	 * Item id given to addActionBarItem and matched in onHandleActionBarItemClick; the help item
	 * is the only one added.
	 */
	private static final int ACTION_BAR_HELP = 0;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		//Full-screen app.
		SharedPreferences settings = getSharedPreferences("RalteVelPrefsFile", 0);
		// The no-title window feature must be requested before any content is attached to the
		// window, so this check runs ahead of super.onCreate and setActionBarContentView.
		if (settings.getBoolean("displayFullScreen", false))  {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} 
		
        super.onCreate(savedInstanceState);
        
        // Content goes inside the action bar layout, so the button lookups below only work after
        // this call.
        setActionBarContentView(R.layout.activity_dashboard_layout);
        
        // Rotation defaults to enabled; only an explicit false in settings locks the screen to
        // portrait.
        if (!settings.getBoolean("enableScreenRotation", true))
        	setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //Action Bar
        addActionBarItem(ActionBarItem.Type.Help, ACTION_BAR_HELP); //0
        
        // All ten buttons are expected in the layout; a missing id gives null, and the
        // setOnClickListener call for it below would throw.
        final Button btn_sms = (Button) findViewById(R.id.btn_sms);
        final Button btn_jokes = (Button) findViewById(R.id.btn_jokes);
        final Button btn_favorites = (Button) findViewById(R.id.btn_favorites);
        final Button btn_search = (Button) findViewById(R.id.btn_search);
        final Button btn_uploads = (Button) findViewById(R.id.btn_uploads);
        final Button btn_settings = (Button) findViewById(R.id.btn_settings);
        final Button btn_top_users = (Button) findViewById(R.id.btn_top_users);
        final Button btn_rateapp = (Button) findViewById(R.id.btn_rateapp);
        final Button btn_contact_us = (Button) findViewById(R.id.btn_contact);
        final Button btn_share_app = (Button) findViewById(R.id.btn_share_app);
        
        btn_sms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(), ActivityCategoriesDisplay.class);
        		// These extras tell ActivityCategoriesDisplay which action bar title to show and
        		// which content type ("sms" or "joke") to list; the jokes button differs only in
        		// these two values.
        		i.putExtra(ActionBarActivity.GD_ACTION_BAR_TITLE, "SMS Categories");
        		i.putExtra("CONTENT_TYPE", "sms");
        		startActivity(i);
            }
        });
        
        btn_jokes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(), ActivityCategoriesDisplay.class);
        		i.putExtra(ActionBarActivity.GD_ACTION_BAR_TITLE, "Jokes Categories");
        		i.putExtra("CONTENT_TYPE", "joke");
        		startActivity(i);
            }
        });
        
        btn_favorites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(), ActivityFavoritesView.class);
        		startActivity(i);
            }
        });
        
        btn_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(), ActivitySearchCategory.class);
        		startActivity(i);
            }
        });
        
        btn_uploads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(), ActivityMyUploads.class);
        		startActivity(i);
            }
        });
        
        btn_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(), ActivitySettings.class);
        		startActivity(i);
            }
        });
        
        btn_top_users.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(), ActivityTopUsers.class);
            	// Top users always opens with the "sms" content type, whichever list the user was
            	// last browsing.
            	i.putExtra("CONTENT_TYPE", "sms");
        		startActivity(i);
            }
        });
        
        // Shares the app link through the inherited postLinkToFacebook helper.
        btn_share_app.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	postLinkToFacebook("http://textjokes.example/app/index.html");
            }
        });
        
        btn_contact_us.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(), ActivityContactUs.class);
        		startActivity(i);
            }
        });
        
        // Opens the app's store page through a market: URI; startActivity throws
        // ActivityNotFoundException if no installed app handles that scheme.
        btn_rateapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//Rate App.
            	Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.raltevel.smsfunbookapp"));
    			startActivity(goToMarket);
            }
        });
        
        //Check whether this is the first time the app has been launched,according to the launch version.
		//If it is, please put the values for the preferences
		if (settings.getBoolean("firstTimeLaunch_v2.2", true)) {
			// This block runs while the versioned first-launch flag is unset, since it defaults to
			// true and is set false below. The language set becomes ENGLISH alone when
			// English-only content was chosen, otherwise ENGLISH, HINGLISH and HINDI.
			Boolean englishOnly = settings.getBoolean("englishContentOnly", false);
            if (englishOnly) {
	            //Languages
	            HashSet<String> languages = new HashSet<String>();
	            languages.add("ENGLISH");
	            FunBookConfig.setLanguages(ActivityDashboard.this, languages);
            } else {
            	HashSet<String> languages = new HashSet<String>();
	            languages.add("ENGLISH");
	            languages.add("HINGLISH");
	            languages.add("HINDI");
	            FunBookConfig.setLanguages(ActivityDashboard.this, languages);
            }
            
            //Set FIRST_TIME_LAUNCH to false and save.
			SharedPreferences.Editor editor = settings.edit();
			// The flag is written and committed before any dialog shows, so the what's-new dialog
			// appears on one launch only, even if the user leaves without tapping OK.
			editor.putBoolean("firstTimeLaunch_v2.2", false);
			editor.commit();
			
			// What's-new dialog; tapping OK can chain into the adult-content question, while
			// cancelling it with the back key skips that question.
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDashboard.this);
        	
        	//Set the message to display
        	builder.setMessage("1. Added new facebook SDK. \n\n" +
        			"2. Now users with more than 100 points can review content.\n\n" +
        			"3. Added top-users.\n\n" +
        			"4. Added new categories and bug-fixes.\n\n" +
        			"For help please tap on the top right corner.")
    		.setTitle("What's new in version 2.2")
           	.setCancelable(true)
           	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
           		public void onClick(DialogInterface dialog, int whichButton) {
           			dialog.cancel();
           			
           			/*
           			 *  Check if adult content should be displayed.
           			 */
           			if (!FunBookConfig.getDisplayAdultContent(ActivityDashboard.this)) {
           				// Asked only while adult content is off. It cannot be cancelled, so the
           				// user must pick Enable or Cancel, and only Enable changes the setting.
           				final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDashboard.this);
           				builder.setTitle("Setup");
           				builder.setMessage("Do you want to enable adult content? You can set this later in 'Settings'.\n\n(NOTE: You can also choose your Language in settings.)")
           				       .setCancelable(false)
           				       .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
           				           public void onClick(final DialogInterface dialog, final int id) {
           				                dialog.cancel();
           				                FunBookConfig.setDisplayAdultContent(ActivityDashboard.this, true); 
           				           }
           				       })
           				       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           				           public void onClick(final DialogInterface dialog, final int id) {
           				                dialog.cancel();
           				           }
           				       });
           				final AlertDialog alert = builder.create();
           				alert.show();
           			}	
           		}
           	}).show();
		}
		
		
		/*
		 * Give a request to user from time to time, starting on the third launch, as
		 * if they would like to rate this app.
		 */
		int launchCount = settings.getInt("launchCount", 0);
		// launchCount is read before this launch is counted, so it equals the number of earlier
		// launches. Example: on the fourth launch it is 3, so the request shows. With
		// remindMeLater set, it shows again when the count is 6, 9 and so on, which are the 7th
		// and 10th launches. The what's-new block above does not return early, so both dialogs can
		// open on the same launch.
		Boolean remindMeLater = settings.getBoolean("remindMeLater", false);
        if (launchCount == 3 || (remindMeLater && (launchCount % 3 == 0))) {
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    		 
    		// set dialog message
    		alertDialogBuilder.setTitle("A humble request.");
    		alertDialogBuilder
    				.setMessage("Hope you have found this app useful.\n\n" +
    						"We have worked really hard to provide you with the best content.\n" +
    						"And we promise that we will work even harder to provide you with even better content.\n\n" +
    						"Please support us on 'Google Play'.\n\n" +
    						"Please rate this app.\n\n" +
    						"Thankyou!")
    				.setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						// Rating clears the reminder, so the request does not come back on
    						// later launches because the count is already past 3.
    						SharedPreferences.Editor editor = getSharedPreferences("RalteVelPrefsFile", 0).edit();
            				editor.putBoolean("remindMeLater", false);
        					editor.commit();
    						
    						// this method will create an intent for the app market thus
    						// giving the user a chance to rate the app!
    						Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.raltevel.smsfunbookapp"));
    			            startActivity(goToMarket);
    			            
    						dialog.dismiss();
    					}
    				  }
    				);
    		// Remind me later keeps the request coming on each launch whose earlier-launch count
    		// is a multiple of 3.
    		alertDialogBuilder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					SharedPreferences.Editor editor = getSharedPreferences("RalteVelPrefsFile", 0).edit();
    				editor.putBoolean("remindMeLater", true);
        			editor.commit();
        			
				    dialog.dismiss();
				}
			});
    		// Cancel clears the reminder with the same effect as rating: no further requests after
    		// this launch.
    		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					SharedPreferences.Editor editor = getSharedPreferences("RalteVelPrefsFile", 0).edit();
    				editor.putBoolean("remindMeLater", false);
        			editor.commit();
        			
				    dialog.dismiss();
				}
			});
 
    			// show it
    			alertDialogBuilder.show();
        }
		
		//Increment number of lanches and save.
	    SharedPreferences.Editor editor = settings.edit();
	    // Counts each run of onCreate, not each app start, so anything that re-creates this
	    // activity also advances the count. The Facebook session is set up only after all the
	    // preference writes.
	    launchCount = launchCount + 1;
		editor.putInt("launchCount", launchCount);
		editor.commit();
		
		//Set the Facebook session.
		setFacebookSession();
	}
	
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		// Only ACTION_BAR_HELP is handled here; any other id is passed to the parent, which
		// decides the return value.
		switch (item.getItemId()) {
        case ACTION_BAR_HELP: 
        	AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDashboard.this);
        	
        	//Set the message to display
        	builder.setMessage("1. In settings you can enable/disable adult content, select multiple languages, " +
        			"set default sort-by and read-content options, enable/disable app's full-screen mode and rotation, connect/disconnect to your facebook account.\n\n" +
        			"2. If you want to delete a category, long press on it. If you want your deleted categories back, just hit 'Reset Categories' in 'Settings'.\n\n" +
        			"3. If you have any feature request, bug-fix request or if you want more content in a particular category, please email us at service@textjokes.example or press 'Contact Us'.")
    		.setTitle("Help")
           	.setCancelable(true)
           	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
           		// The OK listener hides its own button instead of calling dismiss; AlertDialog's
           		// own button handling closes the dialog after the click.
           		public void onClick(DialogInterface dialog, int whichButton) {
           			//Hide the pressed button.
           			((AlertDialog) dialog).getButton(whichButton).setVisibility(View.INVISIBLE);
           		}
           	}).show();
           	
        	return true;
        default: return super.onHandleActionBarItemClick(item, position);
        }
	}
	
	@Override
	public void onBackPressed() {
	    // Replaces the default back behaviour with a custom untitled dialog from dialog_exit that
	    // offers Exit, Free Apps and Cancel.
	    final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.dialog_exit);

	    Button buttonExit = (Button) dialog.findViewById(R.id.buttonExit);
	    buttonExit.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        dialog.dismiss();
	        // The dialog is dismissed first so it is not left attached to the window of an
	        // activity that is finishing.
	        ActivityDashboard.this.finish();
	      }
	    });
	    
	    Button buttonFreeApps = (Button) dialog.findViewById(R.id.buttonFreeApps);
	    buttonFreeApps.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        // Free Apps closes the dialog and shows an AppBrain interstitial instead of exiting,
	        // so the dashboard stays open behind it.
	        dialog.dismiss();
	        
	        //Give a small option to the users for an inter-stitial ad.
	        AppBrain.getAds().showInterstitial(ActivityDashboard.this);
	      }
	    });

	    Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
	    buttonCancel.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        // Close dialog
	        dialog.dismiss();
	      }
	    });

	    dialog.show();
	 }
}
