// Stand-in for the Facebook SDK 3 (com.facebook): a sign-in service that can't be had here.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (callback != null)
            Session.helperCallbacks.add(callback);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        Session.helperCallbacks.remove(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Does nothing here, where the real helper passes the result on to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
