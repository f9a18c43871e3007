/*
 * Handles a failed token request by logging the error twice (once as a non-fatal error and once
 * through the activity's submit-error log) and then showing the submit failure to the user.
 */
package app.camera.ui;

import app.util.ErrorLogger;
import app.util.Marker;

import gov.ny.thruway.nysta.ReportIssueActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Objects;

public class TokenFailureCallback implements Response.ErrorListener {
    public final Marker owner;

    /**
     * The activity argument is not stored; the activity is reached later through the owner.
     */
    public TokenFailureCallback(final ReportIssueActivity activity, final Marker owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // A null message becomes the text "null" after concatenation below.
        String msg = error.getMessage();
        final ReportIssueActivity.TokenRequestOwner owner = (ReportIssueActivity.TokenRequestOwner) this.owner;
        // The owner must be a TokenRequestOwner. A mismatch throws before anything is logged or shown.
        Objects.requireNonNull(owner);
        msg = "Error getting token: " + msg;
        // Logged under the tag ReportIssueActivity with the prefixed message.
        ErrorLogger.getInstance().logNonFatal("ReportIssueActivity", msg);
        ReportIssueActivity.logSubmitError(owner.activity, msg);
        ReportIssueActivity.showSubmitFailure(owner.activity);
    }
}
