/*
 * Favorite button handler for a camera page: it toggles the camera's favorite flag in RoadDatabase
 * and sets the holder's star icon to match the returned state. The holder and camera are final
 * fields, so a holder rebound to another camera needs a new listener built for that camera.
 */
package app.camera.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.model.service.CameraEntity;
import app.roads.data.RoadDatabase;

import gov.ny.thruway.nysta.R;

public class VideoPageFavoriteListener implements View.OnClickListener {
    public final VideoPageViewHolder holder;
    public final CameraEntity camera;

    public VideoPageFavoriteListener(VideoPageViewHolder holder, CameraEntity camera) {
        this.holder = holder;
        this.camera = camera;
    }

    @Override
    public void onClick(View view) {
        // The toggle's result picks the icon. True shows the filled star, false the outlined one,
        // so the icon follows the stored state rather than the old icon.
        if (RoadDatabase.getInstance(view.getContext()).toggleFavoriteCamera(this.camera.cameraId)) {

            holder.favoriteIcon.setImageDrawable(
                    ContextCompat.getDrawable(holder.context,
                            R.drawable.ic_star_blue_24dp));
            // invalidate asks for a redraw so the new drawable appears at once.
            holder.favoriteIcon.invalidate();

        } else {

            holder.favoriteIcon.setImageDrawable(
                    ContextCompat.getDrawable(holder.context,
                            R.drawable.ic_star_border_blue_24dp));
            holder.favoriteIcon.invalidate();
        }

        view.invalidate();
    }
}
