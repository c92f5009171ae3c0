/*
 * Stand-in for Twitter Kit's Result (com.twitter.sdk.android.core, not served by any registry reachable here):
 * the data a successful Twitter request gives.
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    /**
     * Holds only the data; the real Result also carries the HTTP response.
     */
    public Result(T data) {
        this.data = data;
    }
}
