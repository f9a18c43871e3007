package gov.ny.thruway.nysta;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.tweetui.TweetUi;

/**
 * Application class. onCreate runs once per process, before any activity.
 */
public class TwyApp extends MultiDexApplication {

    public boolean dataLoadRunning = false;
    public boolean alertLoadRunning = false;
    public boolean networkReady = false;
    public boolean voiceModeRunning = false;
    public int voiceModeStatus = 0;
    public String voiceModeStatusDetail = null;


    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();

        TwitterConfig configuration =
                new TwitterConfig.Builder(
                    context // Application context
                ).build();

        // Create the shared instance once
        // Twitter.initialize creates it under the class lock, so it is created only once even if
        // another thread reaches this at the same time.
        Twitter.initialize(configuration);

        // Initialize on a background thread
        Runnable tweetUiInit = new Runnable() {
            @Override
            public void run() {
                TweetUi.getInstance();
            }
        };
        // onCreate returns without waiting, so nothing may assume TweetUi has finished when the
        // first activity starts.
        new Thread(tweetUiInit).start();
    }



}
