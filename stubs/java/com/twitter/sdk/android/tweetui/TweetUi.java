// Stand-in for Twitter Kit's TweetUi: the tweet-ui kit object; like the real one it needs Twitter.initialize first.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Twitter;

public class TweetUi {
    private static volatile TweetUi instance;

    private TweetUi() {
    }

    public static TweetUi getInstance() {
        if (instance == null) {
            synchronized (TweetUi.class) {
                if (instance == null) {
                    Twitter.getInstance();
                    instance = new TweetUi();
                }
            }
        }
        return instance;
    }
}
