package app.map.info;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import gov.ny.thruway.nysta.ThruwayMapActivity;

/**
 * Base for map panels. The content height and the host activity's creation can happen in either
 * order, and the height reaches the activity once both have happened.
 */
public class BaseMapInfoFragment extends Fragment {

    /**
     * Callback from derived class notifying that height of content is committed.
     */
    public void onHeightKnown(int heightPx) {
        // Kept so onActivityCreated can forward a height that arrived before the activity was
        // created.
        heightReady = true;
        viewHeight = heightPx;
        if (activityCreated) {
            // Let the map activity account for the panel height
            ThruwayMapActivity activity = (ThruwayMapActivity) host;
            activity.mapInfoHeight = viewHeight;
            activity.mapInfoHeightSet = true;
            activity.applyMapInfoHeight();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ThruwayMapActivity)
            host = (ThruwayMapActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        // Covers the case where the height was reported first and the forward in onHeightKnown was
        // skipped.
        if (getActivity() instanceof ThruwayMapActivity && heightReady) {
            // Let the map activity account for the panel height
            ThruwayMapActivity activity = (ThruwayMapActivity) host;
            activity.mapInfoHeight = viewHeight;
            activity.mapInfoHeightSet = true;
            activity.applyMapInfoHeight();
        }
    }

    public MapHost host;
    public int viewHeight;
    public boolean heightReady;
    public boolean activityCreated;
}
