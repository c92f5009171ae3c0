package com.pritanix.versyplus.common.type.search.user;

import com.pritanix.core.common.async.Async;
import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.Database;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.Network;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.common.type.CacheManager;
import com.pritanix.versyplus.common.type.search.CachedLocalSearchSummaryResults;

import java.util.List;

/**
 * SearchConnectedUsersManager
 */
public interface SearchConnectedUsersManager extends CacheManager {

    /**
     * getCachedHeadSearchConnectedUsers
     * @param query Search term to be queried against
     * @param categoryIds List of ID filters to be leveraged
     * @return Results from the cache
     */
    @Database
    CachedLocalSearchSummaryResults getCachedHeadSearchConnectedUsers(String query, List<String> categoryIds) throws DatabaseException;

    /**
     * getCachedSearchConnectedUsers
     * @param query Search term to be queried against
     * @param categoryIds List of ID filters to be leveraged
     * @param start Timestamp to paginate from
     * @return Results from the cache
     */
    @Database
    CachedLocalSearchSummaryResults getCachedSearchConnectedUsers(String query, List<String> categoryIds, long start) throws DatabaseException;


    /**
     * cancelSearchConnectedUsers - Cancels outstanding work
     */
    void cancelSearchConnectedUsers();

    /**
     * getHeadSearchConnectedUsers
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param query Search term to be queried against
     * @param categoryIds List of ID filters to be leveraged
     * @param maxResults Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getHeadSearchConnectedUsers(SearchConnectedUsersListener listener, String query, List<String> categoryIds, int maxResults) throws AsyncTaskException, NetworkException;

    /**
     * getSearchConnectedUsers
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param query Search term to be queried against
     * @param categoryIds List of ID filters to be leveraged
     * @param state State token to continue paging with
     * @param start Timestamp to start pagination from
     * @param maxResults Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getSearchConnectedUsers(SearchConnectedUsersListener listener, String query, List<String> categoryIds, String state, long start, long previous, int maxResults) throws AsyncTaskException, NetworkException;


}
