/*
 * Callback for SearchTrendingManager's network fetches. It hands back the task id, the requested
 * TrendingSearchType and the summary results, so a shared listener can route results by category.
 */
package com.pritanix.versyplus.common.type.search.trending;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalSearchSummaryResults;

/**
 * SearchTrendingListener
 */
public interface SearchTrendingListener extends CallbackListener {

    void onSearchTrendingUpdated(AsyncTaskId taskId, SearchTrendingManager.TrendingSearchType searchType, LocalSearchSummaryResults localSearchSummaryResults);
}
