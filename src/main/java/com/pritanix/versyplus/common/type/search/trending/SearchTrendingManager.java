package com.pritanix.versyplus.common.type.search.trending;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.type.search.CachedLocalSearchSummaryResults;

/**
 * SearchTrendingManager
 */
public interface SearchTrendingManager extends CacheManager {

    /**
     * This enum lists the same constants as EntitySearchType, but the two are separate types and
     * can't be used in place of each other.
     */
    enum TrendingSearchType {
        NEW_INTERESTS,
        INTERESTS
    }

    /**
     * getCachedHeadSearchTrending
     * @param trendingSearchType Trending Search Category
     * @return Results from the cache
     */
    @Database
    CachedLocalSearchSummaryResults getCachedHeadSearchTrending(TrendingSearchType trendingSearchType) throws DatabaseException;

    /**
     * getCachedSearchTrending
     * @param trendingSearchType Trending Search Category
     * @param start Timestamp to paginate from
     * @return Results from the cache
     */
    @Database
    CachedLocalSearchSummaryResults getCachedSearchTrending(TrendingSearchType trendingSearchType, long start) throws DatabaseException;

    /**
     * deleteSearchTrending
     * @param trendingSearchType Trending Search Category whose cached results are deleted
     */
    @Database
    int deleteSearchTrending(TrendingSearchType trendingSearchType) throws DatabaseException;


    /**
     * isCacheEmpty
     * @param trendingSearchType Trending Search Category
     * @return boolean true if cache is empty, false otherwise
     */
    boolean isCacheEmpty(TrendingSearchType trendingSearchType) throws DatabaseException;

    /**
     * getCacheCount
     * @param trendingSearchType Trending Search Category
     * @return long number of records in the cache
     */
    long getCacheCount(TrendingSearchType trendingSearchType) throws DatabaseException;


    /**
     * getHeadSearchTrending
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param trendingSearchType Trending Search Category
     * @param maxResults Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getHeadSearchTrending(SearchTrendingListener listener, TrendingSearchType trendingSearchType, int maxResults) throws AsyncTaskException, NetworkException;

    /**
     * getSearchTrending
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param trendingSearchType Trending Search Category
     * @param state State token to continue paging with
     * @param start Timestamp to start pagination from
     * @param maxResults Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getSearchTrending(SearchTrendingListener listener, TrendingSearchType trendingSearchType, String state, long start, long previous, int maxResults) throws AsyncTaskException, NetworkException;

}
