/*
 * Classifies the active network as none, Wi-Fi or mobile, using the system ConnectivityManager
 * that is fetched once when the class loads.
 */
package com.lanleria.torch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanleria.torch.TorchApplication;

/**
 * Utility for helping out with connectivity
 */
public class ConnectivityUtils {

    private static final ConnectivityManager connectivityManager = (ConnectivityManager)TorchApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    
    
    public static enum NetworkType {
        ENoNetwork,
        EWifi,
        EMobile;
        
        public boolean isNoNetwork() {
            return this == ENoNetwork;
        }
        
        public boolean isWifi() {
            return this == EWifi;
        }
        
        public boolean isMobile() {
            return this == EMobile;
        }
    }
    
    public static NetworkType getNetworkStatus() {
        NetworkType ret = NetworkType.ENoNetwork;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so callers may see EWifi or
        // EMobile before traffic can flow.
        boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        
        if (isConnected) {
            boolean isWiFi = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
            if (isWiFi) {
                ret = NetworkType.EWifi;
            } else {
                // Every connected type other than Wi-Fi, such as Ethernet, is reported as EMobile.
                ret = NetworkType.EMobile;
            }
        }
        
        return ret;
    }

    /**
     * True for Wi-Fi or any other network that is connected or connecting.
     */
    public static boolean isNetworkAvailable() {
        return !getNetworkStatus().isNoNetwork();
    }
    
}
