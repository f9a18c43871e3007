// Stand-in for Firebase Crashlytics' FirebaseCrashlytics: crash reports to a vendor's service can't be sent here, so
// log lines and recorded exceptions are written to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Crashlytics keeps these lines for the next crash report; here they only reach logcat.
     */
    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        Log.w(TAG, "non-fatal exception", throwable);
    }
}
