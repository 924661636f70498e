// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which can't be had here.
// It keeps the hits that it is sent, each with the fields set before it.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private final Map<String, String> fields = new HashMap<String, String>();

    public static EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(fields);
        kept.putAll(hit);
        hits.add(kept);
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
