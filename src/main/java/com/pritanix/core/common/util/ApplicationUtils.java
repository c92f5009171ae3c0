/*
 * Static helpers that read facts about the running app through CommonApplication.instance: the
 * debuggable flag, whether Crashlytics can be obtained, the version name and the screen size in
 * pixels. Screen metrics are looked up once, lazily under MUTEX, and cached in a static field.
 * Failures in the debug check and the metrics lookup are logged as warnings and turn into fallback
 * values (false, 0), while a failure to read package info is rethrown as RuntimeException.
 */
package com.pritanix.core.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.log.L;

public class ApplicationUtils {

    protected ApplicationUtils() {
    }

    private static DisplayMetrics displayMetrics;
    protected static final Object MUTEX = new Object();

    public static boolean isDebugBuild() {
        boolean debugBuild = false;
        try {
            ApplicationInfo info = CommonApplication.instance.getApplicationInfo();
            if (info != null) {
                // FLAG_DEBUGGABLE is one bit of flags, so it is masked; a null ApplicationInfo
                // leaves the result false.
                debugBuild = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
        } catch (Exception e) {
            L.w(L.COMMON_TAG,"ApplicationUtils.isDebugBuild - couldn't determine if debug build", e);
        }
        return debugBuild;
    }

    public static boolean isCrashlyticsAvailable() {
        boolean available = false;
        try {
            // Availability means only that getInstance returned without throwing; its return value
            // is not examined.
            Crashlytics.getInstance();
            available = true;
        } catch (Exception e) {
        }
        return available;
    }

    public static String getAppVersion() {
        PackageInfo pinfo = getPackageInfo();
        return pinfo.versionName;
    }

    public static int getScreenWidthPx() {
        initDisplayMetrics();
        // Falls back to 0 when no metrics object exists.
        return (displayMetrics != null) ? displayMetrics.widthPixels : 0;
    }

    public static int getScreenHeightPx() {
        initDisplayMetrics();
        return (displayMetrics != null) ? displayMetrics.heightPixels : 0;
    }

    private static void initDisplayMetrics() {
        // The outer check skips locking once metrics are cached; the inner one keeps a thread that
        // waited on MUTEX from repeating the lookup.
        if (displayMetrics == null) {
            synchronized(MUTEX) {
                if (displayMetrics == null) {
                    try {
                        // Stored before it is filled, so if the window lookup fails the cached
                        // object keeps zero sizes and the lookup is not retried.
                        displayMetrics = new DisplayMetrics();
                        WindowManager wm = (WindowManager) CommonApplication.instance.getSystemService(Context.WINDOW_SERVICE);
                        wm.getDefaultDisplay().getMetrics(displayMetrics);
                    } catch (Exception e) {
                        L.w(L.COMMON_TAG,"ApplicationUtils.initDisplayMetrics - couldn't determine display metrics", e);
                    }
                }
            }
        }
    }

    private static PackageInfo getPackageInfo() {
        try {
            Context ctx = CommonApplication.instance;
            PackageManager pm = ctx.getPackageManager();
            // A null PackageManager yields null here rather than an exception.
            return (pm != null) ? pm.getPackageInfo(ctx.getPackageName(), 0) : null;
        } catch (Exception e) {
            throw new RuntimeException("Could not determine application's package info", e);
        }
    }
}
