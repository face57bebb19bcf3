/*
 * Base activity that loads an interstitial ad 20 seconds after creation and shows it on back
 * press, at most once every 90 seconds. The last-shown time is static, so the limit is shared by
 * every activity that extends this class. onDestroy cancels a load that is still pending.
 */
package com.raltevel.smsfunbookapp;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialShowingActivity extends UtilityWrapper{
	private static long interstitialAdShownAtTime = 0;
	private InterstitialAd interstitial = null;
	private Handler delayhandler = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadInterstitialAd();
	}
	
	@Override
	protected void onDestroy() {
		delayhandler.removeCallbacks(loadInterstitialAdTask);
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
        displayInterstitialAd();
        super.onBackPressed();
    }
	
	private Runnable loadInterstitialAdTask = new Runnable(){
		@Override
		public void run() {
			interstitial = new InterstitialAd(InterstitialShowingActivity.this);
	        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	        AdRequest adRequest = new AdRequest.Builder().build();
	        interstitial.loadAd(adRequest);
		}
    };
	
	private void loadInterstitialAd()
    {
    	delayhandler = new Handler();
    	// The load runs later on this handler's thread. Until it has run and the ad has finished
    	// loading, back presses show nothing.
    	delayhandler.postDelayed(loadInterstitialAdTask, 20000);
    }
	
	private void displayInterstitialAd()
	{
		if(interstitial != null && interstitial.isLoaded())
        {
            // The starting time of 0 lets the first loaded ad show at once. The timestamp changes
            // only when the posted runnable actually shows an ad.
            if(System.currentTimeMillis() - interstitialAdShownAtTime > 90000){
            	final Handler handler = new Handler();
            	handler.post(new Runnable(){
	        		@Override
	        		public void run()
	        		{
	        			interstitialAdShownAtTime = System.currentTimeMillis();
	        			interstitial.show();
	        		}
	        	});
            }
        }
	}
}
