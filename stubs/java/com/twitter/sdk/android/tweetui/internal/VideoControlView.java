// Stand-in for Twitter Kit's tweet-ui VideoControlView: the control bar over a VideoView; it shows the playback time
// of its player and refreshes it while the player plays (message 1001 on its handler).
package com.twitter.sdk.android.tweetui.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class VideoControlView extends FrameLayout {
    static final int SHOW_PROGRESS_MSG = 1001;

    public MediaPlayerControl player;
    /**
     * Twitter Kit's bar also has a seek bar, the duration and a play button; only the current time
     * is shown here.
     */
    final TextView currentTime;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PROGRESS_MSG && player != null) {
                setCurrentTime(player.getCurrentPosition());
                if (player.isPlaying()) {
                    sendEmptyMessageDelayed(SHOW_PROGRESS_MSG, 500);
                }
            }
        }
    };

    public VideoControlView(Context context) {
        super(context);
        currentTime = new TextView(context);
        addView(currentTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM));
    }

    /** Shows the controls and starts refreshing the time. */
    public void show() {
        setVisibility(VISIBLE);
        handler.sendEmptyMessage(SHOW_PROGRESS_MSG);
    }

    public void setCurrentTime(int currentTimeMillis) {
        int seconds = currentTimeMillis / 1000;
        currentTime.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }

    public interface MediaPlayerControl {
        int getDuration();

        int getCurrentPosition();

        boolean isPlaying();
    }
}
