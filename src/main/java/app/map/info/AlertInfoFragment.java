/*
 * Fills an alert card from an AlertRecord that is either set on the public field before the view
 * is created or rebuilt from saved state. onCreateView inflates the layout, restores the record
 * when a saved Bundle exists, and then binds the title, location line, description and two
 * timestamps. onSaveInstanceState writes the same seven keys that onCreateView reads back. After
 * the first layout pass, the card's measured height is passed once to onHeightKnown.
 */
package app.map.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.sync.records.AlertRecord;
import app.util.ErrorLogger;

import gov.ny.thruway.nysta.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlertInfoFragment extends BaseMapInfoFragment {

    /**
     * The record shown on the card. With no record and no saved state, the inflated layout is
     * returned with no data bound.
     */
    public AlertRecord alert;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.map_info_alert, container, false);
        // Saved state takes precedence over any record already in alert: a new AlertRecord is
        // built from the keys written in onSaveInstanceState. getDouble and getLong give 0 for
        // absent keys.
        if (savedInstanceState != null) {
            String eventType = savedInstanceState.getString("eventtype");
            String eventDesc = savedInstanceState.getString("eventdesc");
            String route = savedInstanceState.getString("route");
            String direction = savedInstanceState.getString("direction");
            double milepost = savedInstanceState.getDouble("milepost");
            long expiration = savedInstanceState.getLong("expiration");
            long lastUpdated = savedInstanceState.getLong("lastupdated");
            alert = new AlertRecord(eventType, eventDesc, route, direction, milepost, expiration, lastUpdated);
        }

        if (alert != null) {
            final ViewGroup viewGroup = layout.findViewById(R.id.container);
            viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener before reporting makes it fire only once; without
                    // this, every later layout pass would call onHeightKnown again.
                    viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onHeightKnown(viewGroup.getHeight());
                }
            });
            // consumes taps on the card
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            TextView title = layout.findViewById(R.id.title);
            TextView overview = layout.findViewById(R.id.overview);
            TextView desc = layout.findViewById(R.id.desc);
            TextView lastUpdated = layout.findViewById(R.id.last_updated);
            TextView expiration = layout.findViewById(R.id.expiration);

            title.setText(alert.eventType);
            int titleBgColor;
            // The match ignores case, so "Accident" and "INCIDENT" both get the high-priority
            // colour; every other event type gets the normal colour.
            if (alert.eventType.equalsIgnoreCase("incident")
                    || alert.eventType.equalsIgnoreCase("accident")) {
                titleBgColor = R.color.alert_high_priority;
            } else {
                titleBgColor = R.color.alert_normal;
            }
            title.setBackgroundColor(ContextCompat.getColor(getContext(), titleBgColor));
            // The milepost is turned into text with String.valueOf, so 12.5 shows as "12.5" and
            // 100 shows as "100.0".
            overview.setText(getContext().getString(R.string.alert_location,
                    alert.route, String.valueOf(alert.milepost)));
            desc.setText(alert.eventDesc);
            String formattedLastUpdated;
            try {
                Date d = new Date(alert.lastUpdated);
                // Timestamps are epoch milliseconds and are printed on a 12-hour clock with an
                // AM/PM marker, using US month/day/year order and the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                formattedLastUpdated = sdf.format(d);
            } catch (Exception ex) {
                // A formatting failure is logged and the field is left blank, so view creation
                // still completes.
                ErrorLogger.getInstance().logException(ex);
                formattedLastUpdated = "";
            }
            lastUpdated.setText(formattedLastUpdated);
            // An expiration of 0 or less counts as having none and shows "N/A". lastUpdated has no
            // such check, so a 0 there is formatted as the epoch instant.
            String formattedExpiration = "N/A";
            if (alert.expiration > 0) {
                try {
                    Date d = new Date(alert.expiration);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                    formattedExpiration = sdf.format(d);
                } catch (Exception ignore) {
                    // keeps "N/A"
                }
            }
            expiration.setText(formattedExpiration);
        }

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match those read in onCreateView, or the restored record loses those
        // fields.
        outState.putString("eventtype", alert.eventType);
        outState.putString("eventdesc", alert.eventDesc);
        outState.putString("route", alert.route);
        outState.putString("direction", alert.direction);
        outState.putDouble("milepost", alert.milepost);
        outState.putLong("expiration", alert.expiration);
        outState.putLong("lastupdated", alert.lastUpdated);
    }
}
