/*
 * Keeps the signed-in session in one process-wide instance, created lazily and loaded from the
 * preferences on first use. Every public method is synchronized on that instance, so reads and
 * writes of the token never interleave. Each store call writes the whole AccessToken back as JSON
 * at once, while reset clears the preference directly without going through save.
 */
package com.pritanix.versyplus.common.user;

import android.text.TextUtils;

import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.util.PreferenceUtils;

import io.swagger.client.model.AccessToken;
import io.swagger.client.model.IUserPrivate;

/**
 * The signed-in user and the bearer token. Both are kept together as the AccessToken of the last
 * sign-in, stored as JSON through PreferenceUtils, so they survive a restart of the app.
 */
public final class UserHelper {

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static UserHelper instance;

    /**
     * Null while nobody is signed in.
     */
    private AccessToken accessToken;

    private UserHelper() {
        accessToken = load();
    }

    public static synchronized UserHelper getInstance() {
        if (instance == null) {
            instance = new UserHelper();
        }
        return instance;
    }

    /**
     * Keeps the token and user of a sign-in; null forgets the current ones.
     */
    public synchronized void store(AccessToken accessToken) {
        this.accessToken = accessToken;
        save();
    }

    /**
     * Replaces the stored user, e.g. after the profile was fetched or updated; the token stays.
     */
    public synchronized void store(IUserPrivate user) {
        // A user can be stored before any sign-in; the new AccessToken then has no token, so
        // isUserAuthenticated stays false.
        if (accessToken == null) {
            accessToken = new AccessToken();
        }
        accessToken.setUser(user);
        save();
    }

    public synchronized boolean isUserAuthenticated() {
        // An empty token counts as signed out, just like a missing one.
        return accessToken != null && !TextUtils.isEmpty(accessToken.getToken());
    }

    public synchronized IUserPrivate getUser() {
        return accessToken != null ? accessToken.getUser() : null;
    }

    public synchronized String getId() {
        IUserPrivate user = getUser();
        return user != null ? user.getId() : null;
    }

    public synchronized String getBearerToken() {
        return accessToken != null ? accessToken.getToken() : null;
    }

    public synchronized boolean isPremium() {
        return ModelUtils.isPremiumUser(getUser());
    }

    public synchronized void reset() {
        L.i("Common-Versy", "UserHelper.reset...");
        accessToken = null;
        PreferenceUtils.setUser(null);
    }

    private void save() {
        try {
            PreferenceUtils.setUser(accessToken != null ? JSONUtils.objectToJSON(accessToken) : null);
            // The refresh time moves only when a user is saved, not when the session is cleared.
            if (accessToken != null && accessToken.getUser() != null) {
                PreferenceUtils.setUserLastRefreshMillis(System.currentTimeMillis());
            }
        } catch (Exception e) {
            L.e("Common-Versy", "UserHelper.save - an error occurred storing the user", e);
        }
    }

    private static AccessToken load() {
        String accessTokenJSON = PreferenceUtils.getUser();
        if (TextUtils.isEmpty(accessTokenJSON)) {
            return null;
        }
        try {
            return JSONUtils.jsonToObject(accessTokenJSON, AccessToken.class);
        } catch (Exception e) {
            L.e("Common-Versy", "UserHelper.load - an error occurred reading the stored user", e);
            // Unreadable JSON is treated like no stored session, so the app starts signed out.
            return null;
        }
    }
}
