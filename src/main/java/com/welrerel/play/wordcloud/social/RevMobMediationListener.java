/*
 * Passes RevMob ad events to an AdMob custom-event listener on the activity's UI thread. The
 * caller sets the public activity and listener fields before the ad is requested; onDestroy clears
 * both. isLoaded records that an ad was received.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.revmob.RevMobAdsListener;

public class RevMobMediationListener implements RevMobAdsListener {

    /**
     * Set by the caller; it receives each forwarded event.
     */
    public CustomEventInterstitialListener admobListener; 
    
    /**
     * Becomes true on receipt and is not reset in this class.
     */
    public boolean isLoaded = false;
    
    public Activity activity;
    
    /**
     * Clears both references. Received and not-received events then post nothing.
     */
    public void onDestroy() {
    	activity = null;
    	admobListener = null;
    }
 
    @Override
    public void onRevMobAdClicked() {
    	Log.i("[RevMob]", "onAdClicked");
    	
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				admobListener.onLeaveApplication();
			}
		});
    }
 
    @Override
    public void onRevMobAdDismiss() {
    	Log.i("[RevMob]", "onAdDismiss");
    	
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				admobListener.onDismissScreen();
			}
		});
    }
 
    @Override
    public void onRevMobAdDisplayed() {
    	Log.i("[RevMob]", "onAdDisplayed");
    	
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				admobListener.onPresentScreen();
			}
		});
    }
 
    @Override
    public void onRevMobAdNotReceived(String message) {
    	Log.i("[RevMob]", "onAdNotReceived");
    	// Taken now: onDestroy may clear the field before the post runs.
    	final CustomEventInterstitialListener admobListener = this.admobListener;
    	if (admobListener != null) {
	    	activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					admobListener.onFailedToReceiveAd();
				}
			});
    	}
    }
 
    @Override
    public void onRevMobAdReceived() {
    	Log.i("[RevMob]", "onAdReceived");
    	isLoaded = true;
    	final CustomEventInterstitialListener admobListener = this.admobListener;
    	if (admobListener != null) {
    		activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					admobListener.onReceivedAd();
				}
			});
    	}
    }
}
