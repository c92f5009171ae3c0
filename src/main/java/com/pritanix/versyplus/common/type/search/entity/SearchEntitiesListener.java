/*
 * Callback for SearchEntitiesManager's network searches. The EntitySearchType is passed back so
 * one listener can tell NEW_INTERESTS results from INTERESTS results.
 */
package com.pritanix.versyplus.common.type.search.entity;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalSearchSummaryResults;

/**
 * SearchEntitiesListener
 */
public interface SearchEntitiesListener extends CallbackListener {

    void onSearchEntitiesUpdated(AsyncTaskId taskId,  SearchEntitiesManager.EntitySearchType searchType, LocalSearchSummaryResults localSearchSummaryResults);
}
