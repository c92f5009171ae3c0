/*
 * Broadcast receiver that logs the action of each intent it receives and then hands control to the
 * NetworkConnectivityManager singleton without reading the intent any further.
 */
package com.pritanix.core.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritanix.core.common.log.L;

/**
 * Registered by CommonApplication for connectivity broadcasts; hands each change to
 * NetworkConnectivityManager, which re-reads the status and notifies its listeners.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is only logged: every action takes the same path, so the receiver does no
        // filtering by action itself.
        L.d(L.COMMON_TAG, "NetworkConnectivityReceiver.onReceive - " + intent.getAction());
        NetworkConnectivityManager.getInstance().networkStatusChanged();
    }
}
