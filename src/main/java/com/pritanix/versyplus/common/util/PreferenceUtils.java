/*
 * Stores app settings, tokens, refresh timestamps and tutorial flags as key-value pairs in a
 * private SharedPreferences file, and reads one serialized user object from a second, older
 * preferences file. Each setter opens an Editor, writes one key and commits it, and each getter
 * reads that key with a fixed default. Callers therefore share state only through the preferences
 * file and need no setup beyond the application instance existing. reset() calls a subset of the
 * setters to put session, refresh and tutorial values back to their defaults. getLegacyUser()
 * Base64-decodes the older file's entry and Java-deserializes it.
 */
package com.pritanix.versyplus.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.lanleria.torch.api.User;
import com.pritanix.core.common.CommonApplication;
import com.pritanix.versyplus.common.log.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Static-only holder: all state lives in the two preference files, so values read here persist
 * across process restarts until they are overwritten or removed.
 */
public class PreferenceUtils {

    /**
     * Both files are opened during class initialization through CommonApplication.instance, so
     * that field must be set before any member of this class is first touched; otherwise
     * initialization throws and the class cannot be used. MODE_PRIVATE keeps the file readable
     * only by this app.
     */
    private static final SharedPreferences SHARED_PREFERENCES = CommonApplication.instance.getSharedPreferences("versy_plus_prefs", Context.MODE_PRIVATE);
    /**
     * Only getLegacyUser reads this file, and nothing in this class writes to it.
     */
    private static final SharedPreferences LEGACY_SHARED_PREFERENCES = CommonApplication.instance.getSharedPreferences("torch_shared_preferences", Context.MODE_PRIVATE);

    /**
     * These strings are the on-disk key names, so renaming one makes values already saved on a
     * device unreachable under the new name, and the getter falls back to its default.
     */
    private static final String VIDEO_WIDTH = "videoWidth";
    private static final String VIDEO_HEIGHT = "videoHeight";
    private static final String AUTH_TOKEN = "authToken";
    private static final String UNIQUE_ID = "uniqueId";
    private static final String SESSION_TOKEN = "sessionToken";
    private static final String DISPLAY_MEDIA = "displayingMedia";
    private static final String GCM_TOKEN = "gcmToken";
    private static final String IS_GCM_REGISTERED = "isGcmRegistered";
    private static final String GALLERY_ITEM_FILE_NAME = "gallery_temp_filename";
    private static final String FIRST_USE_CATEGORIES_LAST_REFRESH_MILLIS = "firstUseCategoriesLastRefreshMillis";
    private static final String USER_BOOKMARKS_LAST_REFRESH_MILLIS = "userBookmarksLastRefreshMillis";
    private static final String USER_CATEGORIES_LAST_REFRESH_MILLIS = "userCategoriesLastRefreshMillis";
    private static final String USER_PREFERENCES_LAST_REFRESH_MILLIS = "userPreferencesLastRefreshMillis";
    private static final String CLIENT_CONFIG_LAST_REFRESH_MILLIS = "clientConfigLastRefreshMillis";
    private static final String CLIENT_CONFIG_MAP = "clientConfigMap";
    private static final String USER = "user";
    private static final String USER_LAST_REFRESH_MILLIS = "userLastRefreshMillis";
    private static final String IS_EMAIL_REGISTRATION = "isEmailRegistration";
    private static final String IS_LEGACY_DATA_DELETED = "isLegacyDataDeleted";
    private static final String USER_PROFILE_PICTURE_TYPE = "userProfilePictureType";
    private static final String VERSY_STREAM_LAST_INTERACTION_MILLIS = "versyStreamLastInteractionMillis";
    private static final String LOCATION_LAST_REFRESH_MILLIS = "locationLastRefreshMillis";
    private static final String SELECTED_FIRST_USE_CATEGORY_IDS = "selectedFirstUseCategoryIds";
    private static final String GOOGLE_INSTALL_REFERRER = "googleInstallReferrer";
    private static final String REPORT_IMPRESSIONS_LAST_REFRESH_MILLIS = "reportImpressionsLastRefreshMillis";
    private static final String IS_AUTOPLAY_ENABLED = "isAutoplayEnabled";
    private static final String USER_CATEGORIES_LAST_INTERACTION_MILLIS = "userCategoriesLastInteractionMillis";
    private static final String USER_CATEGORIES_POLL_TOKEN_MAP = "userCategoriesPollTokenMap";
    private static final String DM_USERS_LAST_REFRESH_MILLIS = "dmUsersLastRefreshMillis";
    private static final String TUTORIAL_EDITOR_POPUP_SHOWN = "tutorialEditorPopupShown";
    private static final String TUTORIAL_HAS_SEEN_REPLIES = "tutorialHasSeenReplies";
    private static final String TUTORIAL_QUICK_EDITOR_SHOWN = "tutorialQuickEditorShown";
    private static final String TUTORIAL_KING_OF_COMMUNITY_SHOWN = "tutorialKingOfCommunityShown";
    private static final String TUTORIAL_INVITE_FRIENDS_SHOWN = "tutorialInviteFriendsShown";
    private static final String TUTORIAL_HAS_SEEN_OVERLAY = "tutorialHasSeenOverlay";
    private static final String TUTORIAL_HAS_SEEN_DM = "tutorialHasSeenDM";
    private static final String TUTORIAL_DM_IN_PROGRESS = "tutorialDMInProgress";
    private static final String TUTORIAL_HAS_SEEN_LIKE_CLICKED = "tutorialHasSeenLikeClicked";
    private static final String TUTORIAL_SHOW_INVITE = "tutorialShowInvite";
    private static final String TUTORIAL_HAS_SEEN_POST_BUTTON_POPUP = "tutorialHasSeenPostButtonPopup";
    private static final String TUTORIAL_DEFER_SHOWING_POST_BUTTON_POPUP = "tutorialDeferShowingPostButtonPopup";
    private static final String TUTORIAL_HAS_PRESSED_POST_BUTTON = "tutorialHasPressedPostButton";
    private static final String TUTORIAL_HAS_SEEN_COMMUNITIES_SIDE_NAV = "tutorialHasSeenCommunitiesSideNav";

    /**
     * Key inside the legacy file only; it is a different string from USER, which lives in the
     * current file.
     */
    private static final String LEGACY_USER_OBJ = "USER";

    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private PreferenceUtils() {
    }

    /**
     * Each call below commits on its own, so the reset is a series of separate writes rather than
     * one atomic change; if it is interrupted part-way, earlier keys are already reset and later
     * ones keep their old values. It does not touch video width and height, unique id,
     * display-media flag, temp gallery file name, client config timestamp and map,
     * legacy-data-deleted flag, profile picture type, DM-in-progress flag or show-invite flag, so
     * those survive.
     */
    public static void reset() {
        // Putting a null string removes the key, so getAuthToken and the other String getters
        // return their null default afterwards.
        setAuthToken(null);
        setSessionToken(null);
        setGcmToken(null);
        setGcmRegistered(false);

        setFirstUseCategoriesLastRefreshMillis(0);
        setUserBookmarksLastRefreshMillis(0);
        setUserCategoriesLastRefreshMillis(0);
        setUserPreferencesLastRefreshMillis(0);

        setUser(null);
        setUserLastRefreshMillis(0);
        setEmailRegistration(false);

        setVersyStreamLastInteractionMillis(0);
        setLocationLastRefreshMillis(0);
        // An empty list is stored as an empty set rather than removing the key;
        // getSelectedFirstUseCategoryIds returns an empty list in both cases.
        setSelectedFirstUseCategoryIds(new ArrayList<String>());

        setReportImpressionsLastRefreshMillis(0);

        setLocationLastRefreshMillis(0);

        setGoogleInstallReferrer(null);

        // Autoplay goes back to true, matching the default used by isAutoplayEnabled, while the
        // other flags here go back to false.
        setAutoplayEnabled(true);

        setUserCategoriesLastInteractionMillis(0);
        // Null removes the stored poll-token string, so getUserCategoriesPollTokenMap returns
        // null.
        setUserCategoriesPollTokenMap(null);

        setDMUsersLastRefreshMillis(0);

        // Clearing these flags lets every matching hasSeen getter report false again, as on a
        // fresh install.
        setHasSeenTutorialEditor(false);
        setHasSeenRepliesTutorial(false);
        setHasSeenQuickEditorTutorial(false);
        setHasSeenKingTutorial(false);
        setHasSeenInviteFriendsTutorial(false);
        setHasSeenTutorialOverlay(false);
        setHasSeenTutorialDM(false);
        setHasSeenTutorialLikeClicked(false);
        setHasSeenPostButtonPopup(false);
        setDeferShowingPostButtonPopup(false);
        setHasSeenTutorialOverlay(false);
        setHasPressedPostButton(false);
        setHasSeenTutorialCommunitiesSideNav(false);
    }

    public static User getLegacyUser() {
        // TextUtils.isEmpty covers both an absent key (the null default) and an empty stored
        // string, and either case returns null without attempting to decode.
        String serializedLegacyUser = LEGACY_SHARED_PREFERENCES.getString(LEGACY_USER_OBJ, null);
        if (TextUtils.isEmpty(serializedLegacyUser)) {
            L.w("Common-Versy", "PreferenceUtils.getLegacyUser - no serialized legacy user found");
            return null;
        }
        // The stored string is Base64 text; DEFAULT flags decode it back to the raw bytes of a
        // Java serialization stream.
        byte[] data = Base64.decode(serializedLegacyUser, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInput oi = null;
        User legacyUser = null;
        try {
            // The ObjectInputStream constructor already reads the stream header. It, readObject
            // and the cast can each throw, and the catch below handles all of them by logging and
            // leaving legacyUser null.
            oi = new ObjectInputStream(bais);
            // If the stream holds an object of another type, the cast throws ClassCastException,
            // which the same catch handles, so the method returns null.
            legacyUser = (User)oi.readObject();
        } catch (Exception e) {
            L.e("Common-Versy", "PreferenceUtils.getLegacyUser - an error occurred deserializing legacy user", e);
        } finally {
            // Both streams are closed whether or not deserialization succeeded. oi is null only if
            // its constructor threw.
            try {
                if (oi != null) {
                    oi.close();
                }
                bais.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }
        // Logs even after a failure, so "null" in this message means either a deserialization
        // error (logged just above) or a stored object that was itself null.
        L.i("Common-Versy", "PreferenceUtils.getLegacyUser - deserialized legacy user: " + legacyUser);
        return legacyUser;
    }

    /**
     * commit() writes to disk synchronously and returns a success flag that is ignored here, as it
     * is in every setter in this class.
     */
    public static void setVideoWidth(int videoWidth) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putInt(VIDEO_WIDTH, videoWidth);
        editor.commit();
    }

    public static int getVideoWidth() {
        // Returns 0 until setVideoWidth has been called, so callers cannot tell a stored zero from
        // an unset value.
        return SHARED_PREFERENCES.getInt(VIDEO_WIDTH, 0);
    }

    public static void setVideoHeight(int videoHeight) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putInt(VIDEO_HEIGHT, videoHeight);
        editor.commit();
    }

    public static int getVideoHeight() {
        return SHARED_PREFERENCES.getInt(VIDEO_HEIGHT, 0);
    }

    public static String getAuthToken() {
        // Null until a token is saved, and again after reset().
        return SHARED_PREFERENCES.getString(AUTH_TOKEN, null);
    }

    public static void setAuthToken(String authToken) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putString(AUTH_TOKEN, authToken);
        editor.commit();
    }

    /**
     * reset() does not clear this value, so it outlives logouts and changes only through
     * setUniqueId.
     */
    public static String getUniqueId() {
        return SHARED_PREFERENCES.getString(UNIQUE_ID, null);
    }

    public static void setUniqueId(String uniqueId) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putString(UNIQUE_ID, uniqueId);
        editor.commit();        
    }

    public static String getSessionToken() {
        return SHARED_PREFERENCES.getString(SESSION_TOKEN, null);
    }

    public static void setSessionToken(String sessionToken) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putString(SESSION_TOKEN, sessionToken);
        editor.commit();
    }

    public static void setDisplayMedia(boolean media) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(DISPLAY_MEDIA, media);
        editor.commit();
    }

    /**
     * False when never set; reset() leaves this flag as it is.
     */
    public static boolean getDisplayMedia() {
        return SHARED_PREFERENCES.getBoolean(DISPLAY_MEDIA, false);
    }

    public static String getGcmToken() {
        return SHARED_PREFERENCES.getString(GCM_TOKEN, null);
    }

    public static void setGcmToken(String gcmToken) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putString(GCM_TOKEN, gcmToken);
        editor.commit();
    }

    /**
     * False until setGcmRegistered(true); reset() sets it back to false together with clearing the
     * token.
     */
    public static boolean isGcmRegistered() {
        return SHARED_PREFERENCES.getBoolean(IS_GCM_REGISTERED, false);
    }

    public static void setGcmRegistered(boolean isGcmRegistered) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(IS_GCM_REGISTERED, isGcmRegistered);
        editor.commit();
    }

    public static void setTempGalleryFileName(String filename) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putString(GALLERY_ITEM_FILE_NAME, filename);
        editor.commit();
    }

    /**
     * Null when no file name has been saved; reset() leaves this value as it is.
     */
    public static String getTempGalleryFileName() {
        return SHARED_PREFERENCES.getString(GALLERY_ITEM_FILE_NAME, null);
    }

    public static void setFirstUseCategoriesLastRefreshMillis(long timestamp) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putLong(FIRST_USE_CATEGORIES_LAST_REFRESH_MILLIS, timestamp);
        editor.commit();
    }

    public static long getFirstUseCategoriesLastRefreshMillis() {
        // A value of 0 means never refreshed or reset. For a caller that subtracts it from the
        // current time, 0 yields the whole epoch offset; for example, a now of 1,000,000 gives an
        // age of 1,000,000 ms.
        return SHARED_PREFERENCES.getLong(FIRST_USE_CATEGORIES_LAST_REFRESH_MILLIS, 0);
    }

    public static void setUserBookmarksLastRefreshMillis(long timestamp) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putLong(USER_BOOKMARKS_LAST_REFRESH_MILLIS, timestamp);
        editor.commit();
    }

    public static long getUserBookmarksLastRefreshMillis() {
        return SHARED_PREFERENCES.getLong(USER_BOOKMARKS_LAST_REFRESH_MILLIS, 0);
    }

    public static void setUserCategoriesLastRefreshMillis(long timestamp) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putLong(USER_CATEGORIES_LAST_REFRESH_MILLIS, timestamp);
        editor.commit();
    }

    public static long getUserCategoriesLastRefreshMillis() {
        return SHARED_PREFERENCES.getLong(USER_CATEGORIES_LAST_REFRESH_MILLIS, 0);
    }

    public static void setDMUsersLastRefreshMillis(long timestamp) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putLong(DM_USERS_LAST_REFRESH_MILLIS, timestamp);
        editor.commit();
    }

    public static long getDMUsersLastRefreshMillis() {
        return SHARED_PREFERENCES.getLong(DM_USERS_LAST_REFRESH_MILLIS, 0);
    }

    public static void setClientConfigLastRefreshMillis(long timestamp) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putLong(CLIENT_CONFIG_LAST_REFRESH_MILLIS, timestamp);
        editor.commit();
    }

    public static long getClientConfigLastRefreshMillis() {
        return SHARED_PREFERENCES.getLong(CLIENT_CONFIG_LAST_REFRESH_MILLIS, 0);
    }

    /**
     * Returns the stored text unparsed; any map structure is decoded elsewhere.
     */
    public static String getClientConfigMap() {
        return SHARED_PREFERENCES.getString(CLIENT_CONFIG_MAP, null);
    }

    public static void setClientConfigMap(String clientConfig) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putString(CLIENT_CONFIG_MAP, clientConfig);
        editor.commit();
    }

    /**
     * Returns whatever string setUser last stored, or null. No format is checked on either side.
     */
    public static String getUser() {
        return SHARED_PREFERENCES.getString(USER, null);
    }

    /**
     * A null argument removes the key, which is how reset() clears the user.
     */
    public static void setUser(String accessTokenJSON) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putString(USER, accessTokenJSON);
        editor.commit();
    }

    public static void setUserLastRefreshMillis(long timestamp) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putLong(USER_LAST_REFRESH_MILLIS, timestamp);
        editor.commit();
    }

    public static long getUserLastRefreshMillis() {
        return SHARED_PREFERENCES.getLong(USER_LAST_REFRESH_MILLIS, 0);
    }

    public static boolean isEmailRegistration() {
        return SHARED_PREFERENCES.getBoolean(IS_EMAIL_REGISTRATION, false);
    }

    public static void setEmailRegistration(boolean isEmailRegistration) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(IS_EMAIL_REGISTRATION, isEmailRegistration);
        editor.commit();        
    }

    /**
     * reset() never clears this flag, so once it is set to true it stays true across logouts.
     */
    public static boolean isLegacyDataDeleted() {
        return SHARED_PREFERENCES.getBoolean(IS_LEGACY_DATA_DELETED, false);
    }

    public static void setLegacyDataDeleted(boolean isLegacyDataDeleted) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(IS_LEGACY_DATA_DELETED, isLegacyDataDeleted);
        editor.commit();
    }
    
    public static void setUserProfilePictureType(int pictureType) {
    	Editor editor = SHARED_PREFERENCES.edit();
    	editor.putInt(USER_PROFILE_PICTURE_TYPE, pictureType);
    	editor.commit();
    }
    
    /**
     * 0 when unset; reset() leaves it as it is.
     */
    public static int getUserProfilePictureType() {
    	return SHARED_PREFERENCES.getInt(USER_PROFILE_PICTURE_TYPE, 0);
    }

    public static void setVersyStreamLastInteractionMillis(long timestamp) {
    	Editor editor = SHARED_PREFERENCES.edit();
    	editor.putLong(VERSY_STREAM_LAST_INTERACTION_MILLIS, timestamp);
    	editor.commit();
    }

    public static long getVersyStreamLastInteractionMillis() {
    	return SHARED_PREFERENCES.getLong(VERSY_STREAM_LAST_INTERACTION_MILLIS, 0);
    }

    public static void setLocationLastRefreshMillis(long timestamp) {
    	Editor editor = SHARED_PREFERENCES.edit();
    	editor.putLong(LOCATION_LAST_REFRESH_MILLIS, timestamp);
    	editor.commit();
    }

    public static long getLocationLastRefreshMillis() {
    	return SHARED_PREFERENCES.getLong(LOCATION_LAST_REFRESH_MILLIS, 0);
    }

    public static void setSelectedFirstUseCategoryIds(List<String> selectedIds) {
        Editor editor = SHARED_PREFERENCES.edit();
        // The list is copied into a new HashSet, so duplicates collapse and order is lost, and
        // later changes to the caller's list do not reach the stored copy. A null argument stores
        // an empty set.
        editor.putStringSet(SELECTED_FIRST_USE_CATEGORY_IDS, selectedIds != null ? new HashSet<String>(selectedIds) : new HashSet<String>());
        editor.commit();
    }

    public static List<String> getSelectedFirstUseCategoryIds() {
        // Copies the set into a new ArrayList, so the caller gets its own mutable list. Example:
        // after saving ["7","3","7"], this returns two elements, "7" and "3", in no guaranteed
        // order.
        return new ArrayList<String>(SHARED_PREFERENCES.getStringSet(SELECTED_FIRST_USE_CATEGORY_IDS, new HashSet<String>()));
    }

    public static String getGoogleInstallReferrer() {
        return SHARED_PREFERENCES.getString(GOOGLE_INSTALL_REFERRER, null);
    }

    public static void setGoogleInstallReferrer(String googleInstallReferrer) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putString(GOOGLE_INSTALL_REFERRER, googleInstallReferrer);
        editor.commit();
    }

    public static void setReportImpressionsLastRefreshMillis(long timestamp) {
    	Editor editor = SHARED_PREFERENCES.edit();
    	editor.putLong(REPORT_IMPRESSIONS_LAST_REFRESH_MILLIS, timestamp);
    	editor.commit();
    }

    public static long getReportImpressionsLastRefreshMillis() {
    	return SHARED_PREFERENCES.getLong(REPORT_IMPRESSIONS_LAST_REFRESH_MILLIS, 0);
    }

    public static boolean isAutoplayEnabled() {
    	// Defaults to true, unlike the other boolean getters, so autoplay is on until explicitly
    	// turned off.
    	return SHARED_PREFERENCES.getBoolean(IS_AUTOPLAY_ENABLED, true);
    }

    public static void setAutoplayEnabled(boolean isAutoplayEnabled) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(IS_AUTOPLAY_ENABLED, isAutoplayEnabled);
        editor.commit();
    }

    public static void setUserPreferencesLastRefreshMillis(long timestamp) {
    	Editor editor = SHARED_PREFERENCES.edit();
    	editor.putLong(USER_PREFERENCES_LAST_REFRESH_MILLIS, timestamp);
    	editor.commit();
    }

    public static long getUserPreferencesLastRefreshMillis() {
    	return SHARED_PREFERENCES.getLong(USER_PREFERENCES_LAST_REFRESH_MILLIS, 0);
    }
    
    public static void setUserCategoriesLastInteractionMillis(long timestamp) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putLong(USER_CATEGORIES_LAST_INTERACTION_MILLIS, timestamp);
        editor.commit();
    }

    public static long getUserCategoriesLastInteractionMillis() {
        return SHARED_PREFERENCES.getLong(USER_CATEGORIES_LAST_INTERACTION_MILLIS, 0);
    }

    /**
     * The JSON text is stored as given, without validation; null removes the key.
     */
    public static void setUserCategoriesPollTokenMap(String pollTokenMapJSON) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putString(USER_CATEGORIES_POLL_TOKEN_MAP, pollTokenMapJSON);
        editor.commit();
    }

    public static String getUserCategoriesPollTokenMap() {
        return SHARED_PREFERENCES.getString(USER_CATEGORIES_POLL_TOKEN_MAP, null);
    }
    
    /**
     * Stored under a tutorial-prefixed key and cleared by reset() like the other tutorial flags.
     */
    public static boolean hasPressedPostButton() {
    	return SHARED_PREFERENCES.getBoolean(TUTORIAL_HAS_PRESSED_POST_BUTTON, false);
    }
    
    public static void setHasPressedPostButton(boolean hasPressedPostButton) {
    	Editor editor = SHARED_PREFERENCES.edit();
    	editor.putBoolean(TUTORIAL_HAS_PRESSED_POST_BUTTON, hasPressedPostButton);
    	editor.commit();
    }

    
    /**
     * Reads the same key that setHasSeenTutorialEditor writes, so this is false until the editor
     * tutorial has been marked seen.
     */
    public static boolean hasSeenTutorialEditor() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_EDITOR_POPUP_SHOWN, false);
    }

    public static void setHasSeenTutorialEditor(boolean hasSeenTutorialEditor) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_EDITOR_POPUP_SHOWN, hasSeenTutorialEditor);
        editor.commit();
    }

    public static boolean hasSeenRepliesTutorial() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_HAS_SEEN_REPLIES, false);
    }

    public static void setHasSeenRepliesTutorial(boolean hasSeenRepliesTutorial) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_HAS_SEEN_REPLIES, hasSeenRepliesTutorial);
        editor.commit();
    }

    public static boolean hasSeenQuickEditorTutorial() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_QUICK_EDITOR_SHOWN, false);
    }

    public static void setHasSeenQuickEditorTutorial(boolean hasSeenQuickEditorTutorial) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_QUICK_EDITOR_SHOWN, hasSeenQuickEditorTutorial);
        editor.commit();
    }

    public static boolean hasSeenKingTutorial() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_KING_OF_COMMUNITY_SHOWN, false);
    }

    public static void setHasSeenKingTutorial(boolean hasSeenKingTutorial) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_KING_OF_COMMUNITY_SHOWN, hasSeenKingTutorial);
        editor.commit();
    }

    public static boolean hasSeenInviteFriendsTutorial() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_INVITE_FRIENDS_SHOWN, false);
    }

    public static void setHasSeenInviteFriendsTutorial(boolean hasSeenInviteFriendsTutorial) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_INVITE_FRIENDS_SHOWN, hasSeenInviteFriendsTutorial);
        editor.commit();
    }

    public static boolean hasSeenTutorialOverlay() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_HAS_SEEN_OVERLAY, false);
    }

    public static void setHasSeenTutorialOverlay(boolean hasSeenOverlay) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_HAS_SEEN_OVERLAY, hasSeenOverlay);
        editor.commit();
    }

    public static boolean hasSeenTutorialDM() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_HAS_SEEN_DM, false);
    }

    public static void setHasSeenTutorialDM(boolean hasSeenDm) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_HAS_SEEN_DM, hasSeenDm);
        editor.commit();
    }
    
    /**
     * reset() does not clear this flag, so a stored true survives a reset.
     */
    public static boolean isTutorialDMInProgress() {
    	return SHARED_PREFERENCES.getBoolean(TUTORIAL_DM_IN_PROGRESS, false);
    }
    
    public static void setIsTutorialDMInProgress(boolean inProgress) {
    	Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_DM_IN_PROGRESS, inProgress);
        editor.commit();
    }

    public static boolean hasSeenTutorialLikeClicked() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_HAS_SEEN_LIKE_CLICKED, false);
    }

    public static void setHasSeenTutorialLikeClicked(boolean likeClicked) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_HAS_SEEN_LIKE_CLICKED, likeClicked);
        editor.commit();
    }
    
    /**
     * False when unset; reset() leaves this flag as it is.
     */
    public static boolean showInviteTutorial() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_SHOW_INVITE, false);
    }

    public static void setShowInviteTutorial(boolean showInviteTutorial) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_SHOW_INVITE, showInviteTutorial);
        editor.commit();
    }
    
    public static boolean hasSeenPostButtonPopup() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_HAS_SEEN_POST_BUTTON_POPUP, false);
    }

    public static void setHasSeenPostButtonPopup(boolean hasSeenPostButtonPopup) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_HAS_SEEN_POST_BUTTON_POPUP, hasSeenPostButtonPopup);
        editor.commit();
    }
    
    /**
     * The getter's name differs from setDeferShowingPostButtonPopup, but both use the same key.
     */
    public static boolean isDeferredShowingPostButtonPopup() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_DEFER_SHOWING_POST_BUTTON_POPUP, false);
    }

    public static void setDeferShowingPostButtonPopup(boolean deferShowingPostButtonPopup) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_DEFER_SHOWING_POST_BUTTON_POPUP, deferShowingPostButtonPopup);
        editor.commit();
    }
    
    public static boolean hasSeenTutorialCommunitiesSideNav() {
        return SHARED_PREFERENCES.getBoolean(TUTORIAL_HAS_SEEN_COMMUNITIES_SIDE_NAV, false);
    }

    public static void setHasSeenTutorialCommunitiesSideNav(boolean hasSeen) {
        Editor editor = SHARED_PREFERENCES.edit();
        editor.putBoolean(TUTORIAL_HAS_SEEN_COMMUNITIES_SIDE_NAV, hasSeen);
        editor.commit();
    }
    
    /**
     * True only when the post-button popup has been seen and the communities side-nav tutorial has
     * not. For example, seen popup and unseen side nav gives true, and seeing the side nav turns
     * it false. After reset() both flags are false, so this returns false until the popup is seen
     * again.
     */
    public static boolean shouldShowSideNavCommunitiesPopup() {
    	return !PreferenceUtils.hasSeenTutorialCommunitiesSideNav() && PreferenceUtils.hasSeenPostButtonPopup();
    }
}
