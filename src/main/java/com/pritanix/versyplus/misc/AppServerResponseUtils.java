/*
 * Turns a failed server task's error into app-level handling. handleServerError first checks the
 * task's own error type for three conditions that each open a dialog. Otherwise it falls back to
 * parseServerError, which asks ServerResponseUtils for a validation error type and pairs it with a
 * user-facing message. Messages come from string resources fetched through the application
 * singleton, so VersyApplication.instance must be set before either method runs. The boolean
 * result tells the caller whether it still has to report the error itself.
 */
package com.pritanix.versyplus.misc;

import android.app.Activity;
import android.util.Pair;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.network.api.ServerResponseUtils.ServerValidationErrorType;

/**
 * Utils class to parse common server messages to use in our application.
 *
 */
public class AppServerResponseUtils {

    /**
     * Only static helpers live here, and the private constructor blocks instantiation.
     */
    private AppServerResponseUtils() { /* empty */ }


    /**
     * Returns true for force upgrade, maintenance, a suspended user, or an inactive account found
     * by parsing. It returns true even when no dialog could be shown because the activity is null
     * or finishing. It returns false for every other error so the caller can report it. The error
     * argument must be non-null, because its type is read straight away.
     */
    public static boolean handleServerError(VersyAsyncTaskError versyAsyncTaskError, Activity activity) {
        // Starts true, and only the final fallback branch clears it.
        boolean handledServerError = true;

        if (versyAsyncTaskError.getErrorType().equals(VersyAsyncTaskError.FORCE_UPGRADE)) {
            L.w("App-Versy", "AppServerResponseUtils.handleServerError - server returned force upgrade response");
            // The dialog is skipped for a missing or finishing activity, but the error still
            // counts as handled.
            if (activity != null && !activity.isFinishing()) {
                Utils.versyDialog(activity, 1);
            }
        } else if (versyAsyncTaskError.getErrorType().equals(VersyAsyncTaskError.SERVER_MAINTENANCE)) {
            L.w("App-Versy", "AppServerResponseUtils.handleServerError - server returned server maintenance response");
            if (activity != null && !activity.isFinishing()) {
                Utils.versyDialog(activity, 2);
            }
        } else if (versyAsyncTaskError.getErrorType().equals(VersyAsyncTaskError.USER_SUSPENDED)) {
            L.w("App-Versy", "AppServerResponseUtils.handleServerError - server returned user suspended response");
            if (activity != null && !activity.isFinishing()) {
                Utils.versyDialog(activity, 3);
            }
        } else {
            // Only the type of the parsed pair is checked below, so the connection-issue text
            // passed as the default never reaches the user from this method.
            Pair<ServerValidationErrorType, String> parsedErrorResponse = parseServerError(versyAsyncTaskError, VersyApplication.instance.getString(R.string.server_connection_issue));
            if (parsedErrorResponse.first == ServerValidationErrorType.ACCOUNT_INACTIVE) {
                L.w("App-Versy", "AppServerResponseUtils.handleServerError - server returned account inactive custom error code in response");
                if (activity != null && !activity.isFinishing()) {
                    // An inactive account is shown with the same dialog code 3 as a suspended
                    // user.
                    Utils.versyDialog(activity, 3);
                }
            } else {
                // Any other parsed type, including NO_SERVER_ERROR, is left to the caller.
                handledServerError = false;
            }
        }
        return handledServerError;
    }

    /**
     * Parses a server error and looks for any app-specific errors. If an app-specific error is returned, &lt;application specific error type, error message&gt; will be returned.
     * Otherwise &lt;ServerValidationErrorType.NO_SERVER_ERROR, default error message&gt;.
     *
     * @param versyAsyncTaskError the error returned by the server task
     * @param defaultErrorMessage message used when no app-specific message applies
     */
    public static Pair<ServerValidationErrorType, String> parseServerError(final VersyAsyncTaskError versyAsyncTaskError, final String defaultErrorMessage) {

        Pair<ServerValidationErrorType, String> errorPair = null;

        // The raw classification is delegated, and if it returns null the enum switch below throws
        // a NullPointerException.
        ServerValidationErrorType serverErrorType = ServerResponseUtils.parseServerError(versyAsyncTaskError);
        // Each case rebuilds the pair with the constant it matched and chooses only the message.
        // Some types get a fixed string resource, while GENERIC_FIELD_FORMAT, both
        // CONFIRM_REGISTRATION cases, RESET_PASSWORD_FAILED and ACCOUNT_INACTIVE keep the caller's
        // default. For example, EMAIL_INVALID yields the pair (EMAIL_INVALID, invalid_email_error
        // text). RESET_PASSWORD_FAILED with a default of "Try again" yields
        // (RESET_PASSWORD_FAILED, "Try again").
        switch (serverErrorType) {
        case GENERIC_FIELD_FORMAT:
            errorPair = new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.GENERIC_FIELD_FORMAT, defaultErrorMessage);
            break;
        case EMAIL_INVALID:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.EMAIL_INVALID, VersyApplication.instance.getString(R.string.invalid_email_error));
            break;
        case NO_MATCHING_REGISTRATION:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.NO_MATCHING_REGISTRATION,
                             VersyApplication.instance.getString(R.string.no_matching_registration));
            break;
        case USER_ALREADY_REGISTERED:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.USER_ALREADY_REGISTERED,
                             VersyApplication.instance.getString(R.string.user_already_registered));
            break;
        case CONFIRM_REGISTRATION_EXPIRED:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.CONFIRM_REGISTRATION_EXPIRED, defaultErrorMessage);
            break;
        case CONFIRM_REGISTRATION_FAILED:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.CONFIRM_REGISTRATION_FAILED, defaultErrorMessage);
            break;
        case RESET_PASSWORD_FAILED:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.RESET_PASSWORD_FAILED, defaultErrorMessage);
            break;
        case RESET_PASSWORD_EXPIRED:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.RESET_PASSWORD_EXPIRED,
                             VersyApplication.instance.getString(R.string.reset_password_expired));
            break;
        case EMAIL_ADDRESS_IN_USE_BY_ANOTHER_USER:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.EMAIL_ADDRESS_IN_USE_BY_ANOTHER_USER,
                             VersyApplication.instance.getString(R.string.email_address_in_use_by_another_user));
            break;
        case EMAIL_ADDRESS_IS_REQUIRED:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.EMAIL_ADDRESS_IS_REQUIRED,
                             VersyApplication.instance.getString(R.string.email_address_is_required));
            break;
        case TOO_MANY_BOOKMARKS:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.TOO_MANY_BOOKMARKS, VersyApplication.instance
                             .getString(R.string.bookmarks_max_limit_error));
            break;
        case TOO_FEW_BOOKMARKS:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.TOO_FEW_BOOKMARKS, VersyApplication.instance
                             .getString(R.string.bookmarks_min_limit_error));
            break;
        case POST_TOO_MANY_CATEGORIES:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.POST_TOO_MANY_CATEGORIES, VersyApplication.instance
                             .getString(R.string.follow_max_category_limit));
            break;
        case POST_TOO_FEW_CATEGORIES:
            errorPair =
                     new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.POST_TOO_FEW_CATEGORIES, VersyApplication.instance
                             .getString(R.string.too_few_categories_on_post));
            break;
        case ACCOUNT_INACTIVE:
            // Keeps the default message, because handleServerError needs only the type to pick its
            // dialog.
            errorPair =
            new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.ACCOUNT_INACTIVE, defaultErrorMessage);
            break;
        case NO_SERVER_ERROR:
        // Types without their own case collapse into NO_SERVER_ERROR, so a non-null type never
        // produces a null result. A new enum value needs its own case here to keep its identity.
        default:
            errorPair = new Pair<ServerValidationErrorType, String>(ServerValidationErrorType.NO_SERVER_ERROR, defaultErrorMessage);
            break;
        }
        return errorPair;
    }
}
