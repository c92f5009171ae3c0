package com.pritanix.versyplus.common.type.search.entity;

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
 * SearchEntitiesManager
 */
public interface SearchEntitiesManager extends CacheManager {

    /**
     * This enum lists the same constants as TrendingSearchType, but the two are separate types and
     * can't be used in place of each other.
     */
    enum EntitySearchType {
        NEW_INTERESTS,
        INTERESTS
    }

    /**
     * getCachedHeadSearchEntities
     * @param entitySearchType Entity Search Category
     * @param query Search term to be queried against
     * @return Results from the cache
     */
    @Database
    CachedLocalSearchSummaryResults getCachedHeadSearchEntities(EntitySearchType entitySearchType, String query) throws DatabaseException;

    /**
     * getCachedSearchEntities
     * @param entitySearchType Entity Search Category
     * @param query Search term to be queried against
     * @param start Timestamp to paginate from
     * @return Results from the cache
     */
    @Database
    CachedLocalSearchSummaryResults getCachedSearchEntities(EntitySearchType entitySearchType, String query, long start) throws DatabaseException;

    /**
     * deleteSearchEntities
     * @param entitySearchType Entity Search Category
     * @param query Search term whose cached results are deleted
     */
    @Database
    int deleteSearchEntities(EntitySearchType entitySearchType, String query) throws DatabaseException;


    /**
     * isCacheEmpty
     * @param entitySearchType Entity Search Category
     * @return boolean true if cache is empty, false otherwise
     */
    boolean isCacheEmpty(EntitySearchType entitySearchType) throws DatabaseException;

    /**
     * getCacheCount
     * @param entitySearchType Entity Search Category
     * @return long number of records in the cache
     */
    long getCacheCount(EntitySearchType entitySearchType) throws DatabaseException;


    /**
     * getHeadSearchEntities
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param entitySearchType Entity Search Category
     * @param query Search term to be queried against
     * @param maxResults Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getHeadSearchEntities(SearchEntitiesListener listener, EntitySearchType entitySearchType, String query, int maxResults) throws AsyncTaskException, NetworkException;

    /**
     * getSearchEntities
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param entitySearchType Entity Search Category
     * @param query Search term to be queried against
     * @param state State token to continue paging with
     * @param start Timestamp to start pagination from
     * @param maxResults Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getSearchEntities(SearchEntitiesListener listener, EntitySearchType entitySearchType, String query, String state, long start, long previous, int maxResults) throws AsyncTaskException, NetworkException;


}
