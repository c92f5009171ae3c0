/*
 * Lists the server API calls, each holding a full URL made by appending its path to the base URL
 * of the build environment, plus a flag saying whether the call needs registration. The
 * environment is chosen from the buildEnv manifest meta-data when the enum classes are first
 * initialised.
 */
package com.lanleria.torch.api;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanleria.torch.TorchApplication;
import com.solsavia.chat.R;

public enum Endpoint {
    RECEIVE_EVENTS("/event/receive", false),
    NOTIFICATION_TEST("/notification/test", false),
    REGISTER_USER("/register/registerUser", false),
    CONFIRM_REGISTRATION("/register/confirmRegistration", false),
    GET_CARRIER("/carrier/getCarrier", false),
    GET_ALL_CARRIERS("/carrier/getAllCarriers", false),
    GET_ALL_FRIENDS_URL("/friend/get/all"),
    GET_RECOMMENDED_FRIENDS_URL("/friend/get/recommended"),
    ADD_FRIEND_URL("/friend/add"),
    GET_PENDING_EVENTS_URL("/event/getPending"),
    SEND_MSG_URL("/message/send"),
    IMPORT_ADDRESS_BOOK_URL("/user/import/addressbook"),
    GET_USER_URL("/user/get"),
    BLOCK_USER_URL("/user/block"),
    UNBLOCK_USER_URL("/user/unblock"),
    DELETE_RECOMMENDED("/friend/delete/recommended"),
    UPDATE_USER("/user/update"),
    CREATE_CONVERSATION("/conversations/create"),
    IMPORT_CONVERSATION("/conversations/get"),
    ADD_USERS_TO_CONVERSATION("/conversations/add/users"),
    GET_USERS_URL("/user/get/list"),
    REQUEST_MEDIA_URL("/media/request"),
    REQUEST_MEDIA_DOWNLOAD("/media/get/downloadurl"),
    REQUEST_UPDATE_USER_AVATAR("/user/public/update/avatar"),
    LEAVE_CONVERSATION("/conversations/delete/users"),
    GET_USER_PRIVATE_DATA("/user/private/get"),
    UPDATE_USER_PRIVATE_DATA("/user/private/update"),
    UPDATE_FRIEND("/friend/update"),
    GET_BLOCKED_LIST_URL("/user/get/blocked"),
    INVITE_FRIEND_URL("/friend/invite");

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private final String url;
    private final boolean needsRegistration;

    /**
     * Paths given without a flag default to needing registration; only the first six constants opt
     * out.
     */
    Endpoint(final String url) {
        this(url, true);
    }

    Endpoint(final String url, final boolean needsRegistration) {
        this.needsRegistration = needsRegistration;
        // Runs for every constant during class initialisation; an exception thrown here becomes an
        // ExceptionInInitializerError and leaves Endpoint unusable for the rest of the process.
        this.url = Environment.load().getUrl() + url;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean needsRegistration() {
        return this.needsRegistration;
    }

    private enum Environment {
        STAGE(R.string.myriad_stage_api_url),
        PROD(R.string.myriad_prod_api_url),
        DEMO(R.string.myriad_demo_api_url);

        private String url;

        /**
         * Initialising Environment constructs all three constants, so all three URL strings are
         * read from resources even though only one is used. A trailing slash is removed so that a
         * base of "/api/" plus "/user/get" gives "/api/user/get".
         */
        private Environment(final int urlResId) {
            this.url = TorchApplication.instance.getString(urlResId);
            if (this.url.endsWith("/")) {
                this.url = this.url.substring(0, this.url.length() - 1);
            }
        }

        /**
         * A missing bundle, a missing key or a failing package lookup is wrapped in
         * IllegalStateException. The value is trimmed and upper-cased, so " stage " selects STAGE,
         * while a name matching no constant makes valueOf throw IllegalArgumentException.
         */
        public static Environment load() {
            String environment;
            try {
                final ApplicationInfo info = TorchApplication.instance.getPackageManager().getApplicationInfo(
                        TorchApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
                final Bundle bundle = info.metaData;
                if (bundle == null) {
                    throw new IllegalStateException("Unable to get the bundle metadata from the application info");
                }

                environment = bundle.getString("buildEnv");
                if (environment == null) {
                    throw new IllegalStateException("No value defined for the meta data param: buildEnv");
                }
            } catch (final Exception e) {
                throw new IllegalStateException("An error occurred trying to determine the meta data param: buildEnv", e);
            }

            return valueOf(environment.trim().toUpperCase());
        }

        public String getUrl() {
            return this.url;
        }

    }
}
