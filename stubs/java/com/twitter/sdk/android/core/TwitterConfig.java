// Stand-in for Twitter Kit's TwitterConfig: the settings Twitter.initialize takes; with no sign-in or API keys there
// are none to keep.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    private TwitterConfig() {
    }

    public static class Builder {
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
