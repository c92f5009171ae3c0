/*
 * Process-wide holder of the API endpoint, built once from a bootstrap map. The first call to
 * getInstance(Map) fixes the configuration. Later maps are ignored, and getInstance() throws until
 * that first call. A non-empty secure endpoint is preferred over the unsecured one.
 */
package com.pritanix.core.network.config;

import android.text.TextUtils;

import java.util.Map;

public final class NetworkConfigManager {

    private static NetworkConfigManager instance;

    private String unsecuredApiEndpoint;
    private String securedApiEndpoint;

    private boolean isSecureAvailable;

    private NetworkConfigManager(Map<String, String> bootstrapConfig) {
        securedApiEndpoint = bootstrapConfig.get("secureApiEndpointKey");
        unsecuredApiEndpoint = bootstrapConfig.get("unsecureApiEndpointKey");

        // At least one of the two keys must map to a non-empty value.
        if (TextUtils.isEmpty(securedApiEndpoint) && TextUtils.isEmpty(unsecuredApiEndpoint)) {
            throw new IllegalStateException("Bootstrap config doesn't define either a secure or unsecure endpoint");
        }

        if (!TextUtils.isEmpty(securedApiEndpoint)) {
            isSecureAvailable = true;
        }
    }

    public String getApiEndpoint() {
        // For example, with the secure key empty and the unsecure key set, the unsecured endpoint
        // is returned.
        return isSecureAvailable ? securedApiEndpoint : unsecuredApiEndpoint;
    }

    public static synchronized NetworkConfigManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NetworkConfigManager has not yet been initialised with the bootstrap config");
        }
        return instance;
    }

    public static synchronized NetworkConfigManager getInstance(Map<String, String> bootstrapConfig) {
        // Synchronized so that concurrent first calls build a single instance; once it exists, the
        // map passed here is ignored.
        if (instance == null) {
            instance = new NetworkConfigManager(bootstrapConfig);
        }
        return instance;
    }
}
