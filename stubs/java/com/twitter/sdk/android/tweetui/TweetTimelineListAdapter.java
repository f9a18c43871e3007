// Stand-in for Twitter Kit's TweetTimelineListAdapter: loads the newest page of a Timeline and lists each tweet's text
// (and time) in a two-line row styled with the given tweet view style.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Tweet> tweets = new ArrayList<>();

    TweetTimelineListAdapter(Context context, Timeline<Tweet> timeline, int styleResId) {
        this.context = styleResId == 0 ? context : new ContextThemeWrapper(context, styleResId);
        // Only this first page is ever loaded; Twitter Kit's adapter loads older pages as the list
        // scrolls to its end.
        timeline.next(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                tweets.clear();
                tweets.addAll(result.data.items);
                notifyDataSetChanged();
            }

            @Override
            public void failure(TwitterException exception) {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Tweet getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tweets.get(position).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        Tweet tweet = tweets.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(tweet.text);
        ((TextView) row.findViewById(android.R.id.text2)).setText(tweet.createdAt);
        return row;
    }

    public static class Builder {
        private final Context context;
        private Timeline<Tweet> timeline;
        private int styleResId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        public Builder setViewStyle(int styleResId) {
            this.styleResId = styleResId;
            return this;
        }

        public TweetTimelineListAdapter build() {
            if (timeline == null) {
                throw new IllegalArgumentException("Timeline must not be null");
            }
            return new TweetTimelineListAdapter(context, timeline, styleResId);
        }
    }
}
