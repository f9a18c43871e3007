/*
 * Array adapter that renders NoteEntry rows as a title, an optional note line and an optional
 * background color. Rows whose entry has enabled set to false cannot be clicked.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;

public class NoteListAdapter extends ArrayAdapter<NoteEntry>  {

    public NoteListAdapter(Context context, ArrayList<NoteEntry> users) {
        super(context, 0, users);

    }

    /**
     * Returning false makes the list ask isEnabled for each row.
     */
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    public boolean isEnabled(int position)
    {
        NoteEntry item = getItem(position);
        // A null entry counts as enabled.
        return ((item!=null)?item.enabled:true);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        NoteEntry entry = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_with_note, parent, false);
        }
        // Populate the data into the template view using the data object
        if(entry!=null) {
            TextView titleTextView = convertView.findViewById(R.id.main_text);
            TextView noteTextView = convertView.findViewById(R.id.note_text);
            ImageView imageView = convertView.findViewById(R.id.image_icon);
            titleTextView.setText(entry.title);
            // A null or empty note hides the note view with GONE, so the row takes no space for a
            // blank line.
            if(entry.note!=null && !entry.note.equals(""))
            {
                noteTextView.setText(entry.note);
                noteTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                noteTextView.setVisibility(View.GONE);
            }
            // The icon is hidden on every row.
            imageView.setVisibility(View.GONE);
            if(entry.hasColor)
            {
                convertView.setBackgroundColor(entry.color);
            }
            else
            {
                // Resetting to transparent keeps a recycled view from showing the previous row's
                // color.
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

        }

        // Return the completed view to render on screen
        return convertView;
    }
}
