/*
 * Stand-in for Play Services' InstanceID (play-services-iid is not served by any registry reachable here).
 * Push is not rebuilt: asking for a token fails as it does on a device without Play Services.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        // A new object on every call, where the real getInstance returns a shared instance.
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
