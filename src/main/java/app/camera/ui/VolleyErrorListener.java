/*
 * Volley error listener that only reports each failed request to the shared ErrorLogger instance,
 * with no retry and no other change to app state.
 */
package app.camera.ui;

import app.util.ErrorLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import gov.ny.thruway.nysta.MainActivity.VersionCheckTask;

public class VolleyErrorListener implements Response.ErrorListener {
    public VolleyErrorListener(VersionCheckTask task) {

    }

    // Error response received.
    @Override
    public void onErrorResponse(VolleyError error) {
        ErrorLogger.getInstance().logException(error);
    }
}
