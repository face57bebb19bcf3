/*
 * Contact screen where the user must solve a text captcha before a feedback email is composed. A
 * correct answer builds an ACTION_SENDTO mailto intent. Its subject carries the app's versionName,
 * and its body ends with the Android release, SDK level, device and manufacturer. The chooser is
 * then shown and the screen finishes. A wrong answer shows a dialog that offers a new captcha or
 * cancel. refreshCaptcha replaces the shared captcha field that the button handler checks against.
 */
package com.raltevel.smsfunbookapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rogerlemmonapps.captcha.Captcha;
import com.rogerlemmonapps.captcha.TextCaptcha;

public class ActivityContactUs extends UtilityWrapper {

	/**
	 * Current challenge; it is null until refreshCaptcha runs in onCreate, and the verify button
	 * does nothing while it is null.
	 */
	Captcha captcha = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full screen must be requested before setActionBarContentView adds the layout, because
		// Android rejects window features after content is set.
		SharedPreferences settings = getSharedPreferences(
				"RalteVelPrefsFile", 0);
		if (settings.getBoolean("displayFullScreen", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_contact_us);
		setTitle(R.string.contact_us_title);
		
		// Must come after setActionBarContentView, because refreshCaptcha looks up the image view
		// in that layout.
		refreshCaptcha();
		Button verify_btn = (Button) findViewById(R.id.buttonVerifyCaptcha);
		verify_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//contact us button was clicked
				if(captcha != null) {
					EditText editText = (EditText)findViewById(R.id.editTextVerifyCaptcha);
					String userCaptcha = editText.getText().toString();
					// The typed text must equal the generated answer exactly, case included.
					if(userCaptcha.equals(captcha.answer)) {
						// Stays "?" when the package lookup throws, so the subject still shows a
						// version field.
						String mVersionNumber = "?";
					    try {
					      String pkg = getPackageName();
					      mVersionNumber = getPackageManager().getPackageInfo(pkg, 0).versionName;
					    } catch (PackageManager.NameNotFoundException e) {
					    }
					    
				        
				        StringBuffer buf = new StringBuffer();
				        buf.append("Android Version: " + Build.VERSION.RELEASE);
				        buf.append("\nSDK Version: " + Build.VERSION.SDK_INT);
				        buf.append("\nDevice Name: " + Build.DEVICE);
				        buf.append("\nManufacturer: " + Build.MANUFACTURER);
				        
				        Intent i = new Intent(Intent.ACTION_SENDTO);
					    i.setType("text/plain");
				        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for SMS Funbook App v" + mVersionNumber); 
				        i.putExtra(
				                android.content.Intent.EXTRA_TEXT, 
				                "\n\n\n\n----------\n" + buf );  
				        i.setData(Uri.parse("mailto:service@app.example"));
				        // finish runs only when the chooser starts; if ActivityNotFoundException
				        // is thrown, a toast is shown and the screen stays open.
				        try {
				            startActivity(Intent.createChooser(i, "Send mail..."));
				            finish();
				        } catch (ActivityNotFoundException ex) {
				        	showToast("There are no email clients installed.");
				        }
					} else {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityContactUs.this);
						builder.setTitle("Error");
						builder.setMessage("Captcha text don't match.")
							   .setCancelable(false)
							   .setPositiveButton("Refresh Captcha", new DialogInterface.OnClickListener() {
								   @Override
								   public void onClick(DialogInterface dialog, int id) {
									   dialog.cancel();
									   // Makes a new challenge, so the old answer no longer
									   // matches.
									   refreshCaptcha();
								   }
							   })
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								   @Override
								   public void onClick(DialogInterface dialog, int id) {
									   dialog.cancel();
								   }
							   });
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		});
	}
	
	private void refreshCaptcha() {
		ImageView im = (ImageView) findViewById(R.id.imageViewCaptcha);
		// The bitmap width follows the image view's layout width, and the challenge mixes numbers
		// and letters.
		captcha = new TextCaptcha(im.getLayoutParams().width, 100, 5, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS);
		im.setImageBitmap(captcha.image);
	}

}
