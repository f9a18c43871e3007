/*
 * Scroll listener that lets a VideoRecyclerView choose which visible item to play, but only once
 * scrolling comes to rest.
 */
package app.camera.ui;

import androidx.recyclerview.widget.RecyclerView;

import gov.ny.thruway.nysta.VideoRecyclerView;

public class VideoRecyclerScrollListener extends RecyclerView.OnScrollListener {
    public final VideoRecyclerView recyclerView;

    public VideoRecyclerScrollListener(VideoRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // Scrolled by dx, dy.
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // This can be empty.
    }

    // Scroll state changed.
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // canScrollVertically(1) is false when the list cannot move further down. Passing its
            // negation tells playVisibleItem whether the list sits at its bottom.
            this.recyclerView.playVisibleItem(!recyclerView.canScrollVertically(1));
        }
    }
}
