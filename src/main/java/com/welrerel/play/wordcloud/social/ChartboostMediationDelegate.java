/*
 * Forwards Chartboost interstitial and More Apps callbacks to two mediation adapters, calling
 * methods on each adapter's mListener. The mediation layer sees load, show, click and dismiss
 * events through these calls. Every should- hook returns true, so no request or display is blocked
 * here. The mediator fields must be set before the matching ads load, because only the
 * interstitial fail and cache callbacks check for null.
 */
package com.welrerel.play.wordcloud.social;

import android.util.Log;

import com.chartboost.sdk.ChartboostDefaultDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostMediationDelegate extends ChartboostDefaultDelegate {

	@SuppressWarnings("unused")
	final String logTag = "CHARTBOOST";
	/**
	 * Set to true on clicks and also on an interstitial close or dismiss. This class never resets
	 * it.
	 */
	public boolean clicked = false;
	public MediationChartboost interstitialMediator;
	public MediationPanelChartboost moreAppsMediator;
	
	
    @Override
    public boolean shouldRequestInterstitialsInFirstSession() {
        return true;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
        return true;
    }

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        return true;
    }

    @Override
    public void didFailToLoadInterstitial(String location,
			CBError.CBImpressionError error) {
    	
    	if (interstitialMediator != null) {
    		interstitialMediator.mListener.onFailedToReceiveAd();
    		Log.i("CHARTBOOST", "Interstital failed to load");
    	}
	}

	@Override
    public void didCacheInterstitial(String location) {
    	Log.i("CHARTBOOST","Ad Received");
    	if (interstitialMediator != null) {
            interstitialMediator.mListener.onReceivedAd();
    	}
    }

    @Override
    public void didDismissInterstitial(String location) {
    	clicked = true;
    	// Both the dismiss and the close callbacks forward onDismissScreen. If the SDK calls both
    	// for one ad, the listener hears it twice.
    	interstitialMediator.mListener.onDismissScreen();
    	Log.i("CHARTBOOST", "Interstital dismissed");
    }

    @Override
    public void didCloseInterstitial(String location) {
    	super.didCloseInterstitial(location);
    	
    	Log.i("CHARTBOOST", "onClose Interstitial");
    	clicked = true;
    	interstitialMediator.mListener.onDismissScreen();
    }

    @Override
    public void didClickInterstitial(String location) {
    	
    	Log.i("CHARTBOOST", "didClick Interstitial");
    	clicked = true;
    	// A click is reported as leaving the application, and the same holds for More Apps clicks.
    	interstitialMediator.mListener.onLeaveApplication();
    }

    @Override
    public void didShowInterstitial(String location) {
    	
    	Log.i("CHARTBOOST", "onShow Interstitial");
    	interstitialMediator.mListener.onPresentScreen();
    }

    // More Apps

    @Override
    public boolean shouldDisplayLoadingViewForMoreApps() {
        return true;
    }

    @Override
    public boolean shouldRequestMoreApps() {
        return true;
    }

    @Override
    public boolean shouldDisplayMoreApps() {
        return true;
    }

    @Override
    public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
        
    	moreAppsMediator.mListener.onFailedToReceiveAd();
    }

    @Override
    public void didCacheMoreApps() {
    	
    	moreAppsMediator.mListener.onReceivedAd();
    }

    @Override
    public void didDismissMoreApps() {
    	Log.i("CHARTBOOST", "More apps dismissed");
    	moreAppsMediator.mListener.onDismissScreen();
    }

    @Override
    public void didCloseMoreApps() {
    	Log.i("CHARTBOOST", "More appds closed");
    	moreAppsMediator.mListener.onDismissScreen();
    }

    @Override
    public void didClickMoreApps() {
    	clicked = true;
    	moreAppsMediator.mListener.onLeaveApplication();
    }

    @Override
    public void didShowMoreApps() {
    	
    	moreAppsMediator.mListener.onPresentScreen();
    }
}
