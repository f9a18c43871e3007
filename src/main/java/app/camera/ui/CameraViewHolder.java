/*
 * Holds a camera list row and the child views that binding code fills in. The constructor looks
 * each child up once, so later binds reuse the cached references instead of searching the layout
 * again.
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

public class CameraViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public FrameLayout mediaContainer;

    public ImageView thumbnail, overflowButton;
    public TextView descriptionText, noVideoText, directionText;
    public ProgressBar progressBar;


    public Context context;

    public CameraViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        rootView = itemView;
        // findViewById returns null for an id that the inflated layout lacks, so a field stays
        // null when a layout omits that view.
        mediaContainer = itemView.findViewById(R.id.media_container);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        noVideoText = itemView.findViewById(R.id.no_video);
        descriptionText = itemView.findViewById(R.id.camera_description);
        directionText = itemView.findViewById(R.id.camera_direction);
        progressBar = itemView.findViewById(R.id.progress_bar);
        overflowButton = itemView.findViewById(R.id.overflow);
    }
}
