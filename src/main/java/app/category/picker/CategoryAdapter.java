/*
 * Binds a list of NavNode categories to radio-style rows in a RecyclerView. The row whose id
 * equals selectedId gets a visible checkmark and a bold label. Each bound row gets a
 * CategoryClickListener that carries its id and position. A click writes that id back into
 * selectedId and passes the position to the adapter's listener, so listener must be set before any
 * row is clicked. Stable ids come from getItemId.
 */
package app.category.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.NavNode;
import app.camera.ui.SelectionListener;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;

/**
 * Rows are identified by NavNode.id, which is also the value held in selectedId.
 */
public class CategoryAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemCount and every bind read this list, so it must be non-null once the adapter is
     * attached to a RecyclerView.
     */
    public ArrayList<NavNode> categories;

    /**
     * NO_ID means nothing is selected; a category whose id is -1 would show as checked.
     */
    public long selectedId = RecyclerView.NO_ID;
    /**
     * CategoryClickListener calls this directly on every row click, so it must be set before rows
     * can be clicked.
     */
    public SelectionListener listener;

    public android.content.Context context;

    public CategoryAdapter(Context c, ArrayList<NavNode> cat) {

        // Stable ids let RecyclerView match rows by getItemId across notifyDataSetChanged instead
        // of only by position.
        setHasStableIds(true);
        context = c;
        categories = cat;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_radio_list_item, parent, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ConstraintLayout container;

        container = ((CategoryViewHolder)holder).container;
        // Drops the row's listener, and with it the id and position it captured, until
        // onBindViewHolder attaches a new one.
        container.setOnClickListener(null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ConstraintLayout container;
        ImageView checkmark;
        TextView label;
        long categoryId;
        CategoryViewHolder cvh = (CategoryViewHolder)holder;

        container = cvh.container;
        checkmark = cvh.checkmark;
        label = cvh.label;

        label.setText(categories.get(position).name);
        categoryId = categories.get(position).id;
        // Example: with selectedId 7, only the row whose id is 7 is checked and bold. INVISIBLE,
        // not GONE, keeps the checkmark's space reserved on the other rows.
        if (selectedId == categoryId) {
            checkmark.setVisibility(View.VISIBLE);

            Typeface tf = label.getTypeface();
            label.setTypeface(tf, Typeface.BOLD);
        } else {
            checkmark.setVisibility(View.INVISIBLE);

            // Both branches set a style, so a reused row's style from an earlier bind is
            // overwritten on each bind.
            Typeface tf = label.getTypeface();
            label.setTypeface(tf, Typeface.NORMAL);
        }

        View.OnClickListener listener;
        // A new listener is made on each bind, so it captures the id and position current at bind
        // time.
        listener = new CategoryClickListener(this, categoryId, position);
        container.setOnClickListener(listener);
    }

}
