// Stand-in for the RevMob SDK (com.revmob), an ad service that can't be had here.
// A fullscreen ad "loads" at once and shows as a plain dialog that can be closed.
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.revmob.RevMobAdsListener;

public class RevMobFullscreen {
    private final Activity activity;
    private final RevMobAdsListener listener;

    public RevMobFullscreen(Activity activity, final RevMobAdsListener listener) {
        this.activity = activity;
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onRevMobAdReceived();
            }
        });
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Advertisement")
                .setMessage("A placeholder ad.").setPositiveButton("Close", null).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                listener.onRevMobAdDismiss();
            }
        });
        dialog.show();
        listener.onRevMobAdDisplayed();
    }
}
