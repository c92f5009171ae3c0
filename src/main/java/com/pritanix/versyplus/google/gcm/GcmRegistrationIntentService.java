/*
 * Runs on the IntentService worker thread to obtain a push token and register it with the server.
 * When no token is stored, it fetches one from InstanceID for the configured sender id and stores
 * it with the registered flag cleared. The stored token is then sent through
 * GcmConfigManager.activatePush. The flag is set only in onPushActivated, so GcmHelper.verifyGcm
 * keeps starting this service until the server confirms registration.
 */
package com.pritanix.versyplus.google.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.device.gcm.GcmConfigListener;
import com.pritanix.versyplus.common.type.device.gcm.GcmConfigManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

public class GcmRegistrationIntentService extends IntentService {

    private static final String LC_GCM = "GCM-Versy";

    /**
     * Resolved when the class is initialised, so VersyApplication.instance must already be set.
     */
    private static final String GCM_SENDER_ID = VersyApplication.instance
            .getString(R.string.gcm_sender_id);

    /**
     * Both objects are created per service instance. The listener receives the outcome of
     * activatePush through its callbacks rather than as a return value.
     */
    private GcmConfigManager gcmConfigManager = ServiceManager.getInstance().getGcmConfigManager();
    private GcmConfigListener listener = new GcmConfigListenerImpl();

    public GcmRegistrationIntentService() {
        super("GcmRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Checked again here because onTokenRefresh starts this service directly, without
            // going through GcmHelper.verifyGcm.
            if (!UserHelper.getInstance().isUserAuthenticated()) {
                L.w(LC_GCM,
                        "GcmRegistrationIntentService.onHandleIntent - user not authenticated, do nothing");
            } else {
                // try to get token if we don't have one, otherwise use the stored one
                if (!GcmHelper.getInstance().hasGcmToken()) {
                    L.i(LC_GCM,
                            "GcmRegistrationIntentService.onHandleIntent - no gcm token, fetching from google...");
                    InstanceID instanceID = InstanceID.getInstance(this);
                    // InstanceID.getToken blocks on network access, which is acceptable here
                    // because onHandleIntent runs off the main thread. Any failure is caught by
                    // the outer handler.
                    String token = instanceID.getToken(GCM_SENDER_ID,
                            "GCM", null);
                    L.d(LC_GCM, "GcmRegistrationIntentService.onHandleIntent - fetched gcm token: "
                            + token);
                    // store the token and set registered to false
                    PreferenceUtils.setGcmToken(token);
                    // A newly fetched token has not been sent to the server yet, so the flag is
                    // cleared even if an earlier token was registered.
                    PreferenceUtils.setGcmRegistered(false);
                } else {
                    L.d(LC_GCM,
                            "GcmRegistrationIntentService.onHandleIntent - using existing stored token");
                }
                try {
                    // Re-reading from preferences sends both a new and an existing token down one
                    // path. A null or empty token stops here without calling the server.
                    String deviceToken = PreferenceUtils.getGcmToken();
                    if (TextUtils.isEmpty(deviceToken)) {
                        L.e(LC_GCM,
                                "GcmRegistrationIntentService.onHandleIntent - device token is null, do nothing");
                    } else {
                        // ensure the token is registered in the Versy API
                        AsyncTaskId asyncTaskId = gcmConfigManager.activatePush(listener, deviceToken);
                        // don't set registered until after we know that we were successful
                        L.d(LC_GCM,
                                "GcmRegistrationIntentService.onHandleIntent - registering gcm token with api, asyncTaskId: "
                                        + asyncTaskId);
                    }
                } catch (Exception e) {
                    // This inner handler keeps registration failures separate in the log from
                    // token-fetch failures, which reach the outer handler.
                    L.e(LC_GCM,
                            "GcmRegistrationIntentService.onHandleIntent - unable to register gcm token with api",
                            e);
                }
            }
        } catch (Exception e) {
            L.w(LC_GCM,
                    "GcmRegistrationIntentService.onHandleIntent - an error occurred refreshing the gcm token",
                    e);
        }
    }

    private class GcmConfigListenerImpl implements GcmConfigListener {

        @Override
        public void onPushActivated(AsyncTaskId asyncTaskId, String deviceToken) {
            // set registered to true now that we know we succeeded
            L.i(LC_GCM,
                    "GcmRegistrationIntentService.GcmConfigListenerImpl.onPushActivated - asyncTaskId: "
                            + asyncTaskId + ", deviceToken: " + deviceToken);
            // This is the only place the flag becomes true, and only after the server has accepted
            // the token.
            PreferenceUtils.setGcmRegistered(true);
        }

        @Override
        public void onPushDeactivated(AsyncTaskId asyncTaskId) {
            // TODO Not used
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            // On error the registered flag stays false, so a later verifyGcm starts registration
            // again. The cast requires the error to be a VersyAsyncTaskError.
            L.e(LC_GCM,
                    "GcmRegistrationIntentService.GcmConfigListenerImpl.onError - error: "
                            + error);
            // TODO Retry if relevant

            if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) error)) {
            }
        }

    }

}
