/*
 * Holds the header text view of a section row, looked up once when the holder is created.
 */
package app.sections;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gov.ny.thruway.nysta.R;

public class SectionViewHolder extends RecyclerView.ViewHolder
{
    public TextView headerText;

    public SectionViewHolder(final View view)
    {
        super(view);
        this.headerText = view.findViewById(R.id.section_header_text);
    }
}
