/*
 * Stand-in for Play Services GCM's GcmListenerService (play-services-gcm is not served by any registry
 * reachable here). Push is not rebuilt: no message ever arrives through it.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
