/*
 * Treats every connectivity broadcast alike: the intent's contents are not read, and AppManager is
 * left to look up the current state itself.
 */
package com.lanleria.torch.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanleria.torch.core.AppManager;

/**
 * Forwards connectivity changes to {@link com.lanleria.torch.core.AppManager}, which re-reads the
 * network state and wakes the command scheduler.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppManager.INSTANCE.networkStatusChanged();
    }

}
