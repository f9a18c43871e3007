package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;

public class AvatarListAdapter extends ArrayAdapter<AvatarEntry> {
    public AvatarListAdapter(Context context, ArrayList<AvatarEntry> users) {
        // Resource id 0 is enough because getView always inflates its own layout.
        super(context, 0, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        AvatarEntry entry = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_with_avatar, parent, false);
        }
        // Populate the data into the template view using the data object
        if(entry!=null) {
            TextView titleTextView = convertView.findViewById(R.id.item_text);
            ImageView image = convertView.findViewById(R.id.item_image);
            titleTextView.setText(entry.title);
            // Preferences are read on every bind. A missing LogosLastUpdate falls back to the
            // current time, so the value differs on each bind until one is stored.
            SharedPreferences prefs = b.s.j_2.a(getContext());

            long lastUpdate = prefs.getLong("LogosLastUpdate", System.currentTimeMillis());
            c.f.e.a.c.b0.w(convertView.getContext())
                    .y(entry.logoUrl)
                    .T()
                    .R(c.b.a.p.m.k_2.a)
                    .w(new c.b.a.u.c_2(String.valueOf(lastUpdate)))
                    .K(image);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
