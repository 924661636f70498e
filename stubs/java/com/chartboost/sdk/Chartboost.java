// Stand-in for the Chartboost SDK (com.chartboost.sdk), an ad service that can't be had here.
// It "caches" a placeholder ad at once and shows it as a plain dialog that can be closed,
// telling the delegate as the SDK would.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
    public class CBPreferences {
        public void setDelegate(ChartboostDelegate delegate) {
            Chartboost.this.delegate = delegate;
        }
    }

    private static Chartboost shared;
    private ChartboostDelegate delegate = new ChartboostDefaultDelegate();
    private Activity activity;
    private boolean interstitialCached, moreAppsCached;
    private AlertDialog showing;

    public static Chartboost sharedChartboost() {
        if (shared == null)
            shared = new Chartboost();
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        if (delegate != null)
            this.delegate = delegate;
    }

    public CBPreferences getPreferences() {
        return new CBPreferences();
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing in this stub, while the SDK's startSession reports the app's session to the
     * Chartboost service.
     */
    public void startSession() {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        if (this.activity == activity)
            this.activity = null;
    }

    public boolean onBackPressed() {
        if (showing == null)
            return false;
        showing.cancel();
        return true;
    }

    public boolean hasCachedInterstitial() {
        return interstitialCached;
    }

    public void cacheInterstitial(final String location) {
        post(new Runnable() {
            public void run() {
                if (!delegate.shouldRequestInterstitial(location)) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                    return;
                }
                interstitialCached = true;
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public void showInterstitial(final String location) {
        if (!interstitialCached || !delegate.shouldDisplayInterstitial(location))
            return;
        interstitialCached = false;
        show("Advertisement", new Runnable() {
            public void run() {
                delegate.didCloseInterstitial(location);
            }
        });
        delegate.didShowInterstitial(location);
    }

    public void cacheMoreApps() {
        post(new Runnable() {
            public void run() {
                if (!delegate.shouldRequestMoreApps()) {
                    delegate.didFailToLoadMoreApps(CBError.CBImpressionError.NO_AD_FOUND);
                    return;
                }
                moreAppsCached = true;
                delegate.didCacheMoreApps();
            }
        });
    }

    public void showMoreApps() {
        if (!moreAppsCached || !delegate.shouldDisplayMoreApps())
            return;
        moreAppsCached = false;
        show("More apps", new Runnable() {
            public void run() {
                delegate.didCloseMoreApps();
            }
        });
        delegate.didShowMoreApps();
    }

    private void show(String title, final Runnable onClose) {
        showing = new AlertDialog.Builder(activity).setTitle(title).setMessage("A placeholder ad.")
                .setPositiveButton("Close", null).create();
        showing.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                showing = null;
                onClose.run();
            }
        });
        showing.show();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
