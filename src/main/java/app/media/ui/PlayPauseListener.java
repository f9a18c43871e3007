package app.media.ui;

import android.view.View;

import com.twitter.sdk.android.tweetui.internal.VideoControlView;
import com.twitter.sdk.android.tweetui.internal.VideoView;

public class PlayPauseListener implements View.OnClickListener {
    public final VideoControlView controls;

    public PlayPauseListener(final VideoControlView controls) {
        this.controls = controls;
    }

    @Override
    public void onClick(final View v) {
        // Picks one of two video view calls depending on b(). controls.c() runs afterwards in both
        // cases.
        if (((VideoView) controls.l).b()) {
            ((VideoView) controls.l).d();
        } else {
            ((VideoView) controls.l).g();
        }
        controls.c();
    }
}
