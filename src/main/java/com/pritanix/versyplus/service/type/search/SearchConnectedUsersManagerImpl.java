/*
 * Serves searches for connected users, filtered by a query and a list of category ids, from two
 * sources. Cached pages are read through the search-users database manager, and network tasks are
 * started with a listener and return an AsyncTaskId. Cached reads turn the database's Pair into a
 * CachedLocalSearchSummaryResults, while network requests pick a first-page or continuation task
 * based on the start position. Cache size, emptiness and reset all go straight to the same
 * database manager, and one shared instance is created lazily behind a synchronized accessor.
 */
package com.pritanix.versyplus.service.type.search;

import android.util.Pair;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalSearchSummaryResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.search.CachedLocalSearchSummaryResults;
import com.pritanix.versyplus.common.type.search.user.SearchConnectedUsersListener;
import com.pritanix.versyplus.common.type.search.user.SearchConnectedUsersManager;
import com.pritanix.versyplus.database.manager.search.user.SearchConnectedUsersDbManager;
import com.pritanix.versyplus.network.task.search.user.SearchCategoryUsersTask;

import java.util.List;

public final class SearchConnectedUsersManagerImpl extends TypeGenericManager implements SearchConnectedUsersManager {
    
    private SearchConnectedUsersManagerImpl() {}

    @Override
    public CachedLocalSearchSummaryResults getCachedHeadSearchConnectedUsers(String query, List<String> categoryIds) 
            throws DatabaseException {
        
        // A null Pair from the database manager is returned as null rather than wrapped; otherwise
        // its first and second become the two parts of the cached result.
        Pair<Long, LocalSearchSummaryResults> result = 
                SearchConnectedUsersDbManager.getInstance().getHeadSearchConnectedUsers(query, categoryIds);
        
        return (result != null) ? new CachedLocalSearchSummaryResults(result.first, result.second) : null;
    }
    
    @Override
    public CachedLocalSearchSummaryResults getCachedSearchConnectedUsers(String query, List<String> categoryIds, long start) 
            throws DatabaseException {
        
        // Works like the head lookup but reads from the given start position, which is handed to
        // the database manager unchanged.
        Pair<Long, LocalSearchSummaryResults> result = 
                SearchConnectedUsersDbManager.getInstance().getSearchConnectedUsers(query, categoryIds, start);
        
        return (result != null) ? new CachedLocalSearchSummaryResults(result.first, result.second) : null;
    }

    @Override
    public AsyncTaskId getHeadSearchConnectedUsers(SearchConnectedUsersListener listener, String query, 
            List<String> categoryIds, int maxResults) throws AsyncTaskException, NetworkException {
                
        return new SearchCategoryUsersTask(listener, query, categoryIds, maxResults)
                .execute();
    }

    @Override
    public AsyncTaskId getSearchConnectedUsers(SearchConnectedUsersListener listener, String query, List<String> categoryIds, 
            String state, long start, long previous, int maxResults) throws AsyncTaskException, NetworkException {

        // When start marks the beginning of a stream sequence, state and previous are ignored and
        // the same first-page task as getHeadSearchConnectedUsers runs. Any other start passes
        // state, start and previous so the task continues from that point.
        return ModelUtils.isStreamSequenceStart(start) ? 
                new SearchCategoryUsersTask(listener, query, categoryIds, maxResults).execute() :
                new SearchCategoryUsersTask(listener, query, categoryIds, state, start, previous, maxResults)
                 .execute();
    }    
    
    @Override
    public void cancelSearchConnectedUsers() {
        cancelPendingRequests("SearchConnectedUsersTask");
    }

    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        return SearchConnectedUsersDbManager.getInstance().isEmpty();
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        return SearchConnectedUsersDbManager.getInstance().getCount();
    }

    @Override
    public boolean reset() {
        // Starts false, so a DatabaseException, which is logged and swallowed, makes the method
        // return false; otherwise the database manager's own boolean is returned.
        boolean success = false;
        try {
            success = SearchConnectedUsersDbManager.getInstance().reset(); 
        } catch (DatabaseException e) {
            L.e("Service-Versy", "SearchConnectedUsersManagerImpl.reset - an error occurred resetting", e);
        }
        return success;
    }

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two concurrent first
     * calls from each building an instance.
     */
    private static SearchConnectedUsersManagerImpl instance;
    public static synchronized SearchConnectedUsersManager getInstance() {
        if (instance == null) {
            instance = new SearchConnectedUsersManagerImpl();
        }
        return instance;
    }
}
