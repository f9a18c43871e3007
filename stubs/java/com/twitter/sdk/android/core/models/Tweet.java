// Stand-in for Twitter Kit's Tweet model: id, creation time and text of one tweet.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final String createdAt;
    public final String text;

    public Tweet(long id, String createdAt, String text) {
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
    }
}
