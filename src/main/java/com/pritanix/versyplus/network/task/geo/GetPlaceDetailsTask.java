/*
 * Fetches details for one place, named by a data source and a place id, and stores them through
 * PlaceDetailsDbManager. Both values are checked and encoded into the query string while the super
 * argument is being built, so a bad value throws before the base task exists. execute queues a
 * UserRestApiRequest that expects a PlaceDetail and sends no request object. The response listener
 * passes the result, with the same two values, to storePlaceDetails.
 */
package com.pritanix.versyplus.network.task.geo;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.geo.place.PlaceDetailsListener;
import com.pritanix.versyplus.database.manager.geo.PlaceDetailsDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.PlaceDetail;

public final class GetPlaceDetailsTask extends AsyncRestApiNetworkTask {
    
    /**
     * Placeholders are filled in order: dataSource then placeId. For dataSource "a" and placeId
     * "b" the path becomes /geo/details?dataSource= plus encoded "a", then &placeId= plus encoded
     * "b".
     */
    private static final String ROOT_PATH = "/geo/details?dataSource=%s&placeId=%s";
    
    private final String dataSource;
    private final String placeId;
    
    public GetPlaceDetailsTask(PlaceDetailsListener listener, String dataSource, String placeId) throws AsyncTaskException {
        // generatePath validates and encodes both values before the base constructor receives the
        // path.
        super(generatePath(ROOT_PATH, dataSource, placeId), listener);
        
        // Already checked by generatePath, so both fields are non-empty. They are kept unencoded
        // for the response listener.
        this.dataSource = dataSource;
        this.placeId = placeId;
    }
    
    @Override
    protected AsyncTaskId execute(String url) throws AsyncTaskException, NetworkException {
        
        // No request object follows the error listener, unlike in the discovery and share tasks.
        RestApiRequest<PlaceDetail> apiRequest = new UserRestApiRequest<PlaceDetail>(getGroupId(), url, isRestrictedEndpoint(),
            PlaceDetail.class, new GetPlaceDetailsResponseListener((PlaceDetailsListener) listener, dataSource, placeId),
            new RestApiErrorListener(listener));
        
        return volleyManager.addToRequestQueue(apiRequest);
    }
    
    /**
     * Carries dataSource and placeId so storePlaceDetails receives the identifiers this task asked
     * for, alongside the returned PlaceDetail.
     */
    protected static class GetPlaceDetailsResponseListener extends BaseResponseListener<PlaceDetail> {
        
        private final String dataSource;
        private final String placeId;
        
        protected GetPlaceDetailsResponseListener(PlaceDetailsListener listener, String dataSource, String placeId) {
            super(listener);
            this.dataSource = dataSource;
            this.placeId = placeId;
        }
        
        @Override
        public void onResponse(PlaceDetail response) {
            L.d("Network-Versy", "GetPlaceDetailsTask.GetPlaceDetailsResponseListener.onResponse - PlaceDetail: " + response);
            // The listener and the inherited asyncTaskId are handed to storePlaceDetails;
            // onResponse itself makes no direct call on the listener.
            try {
                PlaceDetailsDbManager.getInstance().storePlaceDetails((PlaceDetailsListener) listener, asyncTaskId, response,
                    dataSource, placeId);
            } catch (DatabaseException e) {
                // A DatabaseException is only logged, and the method ends without any call on the
                // listener.
                L.e("Network-Versy", "GetPlaceDetailsTask.GetPlaceDetailsResponseListener.onResponse - an error occurred caching place details",
                    e);
            }
        }
    }
    
    /**
     * Passed to the request constructor in execute; always true here.
     */
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }
    
    /**
     * Returns "GetPlaceDetailsTask" as the group id for every request this class makes.
     */
    @Override
    protected String getGroupId() {
        return GetPlaceDetailsTask.class.getSimpleName();
    }
    
    /**
     * Static so it can run within the super(...) argument. Each value is rejected if null or
     * empty, and then each is encoded with encodeParameterValue before String.format places them.
     */
    private static String generatePath(String rootPath, String dataSource, String placeId) throws AsyncTaskException {
        if (TextUtils.isEmpty(dataSource)) {
            throw new AsyncTaskException("IllegalArgument: dataSource can not be null");
        }
        
        if (TextUtils.isEmpty(placeId)) {
            throw new AsyncTaskException("IllegalArgument: placeId can not be null");
        }
        
        return String.format(rootPath, encodeParameterValue(dataSource), encodeParameterValue(placeId));
    }
}
