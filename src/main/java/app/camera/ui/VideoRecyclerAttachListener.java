/*
 * Watches children leaving a VideoRecyclerView. When the detached child is the recycler's current
 * itemView and a player is attached, it detaches the player and restores the thumbnail in that
 * row.
 */
package app.camera.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import gov.ny.thruway.nysta.VideoRecyclerView;

public class VideoRecyclerAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final VideoRecyclerView recyclerView;
    public VideoRecyclerAttachListener(VideoRecyclerView videoRecyclerView) {
        this.recyclerView = videoRecyclerView;
    }

    // Child view attached to the window.
    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Do nothing.
    }

    // Child view detached from the window: release the player if it was shown there.
    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // Children other than itemView can scroll out of the window without affecting playback.
        if (this.recyclerView.itemView != null && this.recyclerView.itemView.equals(view)) {
            if (this.recyclerView.playerAttached) {
                this.recyclerView.detachPlayer(this.recyclerView.playerView);
                // playingPosition is reset to -1 along with the detach. The player view is made
                // invisible rather than gone, and the message text is hidden again.
                this.recyclerView.playingPosition = -1;
                this.recyclerView.playerView.setVisibility(View.INVISIBLE);
                this.recyclerView.thumbnail.setVisibility(View.VISIBLE);
                this.recyclerView.messageText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
