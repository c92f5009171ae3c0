/*
 * Stand-in for Play Services' old GCM client (com.google.android.gms:play-services-gcm, not served
 * by any registry reachable here). There is no push service on this machine: register() fails as
 * the real client does when GCM cannot be reached, so Torch goes on without a push id and learns of
 * new events by polling.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    /** The error the real client reports when the service cannot be reached. */
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Any sender ids, even none, give this IOException; the real client rejects an empty list with
     * IllegalArgumentException.
     */
    public String register(String... senderIds) throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }
}
