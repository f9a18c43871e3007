package app.camera.ui;

import app.util.ErrorLogger;

import gov.ny.thruway.nysta.MainActivity.VersionCheckTask;

public class VolleyErrorListener implements c.a.b.q.a_2 {
    public VolleyErrorListener(VersionCheckTask task) {

    }

    // Error response received.
    @Override
    public void b(c.a.b.u error) {
        // Errors are only logged. Nothing is retried or shown.
        ErrorLogger.getInstance().logException(error);
    }
}
