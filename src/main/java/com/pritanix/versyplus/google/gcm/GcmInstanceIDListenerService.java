package com.pritanix.versyplus.google.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.pritanix.versyplus.common.log.L;

/**
 * Reacts to token refresh by discarding the stored token before restarting registration.
 */
public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    private static final String LC_GCM = "GCM-Versy";

    /**
     * Reset must come first, otherwise the registration service would see the old token and reuse
     * it.
     */
    @Override
    public void onTokenRefresh() {
        // instructed by google to refresh the token
        L.i(LC_GCM, "GcmInstanceIDListenerService.onTokenRefresh - instructed to refresh token, setting up gcm..");
        // reset gcm
        GcmHelper.getInstance().reset();
        // refresh gcm token by starting intent service
        Intent intent = new Intent(this, GcmRegistrationIntentService.class);
        //noinspection ConstantConditions
        this.startService(intent);
    }

}
