/*
 * Holds only string key constants for a stack id and secure and unsecure API endpoints; it cannot
 * be instantiated.
 */
package com.pritanix.core.common.util;

public final class BootstrapUtils {

    public static final String STACK_ID_KEY = "stackIdKey";
    public static final String SECURE_API_ENDPOINT_KEY = "secureApiEndpointKey";
    public static final String UNSECURE_API_ENDPOINT_KEY = "unsecureApiEndpointKey";

    private BootstrapUtils() {
    }
}
