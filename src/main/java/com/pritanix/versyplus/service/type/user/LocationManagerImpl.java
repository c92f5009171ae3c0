/*
 * Sends the device location for the user by wrapping the caller's Location and listener in an
 * UpdateLocationTask and returning the AsyncTaskId from its execute(). The class is a singleton
 * that holds no other state.
 */
package com.pritanix.versyplus.service.type.user;

import android.location.Location;

import com.pritanix.core.common.async.AsyncTaskException;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.network.NetworkException;
import com.pritanix.core.service.type.TypeGenericManager;
import com.pritanix.versyplus.common.type.user.location.LocationListener;
import com.pritanix.versyplus.common.type.user.location.LocationManager;
import com.pritanix.versyplus.network.task.user.location.UpdateLocationTask;

public final class LocationManagerImpl extends TypeGenericManager implements LocationManager {

    private static LocationManagerImpl instance;

    private LocationManagerImpl() {
    }

    @Override
    public AsyncTaskId updateLocation(LocationListener listener, Location location) throws AsyncTaskException,
            NetworkException {
        // A fresh task is built on each call, so each location update is executed independently of
        // earlier ones.
        return new UpdateLocationTask(listener, location).execute();
    }

    /**
     * Creates the instance lazily under synchronized: the first call builds the only instance and
     * later calls return it.
     */
    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManagerImpl();
        }
        return instance;
    }

}
