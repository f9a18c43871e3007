package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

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
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

            long lastUpdate = prefs.getLong("LogosLastUpdate", System.currentTimeMillis());
            Glide.with(convertView.getContext())
                    .load(entry.logoUrl)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey(String.valueOf(lastUpdate)))
                    .into(image);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
