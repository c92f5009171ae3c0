/*
 * Handles the broadcast sent when this app's own package is replaced by an update. If Google Play
 * services are available, it resets the GCM helper and starts GcmRegistrationIntentService to
 * register again; otherwise it only logs. Any other or null intent is ignored.
 */
package com.pritanix.versyplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.google.gcm.GcmHelper;
import com.pritanix.versyplus.google.gcm.GcmRegistrationIntentService;
import com.pritanix.versyplus.google.play.GooglePlayServicesHelper;

public class ApplicationUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			L.i("App-Versy", "ApplicationUpdateReceiver.onReceive - app is updated...");

			if (GooglePlayServicesHelper.getInstance().isGooglePlayServicesAvailable()) {
				L.i("App-Versy", "ApplicationUpdateReceiver.onReceive - google play services available, setting up gcm...");
				// Reset runs before the service starts, so registration begins from the helper's
				// reset state.
				GcmHelper.getInstance().reset();
				Intent regIntent = new Intent(context, GcmRegistrationIntentService.class);
				context.startService(regIntent);
			} else {
				L.w("App-Versy", "ApplicationUpdateReceiver.onReceive - google play services unavailable, no gcm");
			}
		}
	}
}
