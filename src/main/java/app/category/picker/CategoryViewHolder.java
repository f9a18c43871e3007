/*
 * Holds a category row's container, checkmark and label, each found by id once when the holder is
 * created, so CategoryAdapter can rebind them without repeated lookups.
 */
package app.category.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import gov.ny.thruway.nysta.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout container;
    public ImageView checkmark;
    public TextView label;

    public CategoryViewHolder(View view) {
        super(view);
        container = (ConstraintLayout)view.findViewById(R.id.container);
        checkmark = (ImageView)view.findViewById(R.id.checkmark);
        label = (TextView)view.findViewById(R.id.text);
    }
}
