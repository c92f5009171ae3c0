package com.lanleria.torch.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanleria.torch.command.app.gcm.GetGcmRegistrationIdCommandApi;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;

/**
 * This receiver is triggered for when the Torch application is updated.
 * If the application is updated then the following needs to happen:
 * 1) Drop the registration id preferences
 * 2) Re-register for GCM
 */
@SuppressWarnings("unused")
public class ApplicationUpdateReceiver extends BroadcastReceiver {

    /**
     * Both stored values are dropped before the new registration is queued, so the queued command
     * starts from an empty registration state.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        L.d(this, "Re-registering GCM after app update");

        // Clear old registration id and status
        Preference.GcmRegisteredOnApi.drop();
        // Registration status is cleared as well, so the app does not treat the old id as still
        // known to the API.
        Preference.GcmRegistrationId.drop();

        // reregister
        CommandScheduler.INSTANCE.add(this, new GetGcmRegistrationIdCommandApi());
    }
}
