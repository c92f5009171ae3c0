/*
 * Handles the boot-completed broadcast. It repeats the GCM re-registration done after an app
 * update: reset the helper and start the registration service when Play services are available. It
 * then sets the initial delta alarm in either case, since the alarm call sits outside the Play
 * services check.
 */
package com.pritanix.versyplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.delta.DeltaAlarmHelper;
import com.pritanix.versyplus.google.gcm.GcmHelper;
import com.pritanix.versyplus.google.gcm.GcmRegistrationIntentService;
import com.pritanix.versyplus.google.play.GooglePlayServicesHelper;

public class DeviceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		L.i("App-Versy", "DeviceBootReceiver.onReceive - device is booted, intent: " + intent);
		// The intent is logged above even when it is null or carries another action; such intents
		// then do nothing.
		if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			L.i("App-Versy", "DeviceBootReceiver.onReceive - device is booted...");
			//GCM registration
			if (GooglePlayServicesHelper.getInstance().isGooglePlayServicesAvailable()) {
				L.i("App-Versy", "DeviceBootReceiver.onReceive - google play services available, setting up gcm...");
				// Same order as the update receiver: reset the helper first, then start the
				// registration service.
				GcmHelper.getInstance().reset();
				Intent regIntent = new Intent(context, GcmRegistrationIntentService.class);
				context.startService(regIntent);
			} else {
				L.w("App-Versy", "DeviceBootReceiver.onReceive - google play services unavailable, no gcm");
			}

			//set the initial delta alarm
			DeltaAlarmHelper.getInstance().setInitialAlarmFromBoot();
		}
	}
}
