/*
 * Click handler that opens a fixed URL in another app, using an intent built by
 * AppUtils.buildOpenUrlIntent and started from the activity.
 */
package app.camera.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;

import app.util.AppUtils;

import gov.ny.thruway.nysta.MainActivity;

public class UrlClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public UrlClickListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // If the URL fails URLUtil.isValidUrl, the click does nothing.
        if (URLUtil.isValidUrl(this.url)) {
            Intent browserIntent = AppUtils.buildOpenUrlIntent(this.url, activity);
            activity.startActivity(browserIntent);
        }
    }
}
