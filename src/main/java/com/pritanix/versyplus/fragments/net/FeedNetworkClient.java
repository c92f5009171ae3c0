package com.pritanix.versyplus.fragments.net;

/**
 * FeedNetworkClient
 * <p/>
 * Expected to be implemented (an anonymously) by a user of some kind.
 */
public interface FeedNetworkClient {

    /**
     * Fetches one page of a feed from the server; isRefreshing marks a pull-to-refresh request
     * rather than a page load.
     */
    void fetchFeedDataFromNetwork(String feedType, long start, long previous, boolean isRefreshing);

    void fetchFeedDataFromCache(String feedType, long start, long previous, boolean resetFeedOnError);
}
