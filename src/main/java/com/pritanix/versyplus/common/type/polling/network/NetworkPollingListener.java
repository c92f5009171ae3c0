/*
 * Result callbacks for network polls; each method takes an AsyncTaskId, the same type
 * NetworkPollingManager's poll methods return, so a caller can match a result to the request it
 * started.
 */
package com.pritanix.versyplus.common.type.polling.network;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.ListWrapperIClientAlert;

import java.util.List;

public interface NetworkPollingListener extends CallbackListener {

    /**
     * The delta callbacks receive the old delta token, so the caller knows which token the result
     * answers.
     */
    void onPollingCategoryDelta(AsyncTaskId taskId, String oldDeltaToken, List<String> userToContentIds);

    void onPollingContentFeedDelta(AsyncTaskId taskId, String oldDeltaToken, List<String> categoryIds);

    void onPollingDMFeedDelta(AsyncTaskId taskId, String oldDeltaToken, List<String> userIds);

    void onPollingDMUsers(AsyncTaskId taskId, List<String> userIds);

    void onPollingUserCategories(AsyncTaskId taskId, List<String> categoryIds);

    /**
     * This is the only callback that gets a PollingResponse, whose isModified is true only for
     * status 205.
     */
    void onPollingVersyStream(AsyncTaskId taskId, PollingResponse response);

    void onPullAlerts(AsyncTaskId taskId, ListWrapperIClientAlert alerts);
}
