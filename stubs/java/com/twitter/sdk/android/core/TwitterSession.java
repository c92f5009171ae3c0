/*
 * Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android.core, not served by any registry reachable
 * here): a signed-in Twitter user's token.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
