/*
 * Keeps one process-wide application object reachable through a static field, starts network
 * connectivity tracking at launch, and records foreground and background switches so callers can
 * ask how long the app has been in the background. Locale and language code are read from the
 * current resource configuration each time they are requested.
 */
package com.pritanix.core.common;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;

import com.pritanix.core.common.log.L;
import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.core.common.network.NetworkConnectivityReceiver;

import java.util.Locale;

public class CommonApplication extends MultiDexApplication {

    /**
     * Set in onCreate; FileUtils reads it in its static initializers, so that class must not be
     * loaded before onCreate runs.
     */
    public static CommonApplication instance;

    private boolean isAppInForeground;
    private long timeStartAppInBackground;

    @Override
    public void onCreate() {
        super.onCreate();

        CommonApplication.instance = this;

        NetworkConnectivityManager.getInstance();
        registerReceiver(new NetworkConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setAppInForeground(final boolean isAppInForeground) {
        this.isAppInForeground = isAppInForeground;
        if (!isAppInForeground) {
            L.d("Common-Core", "CommonApplication.setAppInForeground - app in background...");
            // The timestamp is taken only on the switch to background;
            // getTotalMillisAppHasSpentInBackground subtracts it from the current time.
            timeStartAppInBackground = System.currentTimeMillis();
        } else {
            L.d("Common-Core", "CommonApplication.setAppInForeground - app in foreground...");
        }
    }

    public boolean isAppInForeground() {
        return isAppInForeground;
    }

    public int getTotalMillisAppHasSpentInBackground() {
        // Example: going to background at 10,000 ms and asking at 15,000 ms gives 5,000; while in
        // foreground the result is always 0.
        return isAppInForeground ? 0 : (int) (System.currentTimeMillis() - timeStartAppInBackground);
    }

    public Locale getLocale() {
        return getResources().getConfiguration().locale;
    }

    public String getLanguageCode() {
        return getLocale().getLanguage();
    }
}
