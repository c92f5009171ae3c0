/*
 * Routes cache and network operations for entity searches to one of two backends chosen by
 * EntitySearchType: INTERESTS goes to the categories database manager and task, and NEW_INTERESTS
 * goes to the new-categories ones. Each typed method is a switch on the type. Any other value
 * fails with DatabaseException for cache calls or AsyncTaskException for network calls, and a null
 * type fails with NullPointerException at the switch. The untyped isCacheEmpty and getCacheCount
 * required by the interface always throw UnsupportedOperationException, so callers must pass a
 * type. Cached pages come back wrapped as CachedLocalSearchSummaryResults, network requests return
 * the AsyncTaskId of the started task, and one shared instance is created lazily.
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
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesListener;
import com.pritanix.versyplus.common.type.search.entity.SearchEntitiesManager;
import com.pritanix.versyplus.database.manager.search.entity.SearchCategoriesDbManager;
import com.pritanix.versyplus.database.manager.search.entity.SearchNewCategoriesDbManager;
import com.pritanix.versyplus.network.task.search.entity.SearchCategoriesTask;
import com.pritanix.versyplus.network.task.search.entity.SearchNewCategoriesTask;

public final class SearchEntitiesManagerImpl extends TypeGenericManager implements SearchEntitiesManager {
    
    private SearchEntitiesManagerImpl() {}

    @Override
    public CachedLocalSearchSummaryResults getCachedHeadSearchEntities(EntitySearchType entitySearchType, 
            String query) throws DatabaseException {
        
        // Assigned in every branch that does not throw, so it is definitely assigned after the
        // switch. A null Pair from either manager yields a null return instead of a wrapped
        // result.
        Pair<Long, LocalSearchSummaryResults> result;
        switch (entitySearchType) {
            case INTERESTS:
                result = SearchCategoriesDbManager.getInstance()
                    .getHeadSearchCategories(query);
                break;
            case NEW_INTERESTS:
                result = SearchNewCategoriesDbManager.getInstance()
                    .getHeadSearchNewCategories(query);
                break;
            default:
                throw new DatabaseException("Entity search type not supported: " + entitySearchType);
        }
        return (result != null) ? new CachedLocalSearchSummaryResults(result.first, result.second) : null;
    }
    
    @Override
    public CachedLocalSearchSummaryResults getCachedSearchEntities(EntitySearchType entitySearchType, 
            String query, long start) throws DatabaseException {
        
        // Uses the same routing as the head lookup, with start passed unchanged to the chosen
        // manager's paged query.
        Pair<Long, LocalSearchSummaryResults> result;
        switch (entitySearchType) {
            case INTERESTS:
                result = SearchCategoriesDbManager.getInstance()
                    .getSearchCategories(query, start);
                break;
            case NEW_INTERESTS:
                result = SearchNewCategoriesDbManager.getInstance()
                    .getSearchNewCategories(query, start);
                break;
            default:
                throw new DatabaseException("Entity search type not supported: " + entitySearchType);
        }
        return (result != null) ? new CachedLocalSearchSummaryResults(result.first, result.second) : null;
    }
    
    @Override
    public int deleteSearchEntities(EntitySearchType entitySearchType, String query) 
            throws DatabaseException {
        
        // Returns the row count reported by whichever manager handled the type; the query is
        // passed to that manager unchanged.
        int rowsDeleted;
        switch (entitySearchType) {
            case INTERESTS:
                rowsDeleted = SearchCategoriesDbManager.getInstance()
                    .deleteSearchCategories(query);
                break;
            case NEW_INTERESTS:
                rowsDeleted = SearchNewCategoriesDbManager.getInstance()
                    .deleteSearchNewCategories(query);
                break;
            default:
                throw new DatabaseException("Entity search type not supported: " + entitySearchType);
        }
        return rowsDeleted;
    }
        
    @Override
    public boolean isCacheEmpty(EntitySearchType entitySearchType) throws DatabaseException {
        
        // Only the cache for the given type is checked, so INTERESTS can report empty while
        // NEW_INTERESTS does not.
        boolean isEmpty;
        switch (entitySearchType) {
            case INTERESTS:
                isEmpty = SearchCategoriesDbManager.getInstance()
                    .isEmpty();
                break;
            case NEW_INTERESTS:
                isEmpty = SearchNewCategoriesDbManager.getInstance()
                    .isEmpty();
                break;
            default:
                throw new DatabaseException("Entity search type not supported: " + entitySearchType);
        }
        return isEmpty;
    }    
    
    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        // UnsupportedOperationException is unchecked, so it escapes callers that only catch
        // DatabaseException.
        throw new UnsupportedOperationException("Must call isCacheEmpty(EntitySearchType)");
    }    

    @Override
    public long getCacheCount(EntitySearchType entitySearchType) throws DatabaseException {
        
        // Counts the selected cache only; a total across both types needs one call per type, added
        // together.
        long count;
        switch (entitySearchType) {
            case INTERESTS:
                count = SearchCategoriesDbManager.getInstance()
                    .getCount();
                break;
            case NEW_INTERESTS:
                count = SearchNewCategoriesDbManager.getInstance()
                    .getCount();
                break;
            default:
                throw new DatabaseException("Entity search type not supported: " + entitySearchType);
        }
        return count;            
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        // Like the untyped isCacheEmpty, this refuses to answer without a type.
        throw new UnsupportedOperationException("Must call getCacheCount(EntitySearchType)");
    } 

    @Override
    public AsyncTaskId getHeadSearchEntities(SearchEntitiesListener listener, EntitySearchType entitySearchType, 
        String query, int maxResults) throws AsyncTaskException, NetworkException {
    
        // Each branch builds a first-page task from query and maxResults only. Unsupported types
        // throw AsyncTaskException here, unlike the cache methods, to match this method's throws
        // clause.
        AsyncTaskId id;
        switch (entitySearchType) {
            case INTERESTS:
                id = new SearchCategoriesTask(listener, query, maxResults).execute();
                break;
            case NEW_INTERESTS:
                id = new SearchNewCategoriesTask(listener, query, maxResults).execute();
                break;
            default:
                throw new AsyncTaskException("Entity search type not supported: " + entitySearchType);
        }
        return id;                
    }

    @Override
    public AsyncTaskId getSearchEntities(SearchEntitiesListener listener, EntitySearchType entitySearchType, 
        String query, String state, long start, long previous, int maxResults) throws AsyncTaskException, 
        NetworkException {
    
        AsyncTaskId id;
        switch (entitySearchType) {
            case INTERESTS:
                // For either type, a start that marks the beginning of a stream sequence drops
                // state and previous and runs the same first-page task as getHeadSearchEntities.
                // Any other start builds the continuation task with state, start and previous.
                id = ModelUtils.isStreamSequenceStart(start) ?
                    new SearchCategoriesTask(listener, query, maxResults).execute() :
                    new SearchCategoriesTask(listener, query, state, start, previous, maxResults).execute();
                break;
            case NEW_INTERESTS:
                id = ModelUtils.isStreamSequenceStart(start) ?
                    new SearchNewCategoriesTask(listener, query, maxResults).execute() :
                    new SearchNewCategoriesTask(listener, query, state, start, previous, maxResults).execute();
                break;
            default:
                throw new AsyncTaskException("Entity search type not supported: " + entitySearchType);
        }
        return id;                
    }

    @Override
    public boolean reset() {
        // success becomes true only after both resets finish without a DatabaseException; their
        // boolean results are not read. The categories cache is reset first, so if it throws, the
        // new-categories reset never runs and the method logs and returns false.
        boolean success = false;
        try {
            SearchCategoriesDbManager.getInstance().reset();
            SearchNewCategoriesDbManager.getInstance().reset();
            success = true;
        } catch (DatabaseException e) {
            L.e("Service-Versy", "SearchEntitiesManagerImpl.reset - an error occurred resetting", e);
        }
        return success;
    }
    
    /**
     * Lazily created on the first getInstance call; synchronized access keeps concurrent first
     * calls from building two instances.
     */
    private static SearchEntitiesManagerImpl instance;
    public static synchronized SearchEntitiesManager getInstance() {
        if (instance == null) {
            instance = new SearchEntitiesManagerImpl();
        }
        return instance;
    }
}
