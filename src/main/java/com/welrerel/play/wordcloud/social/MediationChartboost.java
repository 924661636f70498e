/*
 * Connects Chartboost interstitials at the "Post Game" location to AdMob mediation. A request
 * stores the mediation listener, registers this adapter as the interstitialMediator of
 * ActivityHome's chartboostDelegate, and gets the shared Chartboost from MediationHelper. It
 * caches an interstitial only when none is cached; showInterstitial then displays that location.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class MediationChartboost implements CustomEventInterstitial {

    protected CustomEventInterstitialListener mListener; 
    
    private Chartboost chartboost;
    
    @Override
    public void destroy() {
		Log.i("Chartboost", "onDestroy");
    }
    
    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener listener, final Activity activity, String label, String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        Log.i("Chartboost","Reqeusting"); 
        mListener = listener;
        ((ActivityHome)activity).chartboostDelegate.interstitialMediator = this;
        chartboost = MediationHelper.getChartboost(activity);
        if(!chartboost.hasCachedInterstitial()){
        	chartboost.cacheInterstitial("Post Game");
        }
    }
 
    @Override
    public void showInterstitial(){
    	chartboost.showInterstitial("Post Game");
    }
}
