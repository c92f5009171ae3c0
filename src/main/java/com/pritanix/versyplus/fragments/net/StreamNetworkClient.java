package com.pritanix.versyplus.fragments.net;

/**
 * StreamNetworkClient
 * <p/>
 * Expected to be implemented (an anonymously) by a user of some kind.
 */
public interface StreamNetworkClient {

    /**
     * Fetches one page of a stream from the server; nextState is passed through to the server
     * request for pages after the first.
     */
    void fetchStreamDataFromNetwork(String streamType, long start, long previous, String nextState, boolean isRefreshing);

    /**
     * Reads a page from the local cache; resetFeedOnError asks for a network fetch when the cache
     * has nothing usable.
     */
    void fetchStreamDataFromCache(String streamType, long start, long previous, String nextState, boolean resetFeedOnError);
}
