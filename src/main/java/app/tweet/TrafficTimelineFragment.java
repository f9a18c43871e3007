/*
 * Shows a scrolling list of tweets from a second fixed account, built the same way as the main
 * timeline. On creation a user timeline requesting up to 30 tweets per page is wrapped in a list
 * adapter using the light tweet style.
 */
package app.tweet;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class TrafficTimelineFragment extends ListFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer maxTweets = 30;
        TwitterCore twitterCore = TwitterCore.getInstance();
        UserTimeline userTimeline = new UserTimeline.Builder().screenName("ExampleRoadAlerts").maxItemsPerRequest(maxTweets).build();

        final Context context = getContext();

        // Each fragment instance builds its own timeline and adapter, so recreating the fragment
        // fetches again.
        setListAdapter(new TweetTimelineListAdapter.Builder(
                context)
                .setTimeline(userTimeline)
                .setViewStyle(gov.ny.thruway.nysta.R.style.tw__TweetLightStyle)
                .build()
        );
    }
}
