/*
 * Stand-in for Crashlytics (Fabric's crash reporting SDK, not served by any registry reachable here).
 * It lets the apps' code run: it reports nothing and keeps nothing but whether it was started.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    private static Crashlytics instance;

    public Crashlytics() {
        instance = this;
    }

    public static Crashlytics getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Crashlytics was not started");
        }
        return instance;
    }

    public static void start(Context context) {
        new Crashlytics();
    }

    /**
     * Nothing reaches logcat here either, unlike the real three-argument log, which also prints
     * the message there.
     */
    public static void log(int priority, String tag, String msg) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void setString(String key, String value) {
    }

    public static void setUserName(String name) {
    }
}
