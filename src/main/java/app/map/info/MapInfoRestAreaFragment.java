/*
 * Shows a rest area's name and its direction and milepost in the map info panel. onCreateView
 * inflates the layout and rebuilds the record from the saved bundle during re-creation. When a
 * record is present, it reports the laid-out panel height through onHeightKnown, makes the panel
 * consume clicks and fills both text fields. onSaveInstanceState stores the four strings under the
 * keys that onCreateView reads back.
 */
package app.map.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.sync.records.RestAreaRecord;

import gov.ny.thruway.nysta.R;

public class MapInfoRestAreaFragment extends BaseMapInfoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate content contained in panel designed for this content.
        final View view = inflater.inflate(R.layout.map_info_rest_area, container, false);

        // If we are in middle of activity re-creation, restore the rest area.
        final Bundle savedState = savedInstanceState;
        // A saved bundle overrides any record already set; absent keys come back as null strings.
        if (savedState != null) {
            final String id = savedState.getString("id");
            final String name = savedState.getString("name");
            final String direction = savedState.getString("direction");
            final String mp = savedState.getString("milepost");
            restArea = new RestAreaRecord(id, name, direction, mp);
        }

        // Report the height of the panel to the host once it is laid out.
        final ViewGroup panel = view.findViewById(R.id.container);
        if (restArea != null) {
            // Waiting for the layout callback makes sure the reported height is the measured one.
            panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed at once, so the height is reported only one time per
                    // created view.
                    panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onHeightKnown(panel.getHeight());
                }
            });
        }

        // Empty listener makes the panel consume clicks.
        if (restArea != null) {
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // Populate display
        if (restArea != null) {
            final TextView title = view.findViewById(R.id.title);
            final TextView location = view.findViewById(R.id.location);
            title.setText(restArea.name);
            // Direction and milepost are both formatted into a single location string resource.
            location.setText(getString(R.string.rest_area_location, restArea.direction, restArea.milepost));
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys "id", "name", "direction" and "milepost" must stay in step with the reads in
        // onCreateView.
        savedInstanceState.putString("id", restArea.id);
        savedInstanceState.putString("name", restArea.name);
        savedInstanceState.putString("direction", restArea.direction);
        savedInstanceState.putString("milepost", restArea.milepost);
    }

    /**
     * Set by the caller before the view is built; while it is null the panel stays empty and
     * unmeasured.
     */
    public RestAreaRecord restArea;
}
