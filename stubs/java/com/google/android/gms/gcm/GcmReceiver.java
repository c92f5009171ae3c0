/*
 * Stand-in for Play Services GCM's GcmReceiver (play-services-gcm is not served by any registry reachable here),
 * the receiver the manifest names for c2dm messages. Push is not rebuilt: it hands nothing on.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
