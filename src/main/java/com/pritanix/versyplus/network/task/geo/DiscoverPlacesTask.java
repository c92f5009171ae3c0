/*
 * Requests a page of places discovered around a Location and passes the result to
 * PlaceDiscoveryDbManager for storage. One constructor targets the first page and leaves start and
 * previous at their field defaults. The other adds an encoded pagingState query and a
 * caller-supplied sequence pair, which it checks before use. execute converts the location to a
 * Geometry and queues a UserRestApiRequest that expects a RelativePlacePage. The response listener
 * then hands that page, with the location string, start and previous, to storePlaceDiscoveryPage.
 * A storage failure is logged, and this code makes no call on the listener for it.
 */
package com.pritanix.versyplus.network.task.geo;

import android.location.Location;
import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.database.DatabaseException;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalRelativePlacePage;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.geo.discover.PlaceDiscoveryListener;
import com.pritanix.versyplus.database.manager.geo.PlaceDiscoveryDbManager;
import com.pritanix.versyplus.network.api.UserRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.Geometry;
import io.swagger.client.model.RelativePlacePage;

public final class DiscoverPlacesTask extends AsyncRestApiNetworkTask {
    
    private static final String ROOT_PATH = "/geo/discover";
    /**
     * generatePath fills the %s with the encoded paging state, giving ROOT_PATH followed by
     * ?pagingState= and the encoded token.
     */
    private static final String ROOT_PAGINATION_PATH = ROOT_PATH + "?pagingState=%s";
    
    private final Location location;
    /**
     * Derived from location in each constructor and carried to the response listener, which passes
     * it to storePlaceDiscoveryPage with the page.
     */
    private final String locationStr;
    
    /**
     * Defaults for the first-page constructor; the paging constructor replaces both once its
     * checks pass.
     */
    private long start = ModelUtils.STREAM_SEQ_START;
    private long previous = ModelUtils.STREAM_NO_SEQ;
    
    public DiscoverPlacesTask(PlaceDiscoveryListener listener, Location location) throws AsyncTaskException {
        super(ROOT_PATH, listener);
        
        // Checked before toLocationStr is called, so a null location never reaches it.
        if (location == null) {
            throw new AsyncTaskException("IllegalArgument: location can not be null");
        }
        
        this.location = location;
        this.locationStr = LocalRelativePlacePage.toLocationStr(location);
        
        // An empty result from toLocationStr also throws; the message appends the location's
        // toString.
        if (TextUtils.isEmpty(locationStr)) {
            throw new AsyncTaskException("IllegalArgument: illegal location: " + location);
        }
    }
    
    public DiscoverPlacesTask(PlaceDiscoveryListener listener, Location location, String state, long start, long previous)
        throws AsyncTaskException {
        // generatePath runs as the argument to super, before the base constructor, so a null or
        // empty state throws before anything else is built.
        super(generatePath(ROOT_PAGINATION_PATH, state), listener);
        
        if (location == null) {
            throw new AsyncTaskException("IllegalArgument: location can not be null");
        }
        
        this.location = location;
        this.locationStr = LocalRelativePlacePage.toLocationStr(location);
        
        if (TextUtils.isEmpty(locationStr)) {
            throw new AsyncTaskException("IllegalArgument: illegal location: " + location);
        }
        
        // Three checks decide which pairs are accepted. start must pass
        // isValidStreamSequenceStart, previous must be below start, and previous may be negative
        // only when start is the first sequence. For example, start 5 with previous 5 fails the
        // second check, and start 5 with previous -1 fails the third unless
        // isStreamSequenceStart(5) holds.
        if (!ModelUtils.isValidStreamSequenceStart(start)) {
            throw new AsyncTaskException("IllegalArgument: start must be >= 0");
        }
        
        if (previous >= start) {
            throw new AsyncTaskException("IllegalArgument: previous can not be >= start");
        }
        
        if (!ModelUtils.isStreamSequenceStart(start) && previous < 0) {
            throw new AsyncTaskException(
                "IllegalArgument: previous seq can not be less than 0 if start is not pointing to first sequence (0)");
        }
        
        this.start = start;
        this.previous = previous;
    }
    
    @Override
    protected AsyncTaskId execute(String url) throws AsyncTaskException, NetworkException {
        
        // The Geometry built from location is the request's last argument; locationStr is not sent
        // and serves only the storage call.
        Geometry request = ModelUtils.convertToGeometry(location);
        
        // The response listener gets locationStr, start and previous, so the stored page is tied
        // to the location and sequence values this task was built with. Errors go to
        // RestApiErrorListener.
        RestApiRequest<RelativePlacePage> apiRequest = new UserRestApiRequest<RelativePlacePage>(getGroupId(), url,
            isRestrictedEndpoint(), RelativePlacePage.class, new DiscoverPlacesResponseListener((PlaceDiscoveryListener) listener,
                locationStr, start, previous), new RestApiErrorListener(listener), request);
        
        return volleyManager.addToRequestQueue(apiRequest);
    }
    
    /**
     * Copies the task's location string and sequence pair, so onResponse can store the page
     * without reaching back into the task.
     */
    protected static class DiscoverPlacesResponseListener extends BaseResponseListener<RelativePlacePage> {
        
        private String locationStr;
        private long start;
        private long previous;
        
        protected DiscoverPlacesResponseListener(PlaceDiscoveryListener listener, String locationStr, long start, long previous) {
            super(listener);
            this.locationStr = locationStr;
            this.start = start;
            this.previous = previous;
        }
        
        @Override
        public void onResponse(RelativePlacePage response) {
            L.d("Network-Versy", "DiscoverPlacesTask.DiscoverPlacesResponseListener.onResponse - BooleanWrapper: "
                + response);
            // onResponse makes no direct call on the listener. It passes the listener and the
            // inherited asyncTaskId to storePlaceDiscoveryPage together with the page.
            try {
                PlaceDiscoveryDbManager.getInstance().storePlaceDiscoveryPage((PlaceDiscoveryListener) listener, asyncTaskId,
                    response, locationStr, start, previous);
            } catch (DatabaseException e) {
                // A DatabaseException is only logged, and the method then returns without any call
                // on the listener.
                L.e("Network-Versy",
                    "DiscoverPlacesTask.DiscoverPlacesResponseListener.onResponse - an error occurred caching discovered places", e);
            }
        }
    }
    
    /**
     * Forwarded to the request constructor in execute; true for every instance.
     */
    @Override
    protected boolean isRestrictedEndpoint() {
        return true;
    }
    
    /**
     * Returns "DiscoverPlacesTask", the group id shared by both first-page and paged requests.
     */
    @Override
    protected String getGroupId() {
        return DiscoverPlacesTask.class.getSimpleName();
    }
    
    /**
     * Static so it can run inside the super(...) argument. It rejects a null or empty state, then
     * fills the %s in rootPath with the state as encoded by encodeParameterValue.
     */
    private static String generatePath(String rootPath, String state) throws AsyncTaskException {
        if (TextUtils.isEmpty(state)) {
            throw new AsyncTaskException("IllegalArgument: state can not be null");
        }
        
        return String.format(rootPath, encodeParameterValue(state));
    }
}
