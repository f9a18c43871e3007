// Stand-in for Twitter Kit's Twitter: the process-wide Kit set up once from a TwitterConfig; no sign-in or API keys.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile Twitter instance;

    private Twitter() {
    }

    /**
     * Twitter Kit reads keys and settings from config; this ignores it.
     */
    public static void initialize(TwitterConfig config) {
        synchronized (Twitter.class) {
            if (instance == null) {
                instance = new Twitter();
            }
        }
    }

    public static Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }
}
