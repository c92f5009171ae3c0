/*
 * Adds to ApplicationUtils a per-installation device id and the terms and privacy URLs from
 * VersyClientConfigHelper, localised to the app's language.
 */
package com.pritanix.versyplus.common.util;

import android.text.TextUtils;

import com.pritanix.core.common.CommonApplication;
import com.pritanix.core.common.util.ApplicationUtils;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;

import java.util.UUID;

/**
 * Application helpers of the app on top of the common ones (debug build, screen size, version).
 */
public final class VersyApplicationUtils extends ApplicationUtils {

    private VersyApplicationUtils() {
    }

    /**
     * An id made once per installation and kept in the preferences; it survives a sign-out.
     */
    public static String getDeviceId() {
        // MUTEX comes from ApplicationUtils; holding it makes read, create and store one step, so
        // two threads cannot each create a different id.
        synchronized (MUTEX) {
            String deviceId = PreferenceUtils.getUniqueId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                // Stored before returning, so every later call gives this same value.
                PreferenceUtils.setUniqueId(deviceId);
            }
            return deviceId;
        }
    }

    public static String getLocalisedVersyTermsUrl() {
        return localise(VersyClientConfigHelper.getInstance().getVersyTermsUrl());
    }

    public static String getLocalisedVersyPrivacyUrl() {
        return localise(VersyClientConfigHelper.getInstance().getVersyPrivacyUrl());
    }

    /**
     * A "%s" in the configured URL stands for the device's language, e.g. ".../terms/%s" gives
     * ".../terms/en"; a URL without it is returned as it is.
     */
    private static String localise(String url) {
        // Every "%s" is replaced, not only the first, and a null configured URL stays null.
        return (url == null) ? null : url.replace("%s", CommonApplication.instance.getLanguageCode());
    }
}
