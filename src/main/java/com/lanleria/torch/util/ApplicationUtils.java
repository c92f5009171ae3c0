/*
 * Answers questions about the running app, such as locale, debug flag, name, version, database
 * naming and VM type, and shows the forced upgrade and maintenance dialogs. Instance methods read
 * package data through the application context captured when INSTANCE is created. The ART check
 * runs once at class load and decides whether gc() really calls System.gc().
 */
package com.lanleria.torch.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.ui.listener.DialogResultCallback;
import com.solsavia.chat.R;

import java.util.Locale;

/**
 * Utility for accessing information about this application.
 */
public enum ApplicationUtils {

    INSTANCE;

	/**
	 * getDatabaseVersion returns this constant.
	 */
	public static final int DATABASE_VERSION = 6;

    /**
     * Computed once when the enum class initializes, so gc() never re-reads the VM version.
     */
    private static final boolean isRunningInArt = isRunningInArt();
    
    private final Context context;

    private ApplicationUtils() {
        context = TorchApplication.instance;
    }

    public static Locale getCurrentLocale() {
        return TorchApplication.instance.getResources().getConfiguration().locale;
    }

    public boolean isDebug() {
        ApplicationInfo applicationInfo = TorchApplication.instance.getApplicationInfo();
        boolean debuggable = false;
        if (applicationInfo != null) {
            // Reads the debuggable bit from the manifest flags; with no ApplicationInfo the app is
            // treated as a release build.
            debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable;
    }

    /**
     * Returns null only when there is no PackageManager. A missing package for the app itself is
     * treated as unrecoverable and raised as an Error.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo packageInfo;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager != null
                    ? packageManager.getPackageInfo(context.getPackageName(), 0)
                    : null;
        } catch (PackageManager.NameNotFoundException e) {
            throw new Error("Could not find application's package info", e);
        }
        return packageInfo;
    }

    public String getAppName() {
        PackageInfo packageInfo = getPackageInfo();
        // The name is the manifest label resource, resolved for the current locale.
        return packageInfo != null
                ? context.getString(packageInfo.applicationInfo.labelRes)
                : null;
    }

    public String getAppVersion() {
        return getPackageInfo().versionName;
    }

    public String getDatabaseName() {
        String appName = getAppName();
        if (appName == null) {
            appName = "torch_database";
        }
        // Joins the package name and the lower-cased app name: package "com.example" with label
        // "MyApp" gives "com.example.myapp.db", and with no name the fallback gives
        // "com.example.torch_database.db".
        return getPackageInfo().packageName + "." + appName.toLowerCase() + ".db";
    }

    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    public void showForcedUpgradeDialog(final Activity activity){
        UiUtils.showConfirmationDialog(activity, null,
            TorchApplication.instance.getString(R.string.forced_upgrade_dialog_title),
            TorchApplication.instance.getString(R.string.forced_upgrade_message),
            false, null, new DialogResultCallback() {
                @Override
                public void dialogResultCallback(Object object, Result result) {
                    // This callback ignores the result and opens the store listing for this
                    // package.
                    String appPackageName = TorchApplication.instance.getPackageName();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        // When no app handles the market: scheme, the same listing is opened as a
                        // web page instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
    }

    public void showServiceUnavailableDialog(final Activity activity){
        UiUtils.showConfirmationDialog(activity, null,null,TorchApplication.instance.getString(R.string.forced_maintenance_message), false, null,null);
    }
    
    /**
     * Work out if currently running in ART i.e. this is significant because GC calls are expensive on old dalvik but ok
     * on ART and should ideally be avoided
     * @return true if running in ART, false otherwise
     */
    public static boolean isRunningInArt() {
        boolean isRunningInArt = false;
        final String vmVersion = System.getProperty("java.vm.version");
        if (!StringUtils.isNullOrEmpty(vmVersion)) {
            try {
                // Only the first character is decoded: "2.1.0" gives 2 and counts as ART, and
                // "1.6.0" gives 1 and does not. A non-digit first character, or a null or empty
                // version, leaves false.
                isRunningInArt = Integer.decode(vmVersion.substring(0,1)) > 1;
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
        return isRunningInArt;
    }
    
    /** 
     * Calling System.gc() on normal dalvik is pretty expensive but ART does a better job of taking this into its own control and isn't as a bad
     * so just included it for that reason
     */
    public static void gc() {
        // On ART this method does nothing.
        if (!isRunningInArt) {
            L.d(ApplicationUtils.class, "Explicitly calling garbage collection");
            System.gc();
        }
    }
    
}
