// Stand-in for Twitter Kit's UserTimeline: the tweets of one account, read from the stub server at
// https://twitter.example/timeline/<screenName>.json?count=<n>[&max_id=<id>] (a JSON array of {id, created_at, text}).
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserTimeline implements Timeline<Tweet> {
    static final String BASE_URL = "https://twitter.example/timeline/";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    final String screenName;
    final Integer maxItemsPerRequest;
    private final Handler handler = new Handler(Looper.getMainLooper());

    UserTimeline(String screenName, Integer maxItemsPerRequest) {
        this.screenName = screenName;
        this.maxItemsPerRequest = maxItemsPerRequest;
    }

    @Override
    public void next(final Long maxId, final Callback<TimelineResult<Tweet>> cb) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The id bounds the page from above (max_id); in Twitter Kit, next's id is a
                    // sinceId and the page holds newer tweets.
                    final List<Tweet> tweets = fetch(maxId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.success(new Result<>(new TimelineResult<>(tweets)));
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.failure(new TwitterException("Could not load the timeline of " + screenName, e));
                        }
                    });
                }
            }
        });
    }

    private List<Tweet> fetch(Long maxId) throws Exception {
        String url = BASE_URL + URLEncoder.encode(screenName, "UTF-8") + ".json?count=" + maxItemsPerRequest
                + (maxId == null ? "" : "&max_id=" + maxId);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            JSONArray array = new JSONArray(body.toString("UTF-8"));
            List<Tweet> tweets = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                tweets.add(new Tweet(item.getLong("id"), item.optString("created_at"), item.getString("text")));
            }
            return tweets;
        } finally {
            connection.disconnect();
        }
    }

    public static class Builder {
        private String screenName;
        private Integer maxItemsPerRequest = 30;

        public Builder() {
        }

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public UserTimeline build() {
            if (screenName == null) {
                throw new IllegalStateException("must specify either screen name or user id");
            }
            return new UserTimeline(screenName, maxItemsPerRequest);
        }
    }
}
