/*
 * Stand-in for Twitter Kit's TwitterException (com.twitter.sdk.android.core, not served by any registry reachable
 * here).
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
