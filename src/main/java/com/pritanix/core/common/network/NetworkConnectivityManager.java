package com.pritanix.core.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.log.L;

import java.util.HashSet;
import java.util.Set;

/**
 * Using Singleton design pattern with lazy initialization to keep object's lifetime the same as the application lifetime
 */
public final class NetworkConnectivityManager {

    /**
     * Fetched once when the class is loaded, so CommonApplication.instance must already be set by
     * then.
     */
    private static final ConnectivityManager CONNECTIVITY_MANAGER =
                                                (ConnectivityManager) CommonApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

    public enum NetworkStatus {
        NO_NETWORK,
        WIFI,
        MOBILE;

        public boolean isNoNetwork() {
            return this == NO_NETWORK;
        }

        public boolean isWifi() {
            return this == WIFI;
        }

        public boolean isMobile() {
            return this == MOBILE;
        }
    }

    public interface ConnectivityListener {
        public void onNetworkStatusChanged(NetworkStatus newStatus);
    }

    ///////////
    // STATE //
    ///////////

    private static NetworkConnectivityManager instance;

    /**
     * Guarded by mutex; a HashSet ignores a listener that is added twice.
     */
    private Set<ConnectivityListener> listeners = new HashSet<ConnectivityListener>();
    private Object mutex = new Object(); // synchronization mutex for multi-thread access of the listener set
    private NetworkStatus currentStatus;

    ////////////////////////
    // CONSTRUCTOR & INIT //
    ////////////////////////

    // private constructor type so the class can only be instantiated internally
    private NetworkConnectivityManager() {
        // Starts from the status at construction time, so the first read never reports a change.
        this.currentStatus = parseCurrentStatus();
        L.d(L.COMMON_TAG, "NetworkConnectivityManager.constructor - initial network status: " + this.currentStatus);
    }

    /////////////////////
    // GETTERS/SETTERS //
    /////////////////////

    public NetworkStatus getNetworkStatus() {
        return this.currentStatus;
    }

    /**
     * A negative answer re-reads the system status, which may update currentStatus and notify
     * listeners. The value returned is still the one computed before that refresh.
     */
    public boolean isNetworkAvailable() {
        boolean networkAvailable = true;
        if (currentStatus == null || currentStatus.isNoNetwork()) {
            networkAvailable = false;
        }

        // Only the unavailable case is refreshed, so a stale Wi-Fi or mobile status is not
        // rechecked here.
        if (!networkAvailable) {
            networkStatusChanged();
        }

        return networkAvailable;
    }

    public boolean isSecureConnection() {
        // only mobile connections are considered secure
        return isMobileConnection();
    }

    public boolean isMobileConnection() {
        // Because of short-circuit evaluation, currentStatus is read only after isNetworkAvailable
        // returned true.
        return isNetworkAvailable() && currentStatus.isMobile();
    }

    public boolean isWifiConnection() {
        return isNetworkAvailable() && currentStatus.isWifi();
    }

    public boolean addListener(ConnectivityListener listener) {
        synchronized (mutex) {
            return listeners.add(listener);
        }
    }

    public boolean removeListener(ConnectivityListener listener) {
        synchronized (mutex) {
            return listeners.remove(listener);
        }
    }

    //////////////////////
    // PACKAGE VISIBLE //
    /////////////////////

    // re-reads the network status and notifies listeners if it changed
    void networkStatusChanged() {
        NetworkStatus newStatus = parseCurrentStatus();
        // NetworkStatus is an enum, so comparing by reference is exact.
        if (this.currentStatus != newStatus) {
            // only update and notify listeners if status changed
            this.currentStatus = newStatus;
            L.d(L.COMMON_TAG, "NetworkConnectivityManager.networkStatusChanged - new network status: " + this.currentStatus);
            notifyListeners();
        }
    }

    ////////////
    // HELPER //
    ////////////

    private void notifyListeners() {
        // Listeners run while mutex is held, so a listener that calls addListener or
        // removeListener on another thread will block until notification finishes.
        synchronized (mutex) {
            for (ConnectivityListener listener: listeners) {
                try {
                    // notify each listener of the new status; use try-catch block to prevent misbehaving listeners to stop the notification process
                    listener.onNetworkStatusChanged(currentStatus);
                } catch (Exception e) {
                    L.e(L.COMMON_TAG, "NetworkConnectivityManager.notifyListeners - couldn't notify listener", e);
                }
            }
        }
    }

    private NetworkStatus parseCurrentStatus() {
        // Defaults to NO_NETWORK when there is no active network or when the query throws.
        NetworkStatus newStatus = NetworkStatus.NO_NETWORK;

        try {
            NetworkInfo networkInfo = CONNECTIVITY_MANAGER.getActiveNetworkInfo();
            boolean hasConnection = networkInfo != null && networkInfo.isConnectedOrConnecting();

            if (hasConnection) {
                // any connection other than Wi-Fi is treated as mobile
                boolean isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                newStatus = (isWiFi) ? NetworkStatus.WIFI : NetworkStatus.MOBILE;
            }
        } catch (Exception e) {
            L.e(L.COMMON_TAG, "NetworkConnectivityManager.parseCurrentStatus - an error occurred parsing current network status", e);
        }

        return newStatus;
    }

    ////////////////////////////////////////////
    // STATIC UTILITY METHODS FOR SINGLETON //
    ///////////////////////////////////////////

    public static synchronized NetworkConnectivityManager getInstance() {
        if (instance == null) {
            instance = new NetworkConnectivityManager();
        }
        return instance;
    }
}
