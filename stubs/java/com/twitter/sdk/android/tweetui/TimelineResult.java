// Stand-in for Twitter Kit's TimelineResult: one page of timeline items, newest first.
package com.twitter.sdk.android.tweetui;

import java.util.List;

/**
 * Twitter Kit's TimelineResult also carries a paging cursor; here there is none.
 */
public class TimelineResult<T> {
    public final List<T> items;

    public TimelineResult(List<T> items) {
        this.items = items;
    }
}
