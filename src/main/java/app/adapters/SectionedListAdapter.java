/*
 * Shows a flat list of ListRow entries in which SectionRow entries are headers and all other rows
 * are clickable items. getItemViewType maps each row to 1 for a section or 2 for an item.
 * onCreateViewHolder inflates list_section or list_item to match, and onBindViewHolder sets the
 * label. For items it also attaches an ItemRowClickListener built from the shared listener and the
 * row. StickyHeaderDecoration also reads the rows list directly by adapter position.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.sections.ItemClickListener;
import app.sections.ItemRowClickListener;
import app.sections.ItemRow;
import app.sections.ItemViewHolder;
import app.sections.ListRow;
import app.sections.SectionRow;
import app.sections.SectionViewHolder;
import app.sections.StickyHeaderDecoration.SectionAdapter;

import gov.ny.thruway.nysta.R;

import java.util.List;

public class SectionedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionAdapter
{
    public final ItemClickListener listener;
    public List<? extends ListRow> rows;

    public SectionedListAdapter(final List<? extends ListRow> rows, ItemClickListener listener)
    {
        super();
        this.rows = rows;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return rows.size();
    }

    @Override
    public int getItemViewType(final int position)
    {
       ListRow row = rows.get(position);
       // These values must match the copies declared in onBindViewHolder and onCreateViewHolder,
       // because each method declares its own.
       final int sectionViewType = 1;
       final int itemViewType = 2;

        if (row instanceof SectionRow) {
            return sectionViewType;
        } else {
            return itemViewType;
        }
    };

    //
    // called by RecyclerView to display the data at the specified position
    //
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position)
    {
        final int sectionViewType = 1;
        final int itemViewType = 2;

        // Uses the holder's own view type, so each cast matches the holder that onCreateViewHolder
        // made for that type.
        switch (vh.getItemViewType()) {
            case sectionViewType: {
                SectionViewHolder sectionViewHolder = (SectionViewHolder)vh;
                final SectionRow row = (SectionRow)rows.get(position);

                sectionViewHolder.headerText.setText(row.label);
                break;
            }
            case itemViewType: {
                ItemViewHolder itemViewHolder = (ItemViewHolder)vh;
                final ItemRow row = (ItemRow)rows.get(position);
                final ItemClickListener listener = this.listener;

                itemViewHolder.itemText.setText(row.label);

                itemViewHolder.rootView.setOnClickListener(new ItemRowClickListener(itemViewHolder, listener, row));
                break;
            }
        }
    }


    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        final int sectionViewType = 1;
        final int itemViewType = 2;

        switch(viewType) {  // One of the CONST defined above

            case sectionViewType: {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                final View view = inflater.inflate(R.layout.list_section, null);
                // The section view is inflated without a parent, so it is given full-width,
                // wrap-height params here. The item view gets no params here.
                view.setLayoutParams(
                        new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                );

                return new SectionViewHolder(view);
            }

            case itemViewType: {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                final View view = inflater.inflate(R.layout.list_item, null);

                return new ItemViewHolder(view);
            }
        }
        // Reached only for a view type other than 1 or 2, which getItemViewType never returns.
        return null;
    }
}
