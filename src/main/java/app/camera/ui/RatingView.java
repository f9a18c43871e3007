/*
 * Compound view pairing a text label with a star RatingBar, inflated from a layout into this
 * LinearLayout. Its fields mirror what the child views show, and each setter updates the field and
 * the child together. StarRatingSavedState carries those fields and the children's ids so the view
 * can be rebuilt from saved state.
 */
package app.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.adapters.NavNode;
import app.util.AppUtils;
import gov.ny.thruway.nysta.R;

public class RatingView extends LinearLayout {
    public String labelText;
    public TextView labelView;
    public RatingBar ratingBar;
    public float rating;
    public boolean isIndicator = false;
    public NavNode category;

    public NavNode getCategory() {
        return category;
    }

    public String getLabelText() {
        return labelText;
    }

    public RatingView(Context context) {
        super(context);

        setSaveEnabled(true);

        // With a null attribute set, values come only from the theme. Index 1 is the label, 2 the
        // rating and 0 the indicator flag.
        TypedArray a = context.getTheme().obtainStyledAttributes(null,
                StyleIds.ratingViewAttrs,
                0, 0);

        try {
            labelText = a.getString(1);
            rating = a.getFloat(2, 0);
            isIndicator = a.getBoolean(0, false);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }

        View v = inflate(getContext(), R.layout.star_rating_field, this);

        labelView = v.findViewById(R.id.text_rating_category);
        ratingBar = v.findViewById(R.id.star_rating);

        // Replaces the child ids that came from the layout with ids from AppUtils.nextId. Child
        // state is saved by id, so two instances keeping the layout's ids would save into the same
        // slot.
        labelView.setId(AppUtils.nextId());
        ratingBar.setId(AppUtils.nextId());
        labelView.setText(labelText);
        ratingBar.setRating(rating);
        ratingBar.setIsIndicator(isIndicator);

        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
    }

    public float getRating() {
        rating = ratingBar.getRating();
        return rating;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be a StarRatingSavedState, as made by onSaveInstanceState below, or the
        // cast throws.
        StarRatingSavedState ss = (StarRatingSavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        // Children are restored by id after this call, so their ids are set back first to match
        // the ids saved with them.
        labelView.setId(ss.labelViewId);
        ratingBar.setId(ss.ratingBarId);
        labelText = ss.labelText;
        rating = ss.rating;
        isIndicator = ss.isIndicator;
        category = ss.category;
        setLabelText(labelText);
        setRating(rating);
        setIsIndicator(isIndicator);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        StarRatingSavedState ss = new StarRatingSavedState(superState);

        ss.labelViewId = labelView.getId();
        ss.ratingBarId = ratingBar.getId();
        ss.labelText = labelText;
        ss.rating = rating;
        ss.isIndicator = isIndicator;
        ss.category = category;

        return ss;
    }

    public void setCategory(NavNode category) {
        this.category = category;
        // category must not be null, since its name becomes the label.
        setLabelText(category.name);
    }

    public void setIsIndicator(boolean isIndicator) {
        this.isIndicator = isIndicator;
        ratingBar.setIsIndicator(isIndicator);
        ratingBar.invalidate();
        ratingBar.requestLayout();
    }

    public void setLabelText(String label) {
        labelText = label;
        labelView.setText(label);
        labelView.invalidate();
        labelView.requestLayout();
    }

    public void setRating(float rating) {
        this.rating = rating;
        ratingBar.setRating(rating);
        ratingBar.invalidate();
        ratingBar.requestLayout();
    }

}
