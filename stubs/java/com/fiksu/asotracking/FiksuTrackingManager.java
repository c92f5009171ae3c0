/*
 * Stand-in for Fiksu's ASO tracking SDK (com.fiksu.asotracking, never published to a registry
 * reachable here). Torch calls it for install and registration tracking; this records nothing and
 * sends nothing.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

public class FiksuTrackingManager {

    public static void initialize(Application application) {
    }

    public static void setClientId(Context context, String clientId) {
    }

    public static void uploadRegistrationEvent(Context context, String username) {
    }
}
