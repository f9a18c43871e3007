/*
 * ExoPlayer listener that keeps a VideoPager's loading UI in step with playback. The progress bar
 * shows while buffering and hides in every other state. The first time playback becomes ready, the
 * player view is added to the media container and replaces the thumbnail and message text. On a
 * player error, the bar is hidden and the pager's showFallback takes over.
 */
package app.camera.ui;

import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import gov.ny.thruway.nysta.VideoPager;

public class VideoPagerListener implements Player.Listener {
    public final VideoPager pager;

    public VideoPagerListener(VideoPager pager) {
        this.pager = pager;
    }

    // Playback state changed.
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                if (pager.progressBar != null) {
                    pager.progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case Player.STATE_READY:
                if (pager.progressBar != null) {
                    pager.progressBar.setVisibility(View.GONE);
                }

                // READY can be reported again after each rebuffer, and adding a view that already
                // has a parent throws, so playerAttached ensures the view is added only once.
                if (!pager.playerAttached) {
                    pager.mediaContainer.addView(pager.playerView);
                    pager.playerAttached = true;
                    pager.playerView.requestFocus();
                    pager.playerView.setVisibility(View.VISIBLE);
                    pager.playerView.setAlpha(1);
                    pager.thumbnail.setVisibility(View.GONE);
                    pager.messageText.setVisibility(View.GONE);
                }
                break;
            // Idle and ended states land here, so the spinner is cleared whenever buffering stops
            // without reaching READY.
            default:
                if (pager.progressBar != null) {
                    pager.progressBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    // Player error.
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // General error
        if (pager.progressBar != null) {
            pager.progressBar.setVisibility(View.GONE);
        }
        pager.showFallback();
    }
}
