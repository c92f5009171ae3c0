package com.pritanix.versyplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.pritanix.versyplus.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part in starting Versy under Robolectric: the app started from its launcher, the main
 * looper run with its timers let go, the activity the app starts next built, and what its views
 * show read back.
 */
public final class VersyHost {

    private VersyHost() {
    }

    /** Starts the launcher activity and lets it run until it starts the next one, which is built. */
    public static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        for (int second = 0; second < 30 && next == null; second++) {
            idle(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashActivity started no activity");
        }
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(nextClass, next).setup().visible().get();
        idle(Duration.ofMillis(500));
        return activity;
    }

    /** Runs what the main looper has, letting answers from other threads arrive, then moves its clock on. */
    public static void idle(Duration time) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The texts of the shown text views under the given one, a line each: class, id, text and hint. */
    public static List<String> texts(View view) {
        List<String> lines = new ArrayList<String>();
        collect(view, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            StringBuilder line = new StringBuilder(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (Resources.NotFoundException e) {
                    // a view id made at run time
                }
            }
            line.append(": \"").append(textView.getText()).append('"');
            if (textView.getHint() != null) {
                line.append(" (hint \"").append(textView.getHint()).append("\")");
            }
            lines.add(line.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /** Installs Play services and the Play Store, signed with Google's certificate, which the client library checks. */
    public static void installPlayServices() throws Exception {
        Field certificates = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
        certificates.setAccessible(true);
        Object first = Array.get(certificates.get(null), 0);
        Method bytes = first.getClass().getMethod("getBytesWrapped");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) ObjectWrapper.unwrap((IObjectWrapper) bytes.invoke(first)));
        for (String packageName : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}
