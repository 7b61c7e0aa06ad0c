// Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry here serves:
// logs each event and keeps the recent ones in memory; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_EVENTS = 50;
    /** The most recent events, oldest first, as (name, params). */
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + " " + params);
        synchronized (events) {
            events.add(new Pair<>(name, params));
            if (events.size() > MAX_EVENTS) {
                events.remove(0);
            }
        }
    }
}
