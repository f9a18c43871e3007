// Stand-in for Twitter Kit's TwitterCore: the core kit object; like the real one it needs Twitter.initialize first.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static volatile TwitterCore instance;

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        if (instance == null) {
            synchronized (TwitterCore.class) {
                if (instance == null) {
                    Twitter.getInstance();
                    instance = new TwitterCore();
                }
            }
        }
        return instance;
    }
}
