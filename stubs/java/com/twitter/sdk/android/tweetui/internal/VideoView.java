// Stand-in for Twitter Kit's tweet-ui VideoView: hands on to android.widget.VideoView, which plays the video and
// offers the player controls VideoControlView drives.
package com.twitter.sdk.android.tweetui.internal;

import android.content.Context;

public class VideoView extends android.widget.VideoView implements VideoControlView.MediaPlayerControl {
    public VideoView(Context context) {
        super(context);
    }
}
