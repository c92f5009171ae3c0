package com.pritanix.versyplus.common.type.geo.discover;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;
import com.pritanix.versyplus.common.model.LocalRelativePlacePage;

/**
 * Callback for place discovery requests; the task id ties each result back to the call that
 * returned it.
 */
public interface PlaceDiscoveryListener extends CallbackListener {

    /**
     * Returned when a place discovery request has completed.
     * @param taskId the place discovery asynchronous task identifier.
     *           {@see PlaceDiscoveryManager#getPlaceDiscovery(PlaceDiscoveryListener, Location, String, long, long)}.
     * @param localRelativePlacePage the discovered place page.
     */
    void onPlaceDiscoveryUpdated(AsyncTaskId taskId, LocalRelativePlacePage localRelativePlacePage);
}
