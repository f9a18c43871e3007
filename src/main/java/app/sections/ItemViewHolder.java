/*
 * Holds an item row's root view, which receives the click listener, and the text view that shows
 * the label.
 */
package app.sections;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gov.ny.thruway.nysta.R;

public class ItemViewHolder extends RecyclerView.ViewHolder
{
    public View rootView;
    public TextView itemText;

    public ItemViewHolder(final View view)
    {
        super(view);
        this.rootView = view;
        this.itemText = view.findViewById(R.id.item_text);
    }
}
