package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;

public class TollAdapter extends ArrayAdapter<TollRow> {
    public TollAdapter(Context context, ArrayList<TollRow> rows) {
        // Resource 0 is passed because getView inflates toll_list_item itself and never calls the
        // inherited view creation.
        super(context, 0, rows);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TollRow toll = getItem(position);
        TextView nyezPassTollsTextView;
        TextView oosezPassTollsTextView;
        TextView tbmTollsTextView;
        TextView plazaTextView;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false: the parent supplies layout params, but the list adds the row
            // itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.toll_list_item, parent, false);
        }

        // Lookup view for data population
        if (toll != null) {
            // Views are looked up on every call rather than cached on the row.
            plazaTextView = (TextView) convertView.findViewById(R.id.text_interchange);
            tbmTollsTextView = (TextView) convertView.findViewById(R.id.text_tbm_tolls);
            nyezPassTollsTextView = (TextView) convertView.findViewById(R.id.text_ny_ezpass_tolls);
            oosezPassTollsTextView = (TextView) convertView.findViewById(R.id.text_oos_ezpass_tolls);

            // Populate the data into the template view using the data object
            tbmTollsTextView.setText(toll.tbmToll);
            // All four texts come straight from the TollRow strings; a null field shows as empty
            // text.
            nyezPassTollsTextView.setText(toll.nyEzPassToll);
            oosezPassTollsTextView.setText(toll.oosEzPassToll);
            plazaTextView.setText(toll.interchange);
        }
        return convertView;
    }
}
