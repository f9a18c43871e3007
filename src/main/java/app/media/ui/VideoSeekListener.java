/*
 * Connects a seek bar to a video's controls. Dragging by the user seeks the player and updates the
 * shown time. Touch start and stop remove and send message 1001 on the controls' handler, so
 * whatever that message drives pauses while the thumb is held.
 */
package app.media.ui;

import android.widget.SeekBar;

import com.twitter.sdk.android.tweetui.internal.VideoControlView;
import com.twitter.sdk.android.tweetui.internal.VideoView;

public class VideoSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoControlView controls;

    public VideoSeekListener(final VideoControlView controls) {
        this.controls = controls;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Returning here keeps the player from seeking again when the code moves the bar itself
        // during playback.
        if (!fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        long duration = controls.player.getDuration();
        // The progress is scaled by 1000: with a duration of 60000 and progress 250, newPosition
        // is 60000 * 250 / 1000 = 15000. Multiplying before dividing keeps precision in the long
        // arithmetic.
        long newPosition = (duration * progress) / 1000L;
        ((VideoView) controls.player).seekTo((int) newPosition);
        controls.setCurrentTime((int) newPosition);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar bar) {
        controls.handler.removeMessages(1001);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar bar) {
        controls.handler.sendEmptyMessage(1001);
    }
}
