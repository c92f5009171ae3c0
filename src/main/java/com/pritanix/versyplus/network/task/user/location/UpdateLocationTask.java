/*
 * Uploads the device location to the current user's location endpoint and reports whether the
 * server accepted it. The constructor rejects a null Location. execute converts the location to a
 * Geometry body with ModelUtils and queues it as a BackgroundRestApiRequest that expects a
 * BooleanWrapper. On reply, a true value records the current time as the last location refresh in
 * PreferenceUtils. The LocationListener receives onLocationUpdated with the flag in every case.
 */
package com.pritanix.versyplus.network.task.user.location;

import android.location.Location;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.network.base.BaseResponseListener;
import com.pritanix.core.network.task.AsyncRestApiNetworkTask;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.user.location.LocationListener;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.BackgroundRestApiRequest;
import com.pritanix.versyplus.network.api.rest.RestApiErrorListener;
import com.pritanix.versyplus.network.api.rest.RestApiRequest;

import io.swagger.client.model.BooleanWrapper;
import io.swagger.client.model.Geometry;

public final class UpdateLocationTask extends AsyncRestApiNetworkTask {

    private static final String ROOT_PATH = "/users/me/location";

    /**
     * The Location is kept as passed in and converted only when execute runs, so the body reflects
     * the object's state at that moment.
     */
    private final Location location;

    public UpdateLocationTask(final LocationListener locationListener, final Location location)
            throws AsyncTaskException {
        super(ROOT_PATH, locationListener);

        if (location == null) {
            throw new AsyncTaskException("IllegalArgument: location can not be null");
        }

        this.location = location;
    }

    @Override
    protected AsyncTaskId execute(final String absolutePath) throws AsyncTaskException, NetworkException {
        final Geometry body = ModelUtils.convertToGeometry(location);

        final RestApiRequest<BooleanWrapper> request = new BackgroundRestApiRequest<BooleanWrapper>(getGroupId(),
                absolutePath, isRestrictedEndpoint(), BooleanWrapper.class,
                new UpdateLocationTaskResponseListener((LocationListener) listener), new RestApiErrorListener(listener),
                body);
        return volleyManager.addToRequestQueue(request);
    }

    @Override
    protected boolean isRestrictedEndpoint() {
        // This task reports true here, unlike the two identity tasks, which report false.
        return true;
    }

    @Override
    protected String getGroupId() {
        return UpdateLocationTask.class.getSimpleName();
    }

    protected static class UpdateLocationTaskResponseListener extends BaseResponseListener<BooleanWrapper> {

        protected UpdateLocationTaskResponseListener(final LocationListener locationListener) {
            super(locationListener);
        }

        @Override
        public void onResponse(final BooleanWrapper response) {
            L.d("Network-Versy", UpdateLocationTask.class.getSimpleName() + "."
                    + UpdateLocationTaskResponseListener.class.getSimpleName() + ".onResponse - BooleanWrapper: "
                    + response);
            // A null response counts as failure, the same as a false value.
            boolean success = false;
            if (response != null) {
                success = response.getBoolean();
            }
            // Only success moves the refresh timestamp, so a false or null reply leaves the
            // previous time in place while the listener is still told.
            if (success) {
                PreferenceUtils.setLocationLastRefreshMillis(System.currentTimeMillis());
            }
            ((LocationListener) listener).onLocationUpdated(asyncTaskId, success);
        }
    }
}
