package app.tweet;

import android.content.Context;
import android.os.Bundle;

import b.l.b.y0;

import c.f.e.a.a.s;
import c.f.e.a.c.a1;
import c.f.e.a.c.h0;
import c.f.e.a.c.z0;

public class TrafficTimelineFragment extends y0
{
    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);
        Integer maxTweets = 30;
        s twitterCore = s.d();
        // Same setup as the main timeline, except the screen name is ExampleRoadAlerts; the limit
        // is 30 and the style is the same light one.
        a1 userTimeline = new a1(twitterCore, null, "ExampleRoadAlerts", maxTweets, null, null);

        final Context context = w();

        b1(new c.f.e.a.c.y0(
                context,
                new h0<>(userTimeline),
                gov.ny.thruway.nysta.R.style.tw__TweetLightStyle,
                null,
                z0.a()
        ));
    }
}
