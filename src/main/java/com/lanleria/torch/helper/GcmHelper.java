package com.lanleria.torch.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.util.StringUtils;
import com.solsavia.chat.R;

public enum GcmHelper {
  INSTANCE;

  /**
   * This request code comes back in the activity's result when the user resolves a Play Services
   * error from the dialog.
   */
  private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

  /**
   * Checks the device to ensure it has the Google Play Services APK.
   *
   * @return true, if the device has a supported version of the APK, otherwise false
   */
  public boolean checkPlayServices() {
    boolean result = true;
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(TorchApplication.instance);
    if (resultCode == ConnectionResult.SUCCESS) {
      // This flag records the result of the most recent check. Failure drops it rather than saving
      // false.
      Preference.GcmAvailable.save(true);
    } else {
      Preference.GcmAvailable.drop();
      result = false;
    }
    return result;
  }

  /**
   * Checks the device to ensure it has the Google Play Services APK.
   * If not, it marks GCM as unavailable and
   * displays an error dialog and resolves the error, if possible.
   *
   * @return true, if the device has a supported version of the APK, otherwise false
   */
  public boolean checkPlayServices(Activity activity) {
    boolean gcmAvailable = checkPlayServices();
    if (gcmAvailable)
      return true;

    // The status is queried again because checkPlayServices() returns only a boolean.
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(TorchApplication.instance);
    if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
      Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST);
      try {
        // The activity may already be gone, in which case showing the dialog throws
        // BadTokenException. That exception is swallowed.
        dialog.show();
      } catch (WindowManager.BadTokenException e) {
      }
    } else {
      // On an unrecoverable error, the dialog is built with the application context and the
      // activity is finished at once.
      AlertDialog.Builder builder = new AlertDialog.Builder(TorchApplication.instance);
      String dialogMsg = TorchApplication.instance.getString(R.string.gmc_phone_not_supported);
      builder.setMessage(dialogMsg);
      builder.setPositiveButton(TorchApplication.instance.getString(R.string.button_text_ok), null);
      AlertDialog alert = builder.create();
      alert.show();
      activity.finish();
    }
    return false;
  }

  /**
   * Gets the current registration id for application on GCM service, if there is one.
   * <p/>
   * If result is null, the app needs to register.
   *
   * @return registration id, or null if there is no existing registration id.
   */
  public String getRegistrationId() {
    String registrationId = (String) Preference.GcmRegistrationId.get();
    // This unboxes the stored value, so the preference must give an Integer and not null.
    int registeredVersion = (Integer) Preference.GcmAppVersion.get();
    int currentVersion = getAppVersion();
    // After an app update, the stored id is discarded and the app registers again.
    // GcmRegisteredOnApi is cleared along with it.
    if (registeredVersion != currentVersion || registrationId == null) {
      Preference.GcmRegistrationId.drop();
      Preference.GcmRegisteredOnApi.drop();
      return null;
    }
    return registrationId;
  }

  /**
   * @return Application's version code from the {@code PackageManager}.
   */
  private int getAppVersion() {
    try {
      PackageInfo packageInfo = TorchApplication.instance.getPackageManager().getPackageInfo(TorchApplication.instance.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  /**
   * Stores the registration id and app versionCode in the application's
   * shared preferences.
   * This also fires a {@link com.lanleria.torch.core.event.AppEvent#EGcmRegistrationIdUpdate}.
   *
   * @param regId registration id
   */
  public void storeRegistrationId(String regId) {
    // Null or empty ids are ignored, so no event fires and the stored values are left unchanged.
    if (!StringUtils.isNullOrEmpty(regId)) {
      Preference.GcmRegistrationId.save(regId);
      Preference.GcmAppVersion.save(getAppVersion());
      // A new id has not yet been sent to the server, so the registered-on-API flag is reset.
      Preference.GcmRegisteredOnApi.drop();
      AppEventBroadcaster.fireAppBroadcast(AppEvent.EGcmRegistrationIdUpdate);
    }
  }

}
