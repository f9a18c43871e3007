/*
 * Shows one interchange record in the map info panel. onCreateView inflates the layout and, during
 * activity re-creation, rebuilds the record from the saved bundle. Only when a record is present
 * does it register a one-shot layout listener that passes the panel height to onHeightKnown, make
 * the panel swallow clicks, and fill the title, location and description. The caller sets the
 * record in the interchange field before the view is built. onSaveInstanceState writes the same
 * six keys that onCreateView reads back, so renaming a key in one place means renaming it in the
 * other.
 */
package app.map.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.sync.records.InterchangeRecord;

import gov.ny.thruway.nysta.R;

public class MapInfoInterchangeFragment extends BaseMapInfoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate content contained in panel designed for this content.
        final View view = inflater.inflate(R.layout.map_info_interchange, container, false);

        // If we are in middle of activity re-creation, restore the interchange.
        final Bundle savedState = savedInstanceState;
        // A saved bundle replaces whatever record was in the field; any key absent from the bundle
        // comes back as a null string.
        if (savedState != null) {
            final String tollType = savedState.getString("tolltype");
            final String tollId = savedState.getString("tollid");
            final String exitId = savedState.getString("exitid");
            final String road = savedState.getString("road");
            final String miles = savedState.getString("milepost");
            final String desc = savedState.getString("desc");
            interchange = new InterchangeRecord(tollType, tollId, exitId, road, miles, desc);
        }

        // Report the height of the panel to the host once it is laid out.
        final ViewGroup panel = view.findViewById(R.id.container);
        if (interchange != null) {
            // The height is only final after a layout pass, so it is read in this callback rather
            // than right after inflation.
            panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so later layout passes do not report the
                    // height again.
                    panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onHeightKnown(panel.getHeight());
                }
            });
        }

        // Empty listener makes the panel consume clicks.
        if (interchange != null) {
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // Populate display
        if (interchange != null) {
            final TextView title = view.findViewById(R.id.title);
            final TextView location = view.findViewById(R.id.location);
            final TextView desc = view.findViewById(R.id.desc);

            // The match ignores case, so "toll barrier" and "Toll Barrier" both take this branch;
            // every other type, including an empty one, is shown as an exit. A toll barrier uses
            // its description as the title and hides the separate description line.
            if (interchange.tollType.toUpperCase().equals("TOLL BARRIER") ) {
                // Toll barrier
                title.setText(interchange.desc);
                desc.setVisibility(View.GONE);
                title.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toll_barrier_blue));
            } else {
                // Exit interchange
                title.setText(getString(R.string.exit_number, interchange.exitId));
                title.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.exit_green));
                desc.setVisibility(View.VISIBLE);
            }
            // The location and description texts are set in both cases; for a toll barrier the
            // description is filled in but stays hidden.
            location.setText(getString(R.string.interchange_location, interchange.road, interchange.milepost));
            desc.setText(interchange.desc);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // With no record, nothing is written to the bundle for this fragment.
        if (interchange == null) return;
        savedInstanceState.putString("tolltype", interchange.tollType);
        savedInstanceState.putString("tollid", interchange.tollId);
        savedInstanceState.putString("exitid", interchange.exitId);
        savedInstanceState.putString("road", interchange.road);
        savedInstanceState.putString("milepost", interchange.milepost);
        savedInstanceState.putString("desc", interchange.desc);
    }

    /**
     * Set by the caller before the view is created; while it is null the panel stays empty and its
     * height is never reported.
     */
    public InterchangeRecord interchange;
}
