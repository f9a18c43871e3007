/*
 * Forwards every rating-bar change, whether from the user or from code, to the target RatingView
 * as the new rating.
 */
package app.camera.ui;

import android.widget.RatingBar;

public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final RatingView target;

    public RatingChangeListener(final RatingView target) {
        this.target = target;
    }

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
        target.setRating(rating);
    }
}
