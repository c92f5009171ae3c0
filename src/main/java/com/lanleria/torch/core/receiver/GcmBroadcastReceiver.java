/*
 * Treats every broadcast it receives the same way, passing nothing from the context or the intent
 * on to the AppManager singleton.
 */
package com.lanleria.torch.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanleria.torch.core.AppManager;

/**
 * Receives GCM pushes. A push carries no data for the app: it only tells
 * {@link com.lanleria.torch.core.AppManager} to fetch the pending events now.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppManager.INSTANCE.onGcmKick();
    }

}
