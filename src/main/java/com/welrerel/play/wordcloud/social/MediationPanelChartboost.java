/*
 * Connects Chartboost's "more apps" panel to AdMob mediation as an interstitial. A request
 * registers this adapter as ActivityHome's moreAppsMediator and caches the panel through the
 * shared Chartboost from MediationHelper. showInterstitial opens the panel.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class MediationPanelChartboost implements CustomEventInterstitial {

	/**
	 * Log tag for every message from this adapter.
	 */
	final String panelTag = "Chartboost Panel";
	
    protected CustomEventInterstitialListener mListener; 
	
	private Chartboost chartboost;
	
	@Override
	public void destroy() {
		Log.i(panelTag, "destroy");
		// Only this adapter's reference is dropped; the shared instance stays in MediationHelper.
		chartboost = null;
	}

	@Override
	public void requestInterstitialAd(CustomEventInterstitialListener listener, final Activity activity, String label,
			String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
		Log.i(panelTag, "request");
		mListener = listener;
		((ActivityHome)activity).chartboostDelegate.moreAppsMediator = this;
		chartboost = MediationHelper.getChartboost(activity);
		if(!chartboost.hasCachedInterstitial()){
        	chartboost.cacheMoreApps();
        }
	
	}

	@Override
	public void showInterstitial() {
		Log.i(panelTag, "show");
		chartboost.showMoreApps();		
	}


}
