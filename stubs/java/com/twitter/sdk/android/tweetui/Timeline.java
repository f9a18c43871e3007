// Stand-in for Twitter Kit's Timeline: a source of items that loads them page by page.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

/**
 * In Twitter Kit, next takes a sinceId for newer items and previous(maxId) loads older ones.
 */
public interface Timeline<T> {
    /** Loads the items older than maxId (all newest items when maxId is null). */
    void next(Long maxId, Callback<TimelineResult<T>> cb);
}
