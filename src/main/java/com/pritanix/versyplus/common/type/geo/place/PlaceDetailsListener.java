package com.pritanix.versyplus.common.type.geo.place;

import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.type.CallbackListener;

import io.swagger.client.model.PlaceDetail;

/**
 * Callback for place details requests; the task id matches the one returned by getPlaceDetails.
 */
public interface PlaceDetailsListener extends CallbackListener {

    /**
     * Returned when a place details request has completed.
     * @param taskId the get place details asynchronous task identifier.
     *           {@see PlaceDetailsManager#getPlaceDetails(PlaceDetailsListener, String, String)}.
     * @param placeDetail the place details.
     */
    void onPlaceDetailsUpdated(AsyncTaskId taskId, PlaceDetail placeDetail);
}
