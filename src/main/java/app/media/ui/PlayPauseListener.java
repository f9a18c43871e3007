/*
 * Toggles a video between playing and paused when the view is clicked, then shows the playback
 * controls again.
 */
package app.media.ui;

import android.view.View;

import com.twitter.sdk.android.tweetui.internal.VideoControlView;
import com.twitter.sdk.android.tweetui.internal.VideoView;

public class PlayPauseListener implements View.OnClickListener {
    /**
     * The player is read from these controls, and the code needs it to be a VideoView.
     */
    public final VideoControlView controls;

    public PlayPauseListener(final VideoControlView controls) {
        this.controls = controls;
    }

    @Override
    public void onClick(final View v) {
        // Pauses a playing video, else starts it. controls.show() runs afterwards in both
        // cases.
        if (((VideoView) controls.player).isPlaying()) {
            ((VideoView) controls.player).pause();
        } else {
            ((VideoView) controls.player).start();
        }
        controls.show();
    }
}
