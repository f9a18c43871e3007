/*
 * RecyclerView adapter that shows Option rows as a single-choice list. Each row's stable id is
 * what idProvider returns for the option's name, and selectedId marks the checked row. A
 * RadioClickListener on each label stores the clicked id, redraws the rows and reports the
 * position to listener. idProvider must be assigned before the list is laid out, because getItemId
 * reads it.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.ui.IdMap;
import app.camera.ui.SelectionListener;
import app.category.picker.CategoryViewHolder;
import app.option.picker.Option;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;

public class RadioListAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<Option> items;
    public IdMap idProvider;
    /**
     * Starts at NO_ID so no row shows as checked until a click.
     */
    public long selectedId = RecyclerView.NO_ID;

    public SelectionListener listener;

    public RadioListAdapter(Context context, ArrayList<Option> items) {
        // Stable ids must be declared before any observer registers, so this is set in the
        // constructor.
        setHasStableIds(true);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The name field feeds the stable id, while the label shows the id field.
        String rawId = items.get(position).name;
        return idProvider.getOrAddId(rawId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View categoryView = LayoutInflater.from(context).inflate(R.layout.dialog_radio_list_item, parent, false);
        return new CategoryViewHolder(categoryView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        ImageView checkmark = categoryHolder.checkmark;
        TextView label = categoryHolder.label;

        label.setText(items.get(position).id);
        final long itemId = getItemId(position);

        // Compares stable ids rather than positions, so the checkmark stays on the same option if
        // rows move.
        if (selectedId == itemId) {
            checkmark.setVisibility(View.VISIBLE);
            label.setTypeface(label.getTypeface(), Typeface.BOLD);
        }
        else {
            // INVISIBLE keeps the checkmark's space, so labels stay aligned whether or not they
            // are checked.
            checkmark.setVisibility(View.INVISIBLE);
            label.setTypeface(label.getTypeface(), Typeface.NORMAL);
        }

        // A fresh listener on each bind captures the id and position current at bind time.
        label.setOnClickListener(new RadioClickListener(this, itemId, position));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        TextView label = categoryHolder.label;
        // Clearing the listener stops a recycled view from reporting the position it had before.
        label.setOnClickListener(null);
    }
}
