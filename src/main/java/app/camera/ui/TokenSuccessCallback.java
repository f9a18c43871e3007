/*
 * Handles a successful token response by reading an access token out of the JSON body and using it
 * to submit the request. Any error while parsing or submitting is logged and the submit failure is
 * shown.
 */
package app.camera.ui;

import app.util.ErrorLogger;
import app.util.Marker;

import gov.ny.thruway.nysta.ReportIssueActivity;

import java.util.Objects;

import com.android.volley.Response;

import org.json.JSONObject;

public class TokenSuccessCallback implements Response.Listener<String> {
    public final Marker owner;

    public TokenSuccessCallback(final ReportIssueActivity activity, final Marker owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(final String response) {
        // The owner must be a TokenRequestOwner. The cast runs before the try, so a mismatch throws
        // instead of reporting a failure.
        final ReportIssueActivity.TokenRequestOwner owner = (ReportIssueActivity.TokenRequestOwner) this.owner;
        Objects.requireNonNull(owner);
        try {
            // Throws if the body is not a JSON object, and getString below throws if access_token
            // is missing. Both land in the catch.
            final JSONObject obj = new JSONObject(response);
            final String accessToken = obj.getString("access_token");
            // Exceptions thrown by submitRequest itself are caught and reported the same way as a
            // bad response.
            owner.activity.submitRequest(accessToken);
        } catch (final Exception e) {
            // The exception is logged twice, globally and through the activity, before the user
            // sees the failure.
            ErrorLogger.getInstance().logException(e);
            ReportIssueActivity.logSubmitException(owner.activity, e);
            ReportIssueActivity.showSubmitFailure(owner.activity);
        }
    }
}
