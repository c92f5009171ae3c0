package com.pritanix.versyplus.common.type.search.user;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalSearchSummaryResults;

import java.util.List;

/**
 * SearchConnectedUsersListener
 */
public interface SearchConnectedUsersListener extends CallbackListener {

    /**
     * The query and categoryIds are passed back so a callback can be matched to the query that
     * produced it.
     */
    void onSearchConnectedUsersUpdated(AsyncTaskId taskId,  String query, List<String> categoryIds, LocalSearchSummaryResults localSearchSummaryResults);
}
