/*
 * Wraps Android's Log with one set of overloads per priority: each public method fills in defaults
 * and goes through a private per-level helper into _log, which prints only in debuggable builds
 * unless forceOut is set. Only error logging can also send the message, and any throwable, to
 * Crashlytics, and it does so only in non-debug builds where Crashlytics can be obtained. That
 * forwarding is gated separately from local output, so it ignores forceOut.
 */
package com.pritanix.core.common.log;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.pritanix.core.common.util.ApplicationUtils;

import java.util.MissingFormatArgumentException;

public class L {

    protected L() {
    }

    /**
     * Read once when the class loads, so the flag never changes afterwards; if the lookup in
     * isDebugBuild fails it yields false and logging behaves as in a release build.
     */
    private static boolean IS_DEBUG_BUILD = ApplicationUtils.isDebugBuild();

    public static final String COMMON_TAG = "Common-Core";
    public static final String DATABASE_TAG = "Database-Core";
    public static final String APP_TAG = "App-Core";
    public static final String SERVICE_TAG = "Service-Core";
    public static final String NETWORK_TAG = "Network-Core";

    /**
     * Error overloads default to forwarding and to no forced output, so in a release build a plain
     * error reaches Crashlytics but not logcat.
     */
    public static void e(String tag, String message) {
        _e(tag, message, null, true, false);
    }

    public static void e(String tag, String message, Throwable t) {
        _e(tag, message, t, true, false);
    }

    public static void e(String tag, String message, Throwable t, boolean forwardToCrashlytics) {
        _e(tag, message, t, forwardToCrashlytics, false);
    }

    public static void e(String tag, String message, Throwable t, boolean forwardToCrashlytics, boolean forceOut) {
        _e(tag, message, t, forwardToCrashlytics, forceOut);
    }

    /**
     * Warnings never go to Crashlytics; a throwable is only appended to the logcat text.
     */
    public static void w(String tag, String message) {
        _w(tag, message, null, false);
    }

    public static void w(String tag, String message, Throwable t) {
        _w(tag, message, t, false);
    }

    public static void w(String tag, String message, boolean forceOut) {
        _w(tag, message, null, forceOut);
    }

    public static void w(String tag, String message, Throwable t, boolean forceOut) {
        _w(tag, message, t, forceOut);
    }

    public static void i(String tag, String message) {
        _i(tag, message, false);
    }

    public static void i(String tag, String message, boolean forceOut) {
        _i(tag, message, forceOut);
    }

    public static void d(String tag, String message) {
        _d(tag, message, false);
    }

    public static void d(String tag, String message, boolean forceOut) {
        _d(tag, message, forceOut);
    }

    public static void v(String tag, String message) {
        _v(tag, message, false);
    }

    public static void v(String tag, String message, boolean forceOut) {
        _v(tag, message, forceOut);
    }

    private static void _e(String tag, String message, Throwable t, boolean forwardToCrashlytics, boolean forceOut) {
        // Forwarding needs all three: the caller's consent, a non-debug build and an obtainable
        // Crashlytics instance.
        if (forwardToCrashlytics && !IS_DEBUG_BUILD && ApplicationUtils.isCrashlyticsAvailable()) {
            Crashlytics.log(Log.ERROR, tag, message);
            if (t != null) {
                Crashlytics.logException(t);
            }
        }
        // Runs after forwarding and is gated on its own; with forwardToCrashlytics true and
        // forceOut false in a release build, only Crashlytics gets the entry.
        _log(Log.ERROR, tag, message, t, forceOut);
    }

    private static void _w(String tag, String message, Throwable t, boolean forceOut) {
        _log(Log.WARN, tag, message, t, forceOut);
    }

    private static void _i(String tag, String message, boolean forceOut) {
        _log(Log.INFO, tag, message, null, forceOut);
    }

    private static void _d(String tag, String message, boolean forceOut) {
        _log(Log.DEBUG, tag, message, null, forceOut);
    }

    private static void _v(String tag, String message, boolean forceOut) {
        _log(Log.VERBOSE, tag, message, null, forceOut);
    }

    private static void _log(int priority, String tag, String message, Throwable t, boolean forceOut) {
        // forceOut lets a single call print in a release build; otherwise nothing is printed when
        // the app is not debuggable.
        if (IS_DEBUG_BUILD || forceOut) {
            try {
                if (t != null) {
                    // Message and stack trace go out in one println, separated by a newline, so
                    // both share the same tag and priority.
                    Log.println(priority, tag, message + "\n" + Log.getStackTraceString(t));
                } else {
                    Log.println(priority, tag, message);
                }
            } catch (MissingFormatArgumentException e) {
                L.e(L.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }
}
