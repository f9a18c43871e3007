/*
 * Shows a service plaza in the map info panel and opens its detail screen when the panel is
 * tapped. onCreateView inflates the layout, rebuilds the plaza from the saved bundle during
 * re-creation, and, only when a plaza is set, reports the laid-out panel height through
 * onHeightKnown, wires the click, and fills the name, direction and two comma-joined lists. The
 * plaza field is set by the caller before the view is built. onSaveInstanceState writes the same
 * five keys, including two parcelable lists, that onCreateView reads back.
 */
package app.map.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.model.service.FuelEntity;
import app.model.service.RestaurantEntity;
import app.sync.records.PlazaRecord;

import gov.ny.thruway.nysta.PlazaDetailActivity;
import gov.ny.thruway.nysta.R;

import java.util.ArrayList;

public class MapInfoPlazaFragment extends BaseMapInfoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate content contained in panel designed for this content.
        final View view = inflater.inflate(R.layout.map_info_plaza, container, false);

        // If we are in middle of activity re-creation, restore the plaza.
        final Bundle savedState = savedInstanceState;
        if (savedState != null) {
            final String id = savedState.getString("plazaid");
            final String name = savedState.getString("plazaname");
            final String direction = savedState.getString("direction");
            // The restaurant and fuel lists come back as parcelable array lists, so their entity
            // types must be parcelable for the restore to succeed.
            final ArrayList<RestaurantEntity> restaurants = savedState.getParcelableArrayList("restaurants");
            final ArrayList<FuelEntity> fuel = savedState.getParcelableArrayList("fuel");
            plaza = new PlazaRecord(id, name, direction, restaurants, fuel);
        }

        // Report the height of the panel to the host once it is laid out.
        final ViewGroup panel = view.findViewById(R.id.container);
        if (plaza != null) {
            // The height is read only after layout, when getHeight holds the measured value.
            panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener at once keeps the height from being reported again on
                    // later layouts.
                    panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onHeightKnown(panel.getHeight());
                }
            });
        }

        // Clicking the panel opens the plaza details.
        if (plaza != null) {
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read when the click happens, so the plaza held in the field at
                    // that moment is the one that opens.
                    final String plazaId = plaza.plazaId;

                    // Open plaza details
                    final Intent intent = new Intent(getContext(), PlazaDetailActivity.class);
                    // The detail activity receives the plaza id under the extra key "plazaId".
                    intent.putExtra("plazaId", plazaId);
                    startActivity(intent);
                }
            });
        }

        // Populate display
        if (plaza != null) {
            final TextView title = view.findViewById(R.id.title);
            final TextView location = view.findViewById(R.id.location);
            final TextView restaurants = view.findViewById(R.id.restaurants);
            final TextView fuel = view.findViewById(R.id.fuel);

            title.setText(getContext().getString(R.string.service_area_name, plaza.plazaName));
            location.setText(plaza.direction);

            // Names are joined with ", " and the separator is added only once the builder holds
            // text; for restaurants A, B and C the result is "A, B, C", and an empty list leaves
            // the text empty.
            final StringBuilder restaurantNames = new StringBuilder();
            for (final RestaurantEntity one : plaza.restaurants) {
                final String restaurantName = one.name;
                if (restaurantNames.length() > 0) restaurantNames.append(", ");
                restaurantNames.append(restaurantName);
            }
            restaurants.setText(restaurantNames.toString());

            // The fuel names are joined the same way as the restaurant names.
            final StringBuilder fuelNames = new StringBuilder();
            for (final FuelEntity one : plaza.fuel) {
                final String fuelName = one.name;
                if (fuelNames.length() > 0) fuelNames.append(", ");
                fuelNames.append(fuelName);
            }
            fuel.setText(fuelNames.toString());
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys and the list types must match what onCreateView reads on restore.
        savedInstanceState.putString("plazaid", plaza.plazaId);
        savedInstanceState.putString("plazaname", plaza.plazaName);
        savedInstanceState.putString("direction", plaza.direction);
        savedInstanceState.putParcelableArrayList("restaurants", plaza.restaurants);
        savedInstanceState.putParcelableArrayList("fuel", plaza.fuel);
    }

    /**
     * Set by the caller before the view is created; while it is null the panel has no content, no
     * click action and no height report.
     */
    public PlazaRecord plaza;
}
