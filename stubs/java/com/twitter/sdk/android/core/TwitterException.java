// Stand-in for Twitter Kit's TwitterException: a failed Twitter request.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
