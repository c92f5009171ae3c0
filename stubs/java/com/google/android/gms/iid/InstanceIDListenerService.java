/*
 * Stand-in for Play Services' InstanceIDListenerService (play-services-iid is not served by any registry
 * reachable here). Push is not rebuilt: no token refresh is ever announced.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
