/*
 * Routes cache and network operations for trending searches to one of two backends chosen by
 * TrendingSearchType: INTERESTS goes to the categories-trending database manager and task, and
 * NEW_INTERESTS to the new-categories-trending ones. Unlike entity search, no query string is
 * involved. Cached reads take only a type and an optional start, and network requests take a
 * listener, the type and paging values. Each typed method switches on the type and throws
 * DatabaseException for cache calls or AsyncTaskException for network calls on any other value,
 * while the untyped size and emptiness methods always throw UnsupportedOperationException. One
 * instance is created lazily behind a synchronized accessor.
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
import com.pritanix.versyplus.common.type.search.trending.SearchTrendingListener;
import com.pritanix.versyplus.common.type.search.trending.SearchTrendingManager;
import com.pritanix.versyplus.database.manager.search.trending.SearchCategoriesTrendingDbManager;
import com.pritanix.versyplus.database.manager.search.trending.SearchNewCategoriesTrendingDbManager;
import com.pritanix.versyplus.network.task.search.trending.SearchCategoriesTrendingTask;
import com.pritanix.versyplus.network.task.search.trending.SearchNewCategoriesTrendingTask;

public final class SearchTrendingManagerImpl extends TypeGenericManager implements SearchTrendingManager {
    
    private SearchTrendingManagerImpl() {}

    @Override
    public CachedLocalSearchSummaryResults getCachedHeadSearchTrending(TrendingSearchType trendingSearchType) 
            throws DatabaseException {
        
        // Reads the first cached page for the selected type. A null Pair from the manager is
        // returned as null; otherwise its first and second fill the
        // CachedLocalSearchSummaryResults.
        Pair<Long, LocalSearchSummaryResults> result;
        switch (trendingSearchType) {
            case INTERESTS:
                result = SearchCategoriesTrendingDbManager.getInstance()
                    .getHeadSearchCategoriesTrending();
                break;
            case NEW_INTERESTS:
                result = SearchNewCategoriesTrendingDbManager.getInstance()
                    .getHeadSearchNewCategoriesTrending();
                break;
            default:
                throw new DatabaseException("Trending search type not supported: " + trendingSearchType);
        }
        return (result != null) ? new CachedLocalSearchSummaryResults(result.first, result.second) : null;
    }
    
    @Override
    public CachedLocalSearchSummaryResults getCachedSearchTrending(TrendingSearchType trendingSearchType, 
            long start) throws DatabaseException {
        
        // Paged variant of the head lookup; start goes unchanged to the chosen manager.
        Pair<Long, LocalSearchSummaryResults> result;
        switch (trendingSearchType) {
            case INTERESTS:
                result = SearchCategoriesTrendingDbManager.getInstance()
                    .getSearchCategoriesTrending(start);
                break;
            case NEW_INTERESTS:
                result = SearchNewCategoriesTrendingDbManager.getInstance()
                    .getSearchNewCategoriesTrending(start);
                break;
            default:
                throw new DatabaseException("Entity search type not supported: " + trendingSearchType);
        }
        return (result != null) ? new CachedLocalSearchSummaryResults(result.first, result.second) : null;
    }
    
    @Override
    public int deleteSearchTrending(TrendingSearchType trendingSearchType) 
            throws DatabaseException {
        
        // Delegates to the chosen manager's no-argument delete and returns the row count that
        // manager reports.
        int rowsDeleted;
        switch (trendingSearchType) {
            case INTERESTS:
                rowsDeleted = SearchCategoriesTrendingDbManager.getInstance()
                    .deleteSearchCategoriesTrending();
                break;
            case NEW_INTERESTS:
                rowsDeleted = SearchNewCategoriesTrendingDbManager.getInstance()
                    .deleteSearchNewCategoriesTrending();
                break;
            default:
                throw new DatabaseException("Entity search type not supported: " + trendingSearchType);
        }
        return rowsDeleted;
    }

    @Override
    public boolean isCacheEmpty(TrendingSearchType trendingSearchType) throws DatabaseException {
        
        // Checks only the selected type's cache; a null type throws NullPointerException at the
        // switch before any database call.
        boolean isEmpty;
        switch (trendingSearchType) {
            case INTERESTS:
                isEmpty = SearchCategoriesTrendingDbManager.getInstance()
                    .isEmpty();
                break;
            case NEW_INTERESTS:
                isEmpty = SearchNewCategoriesTrendingDbManager.getInstance()
                    .isEmpty();
                break;
            default:
                throw new DatabaseException("Entity search type not supported: " + trendingSearchType);
        }
        return isEmpty;
    }    
    
    @Override
    public boolean isCacheEmpty() throws DatabaseException {
        // UnsupportedOperationException is unchecked, so callers that catch only DatabaseException
        // do not handle it; use the typed overload.
        throw new UnsupportedOperationException("Must call isCacheEmpty(TrendingSearchType)");
    }    

    @Override
    public long getCacheCount(TrendingSearchType trendingSearchType) throws DatabaseException {
        
        // Counts the selected cache only; a total across both types needs two calls.
        long count;
        switch (trendingSearchType) {
            case INTERESTS:
                count = SearchCategoriesTrendingDbManager.getInstance()
                    .getCount();
                break;
            case NEW_INTERESTS:
                count = SearchNewCategoriesTrendingDbManager.getInstance()
                    .getCount();
                break;
            default:
                throw new DatabaseException("Entity search type not supported: " + trendingSearchType);
        }
        return count;            
    }

    @Override
    public long getCacheCount() throws DatabaseException {
        throw new UnsupportedOperationException("Must call getCacheCount(TrendingSearchType)");
    } 

    @Override
    public AsyncTaskId getHeadSearchTrending(SearchTrendingListener listener, TrendingSearchType trendingSearchType, int maxResults) 
            throws AsyncTaskException, NetworkException {
    
        // Both first-page tasks take only the listener and maxResults. An unsupported type raises
        // AsyncTaskException here, matching this method's throws clause rather than the
        // DatabaseException used by the cache methods.
        AsyncTaskId id;
        switch (trendingSearchType) {
            case INTERESTS:
                id = new SearchCategoriesTrendingTask(listener, maxResults).execute();
                break;
            case NEW_INTERESTS:
                id = new SearchNewCategoriesTrendingTask(listener, maxResults).execute();
                break;
            default:
                throw new AsyncTaskException("Entity search type not supported: " + trendingSearchType);
        }
        return id;                
    }

    @Override
    public AsyncTaskId getSearchTrending(SearchTrendingListener listener, TrendingSearchType trendingSearchType, String state, 
            long start, long previous, int maxResults) throws AsyncTaskException, NetworkException {
    
        AsyncTaskId id;
        switch (trendingSearchType) {
            case INTERESTS:
                // When isStreamSequenceStart accepts start, state and previous are ignored and the
                // same task as getHeadSearchTrending runs. Any other start passes state, start and
                // previous to the continuation constructor.
                id = ModelUtils.isStreamSequenceStart(start) ?
                    new SearchCategoriesTrendingTask(listener, maxResults).execute() :
                    new SearchCategoriesTrendingTask(listener, state, start, previous, maxResults).execute();
                break;
            case NEW_INTERESTS:
                id = ModelUtils.isStreamSequenceStart(start) ?
                    new SearchNewCategoriesTrendingTask(listener, maxResults).execute() :
                    new SearchNewCategoriesTrendingTask(listener, state, start, previous, maxResults).execute();
                break;
            default:
                throw new AsyncTaskException("Entity search type not supported: " + trendingSearchType);
        }
        return id;                
    }

    @Override
    public boolean reset() {
        // success turns true only when both resets complete without a DatabaseException; their
        // boolean results are ignored. The new-categories cache is reset first, the reverse of the
        // entity manager, so a failure there skips the categories reset and the method logs and
        // returns false.
        boolean success = false;
        try {
            SearchNewCategoriesTrendingDbManager.getInstance().reset();
            SearchCategoriesTrendingDbManager.getInstance().reset();
            success = true;
        } catch (DatabaseException e) {
            L.e("Service-Versy", "SearchTrendingManagerImpl.reset - an error occurred resetting", e);
        }
        return success;
    }
    
    /**
     * Created on first request and shared afterwards; the synchronized accessor stops two threads
     * from both seeing null and creating separate instances.
     */
    private static SearchTrendingManagerImpl instance;
    public static synchronized SearchTrendingManager getInstance() {
        if (instance == null) {
            instance = new SearchTrendingManagerImpl();
        }
        return instance;
    }
}
