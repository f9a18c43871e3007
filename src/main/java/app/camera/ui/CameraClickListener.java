/*
 * Click handler for a camera row that asks the favorites screen's recycler view to play the item
 * at the row's current position.
 */
package app.camera.ui;

import android.view.View;

import app.adapters.FavoriteCameraAdapter.FavoriteListener;
import gov.ny.thruway.nysta.FavoriteCamerasActivity;
import gov.ny.thruway.nysta.VideoRecyclerView;

public class CameraClickListener implements View.OnClickListener {
    public final CameraViewHolder viewHolder;
    public final FavoriteListener scrollTarget;

    public CameraClickListener(CameraViewHolder viewHolder, FavoriteListener scrollTarget) {
        this.viewHolder = viewHolder;
        this.scrollTarget = scrollTarget;
    }

    @Override
    public void onClick(View view) {
        // A null scrollTarget or recycler view makes the click do nothing. Otherwise scrollTarget
        // must be a FavoriteCamerasActivity, or the cast throws.
        if(scrollTarget != null) {
            int localPosition = viewHolder.getBindingAdapterPosition();
            VideoRecyclerView target = ((FavoriteCamerasActivity) scrollTarget).recyclerView;
            if (target != null) {
                target.playAt(localPosition, true);
            }
        }
    }
}
