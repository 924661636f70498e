// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that can't be had here.
// Its settings name the mediation custom events; loadAd asks them in turn until one has an ad,
// and their reports reach the AdListener as the mediation layer passes them on.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class InterstitialAd {
    /**
     * A fixed list tried in this order for every ad unit, where the real SDK gets the mediation
     * order for each unit from the AdMob servers.
     */
    public static String[] customEvents = {
            "com.welrerel.play.wordcloud.social.MediationChartboost",
            "com.welrerel.play.wordcloud.social.MediationRevMob",
            "com.welrerel.play.wordcloud.social.MediationPanelChartboost"};

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private CustomEventInterstitial loadedEvent;
    private int nextEvent;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loadedEvent = null;
        nextEvent = 0;
        requestNext();
    }

    public boolean isLoaded() {
        return loadedEvent != null;
    }

    public void show() {
        if (loadedEvent != null)
            loadedEvent.showInterstitial();
    }

    private void requestNext() {
        if (nextEvent >= customEvents.length) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            return;
        }
        final CustomEventInterstitial event;
        try {
            event = (CustomEventInterstitial) Class.forName(customEvents[nextEvent++]).newInstance();
        } catch (Exception e) {
            requestNext();
            return;
        }
        // The server parameter is always null and the label is the ad unit id, where real
        // mediation passes what the custom event was set up with.
        event.requestInterstitialAd(new CustomEventInterstitialListener() {
            @Override
            public void onReceivedAd() {
                loadedEvent = event;
                adListener.onAdLoaded();
            }

            @Override
            public void onFailedToReceiveAd() {
                event.destroy();
                requestNext();
            }

            @Override
            public void onPresentScreen() {
                adListener.onAdOpened();
            }

            @Override
            public void onDismissScreen() {
                loadedEvent = null;
                adListener.onAdClosed();
            }

            @Override
            public void onLeaveApplication() {
                adListener.onAdLeftApplication();
            }
        }, (Activity) context, adUnitId, null, new MediationAdRequest(), null);
    }
}
