/*
 * Stand-in for Fabric (io.fabric.sdk.android, the kit loader of Crashlytics and Twitter Kit; not served by any
 * registry reachable here). It keeps the kits it is handed and starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Object> kits;

    /**
     * Takes any objects and returns nothing, unlike the real with, which takes Kit arguments and
     * returns Fabric.
     */
    public static void with(Context context, Object... kits) {
        Fabric.kits = Arrays.asList(kits);
    }
}
