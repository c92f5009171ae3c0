/*
 * Checks through GoogleApiAvailability whether Google Play Services is usable on the device. When
 * it is not, but the user can fix it, shows the library's error dialog over a given activity.
 * Callers share one object obtained from getInstance. Both methods read the status with
 * VersyApplication.instance as the context, so that field must be set before either is called.
 */
package com.pritanix.versyplus.google.play;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;

public final class GooglePlayServicesHelper {

    /**
     * Created on the first getInstance call and reused afterwards; the private constructor stops
     * other code from creating more.
     */
    private static GooglePlayServicesHelper instance;

    /**
     * Passed to showErrorDialogFragment, so the host activity receives the dialog's resolution
     * result under this request code.
     */
    private static final int PLAY_SERVICES_REQUEST_CODE = 9000;

    private GooglePlayServicesHelper() {
        super();
    }

    public boolean isGooglePlayServicesAvailable() {
        // Starts false so an exception thrown by the check reports Play Services as unavailable
        // instead of propagating.
        boolean result = false;
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(VersyApplication.instance);
            result = resultCode == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            L.e("App-Versy", "GooglePlayServicesHelper.isGooglePlayServicesAvailable - an error occurred checking Google Play Services", e);
        }

        return result;
    }

    public void updateGooglePlayServices(FragmentActivity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(VersyApplication.instance);
        if (resultCode == ConnectionResult.SUCCESS) {
            L.d("App-Versy", "GooglePlayServicesHelper.updateGooglePlayServices - Google Play Services already right version, do nothing");
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
            L.i("App-Versy", "GooglePlayServicesHelper.updateGooglePlayServices - installing/updating/enabling Google Play Services, result code: " + resultCode);
            // Only user-resolvable codes, such as a missing or outdated install, get this dialog;
            // any other failure code is only logged below.
            GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, resultCode, PLAY_SERVICES_REQUEST_CODE);
        } else {
            L.e("App-Versy", "GooglePlayServicesHelper.updateGooglePlayServices - unable to install/update/enable Google Play Services, result code: " + resultCode);
        }
    }

    public static synchronized GooglePlayServicesHelper getInstance() {
        if (instance == null) {
            instance = new GooglePlayServicesHelper();
        }
        return instance;
    }

}
