/*
 * Keeps the latest device location in a lazily created singleton and decides when to send it to
 * the server through the location manager taken from ServiceManager. setLocation stores a value
 * and runs the update check, while forceUpdate runs the check and skips the change and interval
 * tests. A request goes out only when the user is authenticated, a location is stored and no
 * earlier request is still in flight. isUpdating marks the in-flight request and is cleared by the
 * listener callbacks or by an exception while sending. On success the listener records the sent
 * location as lastReportedLocation, which later checks compare against.
 */
package com.pritanix.versyplus.location;

import android.location.Location;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.user.location.LocationListener;
import com.pritanix.versyplus.common.type.user.location.LocationManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.misc.VersyConstants;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import io.swagger.client.model.Geometry;

import java.lang.ref.WeakReference;

/**
 * This class maintains the client's last known location and will update it as appropriate based on the following optimization considerations:
 *   - The last successfully reported location has different longitude/latitude
 *   - The last fetched time >= LOCATION_REFRESH_INTERVAL_MILLIS
 */
public final class LocationHelper {

    private static LocationHelper instance;

    /**
     * Read once, when the class is initialised, so later changes to the client config do not
     * affect this value.
     */
    private static final int LOCATION_REFRESH_INTERVAL_MILLIS = VersyClientConfigHelper.getInstance().getLocationUpdateFrequencyMillis();

    private LocationManager locationManager;
    /**
     * True from the moment a request is sent until a callback or an exception clears it. While it
     * is true, update checks do nothing and are not queued, so a location set meanwhile is only
     * sent by a later setLocation or forceUpdate.
     */
    private boolean isUpdating;

    private Location location;
    /**
     * Set only when the server reports isUpdated true. It is null until then, so the first check
     * always counts as a change.
     */
    private Location lastReportedLocation;

    private LocationHelper() {
        this.locationManager = ServiceManager.getInstance().getLocationManager();
        // The minutes figure uses integer division, so any part of a minute is dropped from the
        // log.
        L.i("Location-Versy", "LocationHelper.constructor - LOCATION_REFRESH_INTERVAL_MILLIS: " + LOCATION_REFRESH_INTERVAL_MILLIS +
                " (" + LOCATION_REFRESH_INTERVAL_MILLIS / VersyConstants.MINUTE_MILLIS + " mins)");
    }

    /**
     * Update the stored location and submit for server update if appropriate.
     * 
     * @param location - the new location or null to clear stored location
     */
    public void setLocation(Location location) {
        L.d("Location-Versy", "LocationHelper.setLocation - location: " + location);
        // Stored before the check, so getLocation returns it even when no request is sent. Null
        // clears it and makes the check do nothing.
        this.location = location;
        handleLocationUpdate(false);
    }

    /**
     * @return the last known location or null
     */
    public Location getLocation() {
        return location;
    }

    /**
     * @return the last known location as a geometry or null
     */
    public Geometry getLocationAsGeometry() {
        return ModelUtils.convertToGeometry(location);
    }

    /**
     * Immediately submit the stored location for server update if there is a location.
     */
    public void forceUpdate() {
        L.d("Location-Versy", "LocationHelper.forceUpdate");
        if (location == null) {
            L.w("Location-Versy", "LocationHelper.forceUpdate - no location, do nothing");
        } else {
            handleLocationUpdate(true);
        }
    }

    /**
     * Synchronized so that testing and setting isUpdating is atomic across concurrent setLocation
     * and forceUpdate calls.
     */
    private synchronized void handleLocationUpdate(boolean forceUpdate) {
        L.d("Location-Versy", "LocationHelper.handleLocationUpdate - forceUpdate: "+ forceUpdate);
        try {
            if (isUpdating) {
                L.w("Location-Versy", "LocationHelper.handleLocationUpdate - already updating, do nothing");
            } else if (!UserHelper.getInstance().isUserAuthenticated()) {
                L.w("Location-Versy", "LocationHelper.handleLocationUpdate - user not authenticated, do nothing");
            } else if (location == null) {
                L.w("Location-Versy", "LocationHelper.handleLocationUpdate - no location, do nothing");
            } else {
                boolean updateLocation = false;
                // Exact double comparison: any difference in longitude or latitude counts as a
                // move. Accuracy, altitude and time are ignored.
                if (lastReportedLocation == null ||
                        lastReportedLocation.getLongitude() != location.getLongitude() ||
                        lastReportedLocation.getLatitude() != location.getLatitude()) {
                    updateLocation = true;
                }
                // Example with a 60000 ms interval and a last refresh at 1000000: at now 1050000
                // the threshold is 990000, so nothing is sent; at 1070000 the threshold is
                // 1010000, so it is sent. forceUpdate bypasses both the change test and the
                // interval test.
                if (forceUpdate || (updateLocation && PreferenceUtils.getLocationLastRefreshMillis() < (System.currentTimeMillis() - LOCATION_REFRESH_INTERVAL_MILLIS))) {
                    L.i("Location-Versy", "LocationHelper.handleLocationUpdate - trigger update of location, location: " + location);
                    isUpdating = true;
                    // The listener captures this Location instance, so a setLocation during the
                    // request does not change what is recorded as reported.
                    locationManager.updateLocation(new LocationListenerImpl(this, location), location);
                } else {
                    L.i("Location-Versy", "LocationHelper.handleLocationUpdate - update of location not required");
                }
            }
        } catch (Exception e) {
            L.e("Location-Versy", "LocationHelper.handleLocationUpdate - an error occurred handling location", e);
            // Clears the flag set just before the failing call, so one failure does not block all
            // later updates.
            isUpdating = false;
        }
    }

    /**
     * This class is a singleton.
     * @return the singleton instance
     */
    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Static, and holds the helper only weakly, so a pending request does not keep the helper
     * reachable. If the helper is gone, the callbacks do nothing to it.
     */
    private static class LocationListenerImpl implements LocationListener {

        private final WeakReference<LocationHelper> helperWeakRef;
        private final Location location;

        private LocationListenerImpl(LocationHelper helper, Location location) {
            this.helperWeakRef = new WeakReference<LocationHelper>(helper);
            this.location = location;
        }

        @Override
        public void onLocationUpdated(AsyncTaskId asyncTaskId, boolean isUpdated) {
            L.d("Location-Versy", "LocationHelper.LocationListenerImpl.onLocationUpdated - isUpdated: " + isUpdated);
            LocationHelper helper = helperWeakRef.get();
            if (helper != null) {
                if (isUpdated) {
                    // A false isUpdated keeps the previous reported location, so the next check
                    // still sees a change and tries again once the interval allows.
                    helper.lastReportedLocation = location;
                }
                helper.isUpdating = false;
            }
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("Location-Versy", "LocationHelper.LocationListenerImpl.onError - an error occurred updating location, error: " + error);
            // isUpdating is cleared whether or not the shared server-error handler dealt with
            // the error, so later updates are not skipped.
            ServerResponseUtils.handleServerError((VersyAsyncTaskError) error);
            LocationHelper helper = helperWeakRef.get();
            if (helper != null) {
                helper.isUpdating = false;
            }
        }
    }
}
