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
     * @param criteria Search term to be queried against
     * @param filters List of ID filters to be leveraged
     * @return Results from the cache
     */
    @Database
    CachedLocalSearchSummaryResults getCachedHeadSearchConnectedUsers(String criteria, List<String> filters) throws DatabaseException;

    /**
     * getCachedSearchConnectedUsers
     * @param criteria Search term to be queried against
     * @param filters List of ID filters to be leveraged
     * @param timeStamp Timestamp to paginate from
     * @return Results from the cache
     */
    @Database
    CachedLocalSearchSummaryResults getCachedSearchConnectedUsers(String criteria, List<String> filters, long timeStamp) throws DatabaseException;


    /**
     * cancelSearchConnectedUsers - Cancels outstanding work
     */
    void cancelSearchConnectedUsers();

    /**
     * getHeadSearchConnectedUsers
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param criteria Search term to be queried against
     * @param filters List of ID filters to be leveraged
     * @param resultCount Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getHeadSearchConnectedUsers(SearchConnectedUsersListener listener, String criteria, List<String> filters, int resultCount) throws AsyncTaskException, NetworkException;

    /**
     * getSearchConnectedUsers
     * @param listener A callback listener to be utlized on background threads to be marshalled onto other threads (such as the UI)
     * @param criteria Search term to be queried against
     * @param filters List of ID filters to be leveraged
     * @param sortField Sort field to order by
     * @param timeStamp Timestamp to start pagination from
     * @param resultCount Desired number of results to be pulled from Network.
     * @return A task ID to correlate which call to this is being executed vs which is being reported on
     */
    @Async
    @Network
    AsyncTaskId getSearchConnectedUsers(SearchConnectedUsersListener listener, String criteria, List<String> filters, String sortField, long timeStamp, long timeEnd, int resultCount) throws AsyncTaskException, NetworkException;


}
