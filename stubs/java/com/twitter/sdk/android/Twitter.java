/*
 * Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android, not served by any registry reachable here).
 * Sign-in services are not rebuilt: it only holds its configuration.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
