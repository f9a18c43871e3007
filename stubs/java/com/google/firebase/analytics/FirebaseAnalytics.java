// Stand-in for Firebase Analytics' FirebaseAnalytics: telemetry to a vendor's service can't be sent here, so each
// event is written to the Android log and nothing else is kept.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * The context is unused here; Firebase's getInstance uses it to set up the app's analytics.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + (params == null ? "" : " " + params));
    }

    public static class Event {
        public static final String SEARCH = "search";
    }

    public static class Param {
        public static final String SEARCH_TERM = "search_term";
    }
}
