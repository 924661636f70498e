/*
 * Thin wrapper over the app's default SharedPreferences that reads and writes single int, String
 * and boolean values by key. Each write is committed on its own.
 */
package com.welrerel.play.wordcloud.social;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private SharedPreferences prefs;

    public PreferenceStore(Context uiCtx) {
        // Only an Application context passes. An Activity or any other Context throws
        // RuntimeException.
        if (!(uiCtx instanceof Application)) {
            throw new RuntimeException("Application context not provided.");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(uiCtx);
    }

    protected int getInt(String key) {
        // Missing keys read as 0 here, null in getString and false in getBoolean.
        return prefs.getInt(key, 0);
    }

    protected void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously before returning. Each put is a separate edit and commit, so
        // two puts in a row are not applied as one unit.
        editor.commit();
    }

    protected void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    protected void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    protected String getString(String key) {
        return prefs.getString(key, null);
    }

    protected boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
}
