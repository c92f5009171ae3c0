/*
 * Decides whether push registration needs to run and clears its state, which is read and written
 * through PreferenceUtils as a stored token and a registered flag. verifyGcm checks the user and
 * Google Play Services, then starts GcmRegistrationIntentService when either piece of state is
 * missing. reset clears both, so the next check or registration run starts again from a fresh
 * token.
 */
package com.pritanix.versyplus.google.gcm;

import android.content.Intent;

import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.PreferenceUtils;
import com.pritanix.versyplus.google.play.GooglePlayServicesHelper;

public final class GcmHelper {

    private static final String LC_GCM = "GCM-Versy";

    private static GcmHelper instance = null;

    private GcmHelper() {
    }

    public void verifyGcm() {
        if (!UserHelper.getInstance().isUserAuthenticated()) {
            L.w(LC_GCM, "GcmHelper.verifyGcm - user not authenticated, do nothing");
        } else if (!GooglePlayServicesHelper.getInstance().isGooglePlayServicesAvailable()) {
            L.w(LC_GCM, "GcmHelper.verifyGcm - Google Play Services unavailable");
        } else if (!getInstance().hasGcmToken() || !getInstance().isRegistered()) {
            L.i(LC_GCM, "GcmHelper.verifyGcm - missing gcm token or not registered, setting up gcm...");
            Intent intent = new Intent(VersyApplication.instance, GcmRegistrationIntentService.class);
            //noinspection ConstantConditions
            VersyApplication.instance.startService(intent);
        }
    }

    public boolean hasGcmToken() {
        return PreferenceUtils.getGcmToken() != null;
    }

    public boolean isRegistered() {
        return PreferenceUtils.isGcmRegistered();
    }

    /**
     * With the token set to null, hasGcmToken returns false, and the registration service then
     * fetches a new token instead of reusing the stored one.
     */
    public void reset() {
        PreferenceUtils.setGcmToken(null);
        PreferenceUtils.setGcmRegistered(false);
    }

    /**
     * Lazily created; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized GcmHelper getInstance() {
        if (instance == null) {
            instance = new GcmHelper();
        }
        return instance;
    }

}
