// Stand-in for Twitter Kit's TwitterConfig: the settings Twitter.initialize takes (here only the application context).
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final Context context;

    private TwitterConfig(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context.getApplicationContext();
        }

        public TwitterConfig build() {
            return new TwitterConfig(context);
        }
    }
}
