/*
 * RecyclerView holder for a camera video page. The constructor looks each child view up once by id
 * and keeps it in a public field, so binding code and listeners such as VideoPageFavoriteListener
 * use the cached views and context instead of searching again.
 */
package app.camera.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gov.ny.thruway.nysta.R;

public class VideoPageViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public View rootView;
    public ImageView thumbnail;
    public TextView noVideoLabel;
    public TextView descriptionText;
    public TextView directionText;
    public ImageView favoriteIcon;
    public ProgressBar progressBar;
    /**
     * Caches the item's views once. findViewById returns null for an id missing from the layout,
     * so fields can be null.
     */
    public VideoPageViewHolder(View itemView) {
        super(itemView);

        // Context comes from itemView, so the drawables loaded through it resolve with the item's
        // theme.
        this.context = itemView.getContext();
        // rootView is the same object the base class keeps as itemView.
        this.rootView = itemView;
        FrameLayout mediaContainer = itemView.findViewById(R.id.media_container);
        this.thumbnail = itemView.findViewById(R.id.thumbnail);
        this.noVideoLabel = itemView.findViewById(R.id.no_video);
        this.descriptionText = itemView.findViewById(R.id.camera_description);
        this.directionText = itemView.findViewById(R.id.camera_direction);
        // VideoPageFavoriteListener swaps this icon's drawable on each tap.
        this.favoriteIcon = itemView.findViewById(R.id.favorite);
        this.progressBar = itemView.findViewById(R.id.progress_bar);

    }
}
