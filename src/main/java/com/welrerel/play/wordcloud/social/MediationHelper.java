/*
 * Keeps one shared Chartboost and one shared RevMob for the mediation adapters. Each is created on
 * first request with the activity passed in. close drops both so the next request creates them
 * again. The lifecycle forwarders do nothing until Chartboost has been created.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.revmob.RevMob;

public class MediationHelper {

	private static Chartboost chartboost;
	private static RevMob revMob;
	
	public static void close(){
		revMob = null;
		chartboost = null;
	}
	
	public static Chartboost getChartboost(Activity instance){
		
		if(chartboost == null){
			chartboost = Chartboost.sharedChartboost();
			// Runs only when the instance is first created; later calls return it with no new
			// setup.
			chartboost.onCreate(instance, "YOUR_CHARTBOOST_APP_ID",  "YOUR_CHARTBOOST_APP_SIGNATURE", null);
		}
		
		return chartboost;		
	}
	
	public static RevMob getRevMob(Activity instance){
		
		if(revMob == null){
			revMob = RevMob.start(instance);
		}
		
		return revMob;
		
		
		
	}
	public static void getFullScreenAd(CustomEventInterstitialListener listener){
		
		
		
		
	}
	
	public static void onDestroy(Activity activity){
		if(chartboost != null){
			chartboost.onDestroy(activity);
		}
	}
	
	/**
	 * Forwards the activity start and also begins a Chartboost session.
	 */
	public static void onStart(Activity activity){
		if(chartboost != null){
			chartboost.onStart(activity);
			chartboost.startSession();
		}
	}
	
	public static void onStop(Activity activity){
		if(chartboost != null){
			chartboost.onStop(activity);
		}
	}
	
}
