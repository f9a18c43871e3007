package app.camera.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import gov.ny.thruway.nysta.VideoPager;

/**
 * When onChildViewDetachedFromWindow gets the pager's current item view while a player is attached,
 * it detaches the player, hides the player and message, and shows the thumbnail.
 * onChildViewAttachedToWindow does nothing.
 */
public class VideoPagerChildListener implements RecyclerView.OnChildAttachStateChangeListener {

    public final VideoPager pager;

    public VideoPagerChildListener(VideoPager pager) {
        this.pager = pager;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {

    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // The null check keeps this from throwing while the pager has no item view.
        if(pager.itemView != null && pager.itemView.equals(view)) {
            if (pager.playerAttached) {
                pager.detachPlayer(pager.playerView);
                pager.playerView.setVisibility(View.INVISIBLE);
                pager.thumbnail.setVisibility(View.VISIBLE);
                pager.messageText.setVisibility(View.INVISIBLE);
            }
        }
    }
}
