/*
 * Scroll listener for a snapping pager. When a scroll settles, it asks the SnapHelper for the
 * snapped view and maps that view to an adapter position. It calls VideoPageCallback.playItem only
 * if that position or the adapter differs from the last call, and snapPosition and snapAdapter
 * hold that last state.
 */
package app.core.common.shared;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.mobile.client.main.VideoPageCallback;

/**
 * Tells the callback the position the snap helper settles on, whenever it differs from the last
 * one told (or the pager got a new adapter since), once scrolling settles: the one Behavior.
 */
public class SnapOnScrollListener extends RecyclerView.OnScrollListener {

    public enum Behavior {
        NOTIFY_ON_SCROLL_STATE_IDLE
    }

    public final SnapHelper snapHelper;
    public final VideoPageCallback callback;
    /**
     * Starts at NO_POSITION, which a real position never equals, so the first settled scroll
     * always notifies.
     */
    public int snapPosition = RecyclerView.NO_POSITION;
    public RecyclerView.Adapter<?> snapAdapter;

    public SnapOnScrollListener(SnapHelper snapHelper, Behavior behavior, VideoPageCallback callback) {
        this.snapHelper = snapHelper;
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyIfChanged(recyclerView);
        }
    }

    private void notifyIfChanged(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) return;
        int position = layoutManager.getPosition(snapView);
        if (position == RecyclerView.NO_POSITION) return;
        // Settling on page 3 twice calls playItem(3) once, but swapping the adapter and settling
        // on 3 again calls it a second time.
        if (position != snapPosition || recyclerView.getAdapter() != snapAdapter) {
            snapPosition = position;
            snapAdapter = recyclerView.getAdapter();
            callback.playItem(position);
        }
    }
}
