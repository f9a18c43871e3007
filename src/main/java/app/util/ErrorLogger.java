/*
 * Sends errors to Firebase Crashlytics through one lazily created shared instance.
 */
package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ErrorLogger {
    public static ErrorLogger instance = null;

    /**
     * Returns the shared logger, creating it on first use; it holds no state of its own.
     */
    public static ErrorLogger getInstance() {
        if(instance == null) {
            instance = new ErrorLogger();
        }

        return instance;
    }

    public void logNonFatal(String tag, String message) {
        // Adds the message to the crash log, then records a non-fatal error
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(message);
        // The message reaches Crashlytics only through the log line; the recorded error carries a
        // fixed text and a stack trace starting in this method.
        crashlytics.recordException(new Throwable("Non-fatal error"));
    }

    public void logException(Exception ex) {
        // Recorded as a non-fatal report with the exception's own stack trace.
        FirebaseCrashlytics.getInstance().recordException(ex);

        ex.getMessage();
    }
}
