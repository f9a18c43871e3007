/*
 * Click handler for the undo action after a favorite camera is removed. It flips the camera's
 * favorite flag back in RoadDatabase and reinserts the id into the activity's
 * FavoriteCameraAdapter list at the saved index. It then shows the list again, working directly on
 * the activity's adapter, recycler view and empty view.
 */
package app.camera.ui;

import android.view.View;

import app.adapters.FavoriteCameraAdapter;
import app.roads.data.RoadDatabase;
import gov.ny.thruway.nysta.FavoriteCamerasActivity;

/**
 * Restores a camera removed from the favorites list, putting its id back at the index it had when
 * this listener was built.
 */
public class UndoFavoriteRemovalListener implements View.OnClickListener {

    public final FavoriteCamerasActivity activity;
    public final String cameraId;
    public final int position;

    public UndoFavoriteRemovalListener(FavoriteCamerasActivity activity, String cameraId, int position) {
        this.activity = activity;
        this.cameraId = cameraId;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Toggling flips the stored state, so this must run only after the camera has been
        // unfavorited, or it would unfavorite it instead.
        RoadDatabase.getInstance(view.getContext()).toggleFavoriteCamera(cameraId);
        // put the camera back at its previous position and notify the adapter of the insertion
        FavoriteCameraAdapter adapter = activity.cameraAdapter;
        // position must lie within 0 to the list's size, or add throws IndexOutOfBoundsException;
        // with two items left, 2 is valid and 3 is not.
        adapter.favorites.add(position, cameraId);
        adapter.notifyItemRangeInserted(position, 1);

        // The list has at least one item after the insert, so the empty view is hidden.
        activity.recyclerView.setVisibility(View.VISIBLE);
        activity.emptyView.setVisibility(View.GONE);
        if(position == 0)
            activity.recyclerView.scrollToPosition(position);
    }
}
