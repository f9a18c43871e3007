/*
 * Shows a scrolling list of recent tweets from one fixed account using the Twitter Kit TweetUI
 * classes. On creation it builds a user timeline that asks for up to 30 tweets per request and
 * installs a list adapter that renders them in the light tweet style.
 */
package app.tweet;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class MainTimelineFragment extends ListFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer maxTweets = 30;
        TwitterCore twitterCore = TwitterCore.getInstance();
        UserTimeline userTimeline = new UserTimeline.Builder().screenName("ExampleAgency").maxItemsPerRequest(maxTweets).build();

        final Context context = getContext();

        // The adapter loads pages from the timeline itself, so the fragment keeps no tweet data of
        // its own.
        setListAdapter(new TweetTimelineListAdapter.Builder(
                context)
                .setTimeline(userTimeline)
                .setViewStyle(gov.ny.thruway.nysta.R.style.tw__TweetLightStyle)
                .build()
        );
    }
}
