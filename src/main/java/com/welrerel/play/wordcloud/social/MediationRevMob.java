/*
 * Connects RevMob fullscreen ads to AdMob mediation. A request stores the mediation listener and
 * activity, then reports an ad at once if one is already received, or asks RevMob for a new
 * fullscreen ad with this object as its listener. RevMob callbacks are passed on to the mediation
 * listener on the activity's UI thread.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Activity;
import android.util.Log;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.revmob.RevMob;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.revmob.RevMobAdsListener;

/**
 * listener and revMobAd are static, so every instance shares them and the latest request's
 * listener gets all callbacks. Each callback takes the listener as it is when posted, since
 * destroy or a dismissal may clear the field before the post runs.
 */
public class MediationRevMob implements CustomEventInterstitial, RevMobAdsListener {

    static CustomEventInterstitialListener listener;  
    
    static RevMobFullscreen revMobAd;
    
    /**
     * Set when an ad arrives and cleared when one is shown, so a request between the two reports
     * the ad without fetching again.
     */
    public static boolean hasAd = false;
    
    Activity activity;
    
    @Override
    public void destroy() {
		listener = null;
    }
        
	@Override
	public void onRevMobAdClicked() {
		Log.i("[RevMob]", "onAdClicked");
		final CustomEventInterstitialListener listener = MediationRevMob.listener;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listener.onLeaveApplication();
				listener.onDismissScreen();
				
			}
		});
	}
 
	@Override
	public void onRevMobAdDismiss() {
		Log.i("[RevMob]", "onAdDismiss");
		final CustomEventInterstitialListener listener = MediationRevMob.listener;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listener.onDismissScreen();
				
			}
		});
		
		// Cleared after posting, so the next request fetches a new ad.
		revMobAd = null;
		MediationRevMob.listener = null;
	}
 
	@Override
	public void onRevMobAdDisplayed() {
		Log.i("[RevMob]", "onAdDisplayed");
		final CustomEventInterstitialListener listener = MediationRevMob.listener;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listener.onPresentScreen();
				
			}
		});
	}
 
	@Override
	public void onRevMobAdNotReceived(String message) {
		Log.i("[RevMob]", "onAdNotReceived");
		revMobAd = null;
		final CustomEventInterstitialListener listener = MediationRevMob.listener;
		if (listener != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onFailedToReceiveAd();
					
				}
			});
		}
	}
 
	@Override
	public void onRevMobAdReceived() {
		Log.i("[RevMob]", "onAdReceived");
		// Set even when no listener is waiting, so a later request reports the ad at once.
		hasAd = true;
		final CustomEventInterstitialListener listener = MediationRevMob.listener;
		if (listener != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onReceivedAd();
					
				}
			});
		}
	}
 
    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener listener, final Activity activity, String label, String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        MediationRevMob.listener = listener;
        this.activity = activity;

        RevMob revMob = MediationHelper.getRevMob(activity);
        Log.e("Has ad", "" + hasAd);
        // A request made while an ad is held reports it without creating a new fullscreen ad.
        if(hasAd){
        	listener.onReceivedAd();
        } else {
        	revMobAd = revMob.createFullscreen(activity, this);
        }        
        
    }
   
    @Override
    public void showInterstitial() {
    	revMobAd.show();    
    	// The next request fetches a new ad, because this one has been used.
    	hasAd = false;
    }
}
