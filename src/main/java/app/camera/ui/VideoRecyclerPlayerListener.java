/*
 * ExoPlayer listener for a VideoRecyclerView that mirrors playback state in the row's views.
 * Buffering shows the progress bar and any other state hides it. On the first READY after
 * attaching, playerView is added to mediaContainer and made fully visible, focused and opaque,
 * replacing the thumbnail and message. Errors hide the bar and hand over to the recycler's
 * showFallback.
 */
package app.camera.ui;

import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import gov.ny.thruway.nysta.VideoRecyclerView;

public class VideoRecyclerPlayerListener implements Player.Listener {
    public final VideoRecyclerView recyclerView;

    public VideoRecyclerPlayerListener(VideoRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // Playback state changed.
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (this.recyclerView.progressBar != null) {
                    this.recyclerView.progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case Player.STATE_READY:
                if (this.recyclerView.progressBar != null) {
                    this.recyclerView.progressBar.setVisibility(View.GONE);
                }

                // READY recurs after every rebuffer, and a second addView of the same view would
                // throw because it already has a parent. The playerAttached flag, set right after
                // adding, keeps this block to one run until something clears it.
                if (!this.recyclerView.playerAttached) {
                    this.recyclerView.mediaContainer.addView(this.recyclerView.playerView);
                    this.recyclerView.playerAttached = true;
                    this.recyclerView.playerView.requestFocus();
                    this.recyclerView.playerView.setVisibility(View.VISIBLE);
                    this.recyclerView.playerView.setAlpha(1);
                    this.recyclerView.thumbnail.setVisibility(View.GONE);
                    this.recyclerView.messageText.setVisibility(View.GONE);
                }
                break;
            // Idle and ended states fall here, so the spinner never outlives buffering.
            default:
                if (this.recyclerView.progressBar != null) {
                    this.recyclerView.progressBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    // Player error.
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // General error
        if (this.recyclerView.progressBar != null) {
            this.recyclerView.progressBar.setVisibility(View.GONE);
        }
        // Runs for any playback error, whatever its type.
        this.recyclerView.showFallback();
    }
}
