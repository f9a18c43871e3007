package app.camera.ui;

import app.util.ErrorLogger;

import gov.ny.thruway.nysta.MainActivity;
import gov.ny.thruway.nysta.MainActivity.VersionCheckTask;

import com.android.volley.Response;

import org.json.JSONObject;

public class VersionCheckListener implements Response.Listener {
    public final VersionCheckTask parent;

    public VersionCheckListener(VersionCheckTask parent) {
        this.parent = parent;
    }

    // Response received.
    @Override
    public void onResponse(Object o) {
        JSONObject json = (JSONObject) o;
        try {
            JSONObject object = json.getJSONObject("Android");
            String version = object.getString("version");
            int priority = object.getInt("priority");
            String minVerRequired = object.getString("minimumversionrequired");
            // updateMode changes only when the remote version equals remoteVersionCode. For
            // example, a minimum of 12 with installedVersionCode 10 forces mode 2, whatever the
            // priority.
            if (Integer.parseInt(version) == MainActivity.remoteVersionCode) {
                if (Integer.parseInt(minVerRequired) > MainActivity.installedVersionCode) {
                    //local version is older than the min version required for update. Force update.
                    MainActivity.updateMode = 2;
                } else {
                    MainActivity.updateMode = priority;
                }
            }

            MainActivity.requestUpdateIfAvailable(parent.mainActivity, parent.mainActivity.updateManager, parent.updateInfo);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }
}
