/*
 * Checks that a connectivity broadcast reaches NetworkConnectivityManager, which then updates both
 * its status and its listeners. The test sets the active network on Robolectric's
 * ConnectivityManager shadow and sends CONNECTIVITY_ACTION. It runs the main looper so the
 * receiver executes, then asserts on what the manager reports.
 */
package com.pritanix.core.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pritanix.core.common.CommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityReceiverTest {

    @Test
    public void connectivityBroadcastReachesTheManagerAndItsListeners() {
        // The static instance must be the application Robolectric created. Otherwise the service
        // lookup and the broadcasts below would go to another context.
        assertSame(RuntimeEnvironment.getApplication(), CommonApplication.instance);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) CommonApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkConnectivityManager manager = NetworkConnectivityManager.getInstance();
        // Collects statuses in call order. Only the last entry is checked, because earlier
        // broadcasts may also have added entries.
        final List<NetworkConnectivityManager.NetworkStatus> seen = new ArrayList<>();
        manager.addListener(new NetworkConnectivityManager.ConnectivityListener() {
            @Override
            public void onNetworkStatusChanged(NetworkConnectivityManager.NetworkStatus newStatus) {
                seen.add(newStatus);
            }
        });

        // No active network at all must map to NO_NETWORK.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        broadcastConnectivityChange();
        assertEquals(NetworkConnectivityManager.NetworkStatus.NO_NETWORK, manager.getNetworkStatus());

        // A connected, available network of TYPE_WIFI with subtype 0 must map to WIFI.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcastConnectivityChange();
        assertEquals(NetworkConnectivityManager.NetworkStatus.WIFI, manager.getNetworkStatus());
        assertEquals(NetworkConnectivityManager.NetworkStatus.WIFI, seen.get(seen.size() - 1));
    }

    /**
     * Sends the broadcast, then idles the main looper. Delivery is posted there, so without idle()
     * the manager would still hold its old status when asserted.
     */
    private static void broadcastConnectivityChange() {
        CommonApplication.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
