/*
 * Turns a VersyAsyncTaskError, as built by RestApiErrorListener, into decisions for callers.
 * handleServerError reports whether the error is one of three app-wide states (force upgrade,
 * maintenance, suspension) and logs it. parseServerError reads the server's per-field error map
 * into a ServerValidationErrorType. isUserRemovedFromPrivateChatError combines the error type, the
 * HTTP status and the parsed type into one check. The class holds no state and cannot be
 * instantiated.
 */
package com.pritanix.versyplus.network.api;

import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;

import io.swagger.client.model.VersyError;
import io.swagger.client.model.VersyErrorInfo;

import java.util.List;
import java.util.Map;

public class ServerResponseUtils {

	private ServerResponseUtils() {
	}

	/**
	 * Only logs. It returns true for FORCE_UPGRADE, SERVER_MAINTENANCE and USER_SUSPENDED, which
	 * RestApiErrorListener builds from HTTP 326, 327 and 499. It returns false for every other
	 * type, so the caller handles the error itself. The argument and its error type must be
	 * non-null, because equals is called directly on the type.
	 */
	public static boolean handleServerError(VersyAsyncTaskError versyAsyncTaskError) {
		boolean isHandled = true;

		if (versyAsyncTaskError.getErrorType().equals(VersyAsyncTaskError.FORCE_UPGRADE)) {
			L.w("Network-Versy", "ServerResponseUtils.handleServerError - server returned force upgrade response");
		} else if (versyAsyncTaskError.getErrorType().equals(VersyAsyncTaskError.SERVER_MAINTENANCE)) {
			L.w("Network-Versy", "ServerResponseUtils.handleServerError - server returned server maintenance response");
		} else if (versyAsyncTaskError.getErrorType().equals(VersyAsyncTaskError.USER_SUSPENDED)) {
			L.w("Network-Versy", "ServerResponseUtils.handleServerError - server returned user suspended response");
		} else {
			isHandled = false;
		}

		return isHandled;
	}

	/**
	 * NO_SERVER_ERROR is also what parseServerError returns when an error exists but matches no
	 * known key or code.
	 */
	public enum ServerValidationErrorType {
		NO_SERVER_ERROR, GENERIC_FIELD_FORMAT, EMAIL_INVALID, NO_MATCHING_REGISTRATION, USER_ALREADY_REGISTERED, CONFIRM_REGISTRATION_EXPIRED, CONFIRM_REGISTRATION_FAILED, RESET_PASSWORD_EXPIRED, RESET_PASSWORD_FAILED, EMAIL_ADDRESS_IN_USE_BY_ANOTHER_USER, EMAIL_ADDRESS_IS_REQUIRED, USER_REMOVED_FROM_PRIVATE_CHAT, TOO_FEW_BOOKMARKS, TOO_MANY_BOOKMARKS, POST_TOO_MANY_CATEGORIES, POST_TOO_FEW_CATEGORIES, ACCOUNT_INACTIVE
	};

	public static ServerValidationErrorType parseServerError(VersyAsyncTaskError asyncTaskError) {
		ServerValidationErrorType serverValidationErrorType = ServerValidationErrorType.NO_SERVER_ERROR;

		// A null error, null info, or a null or empty map all fall through to NO_SERVER_ERROR.
		if (asyncTaskError != null) {
			VersyErrorInfo errorInfo = asyncTaskError.getVersyErrorInfo();
			if (errorInfo != null) {
				Map<String, List<VersyError>> errorCodeMap = errorInfo.getErrorCodeMap();
				if (errorCodeMap != null && !errorCodeMap.isEmpty()) {
					// Keys are tested in a fixed order, so "generic" wins over "email", which wins
					// over "general". For example, a map holding both "email" and a "general"
					// entry with code 5001 gives EMAIL_INVALID.
					if (errorCodeMap.containsKey("generic")) {
						serverValidationErrorType = ServerValidationErrorType.GENERIC_FIELD_FORMAT;
					} else if (errorCodeMap.containsKey("email")) {
						serverValidationErrorType = ServerValidationErrorType.EMAIL_INVALID;
					} else if (errorCodeMap.containsKey("general")) {
						List<VersyError> versyErrors = errorCodeMap.get("general");
						if (versyErrors != null && !versyErrors.isEmpty()) {
							// Only the first error in the "general" list decides the type, and
							// later entries are ignored. A code not listed below leaves
							// NO_SERVER_ERROR.
							VersyError firstError = versyErrors.get(0);
							if (firstError.getErrorCode() == 100001) {
								serverValidationErrorType = ServerValidationErrorType.NO_MATCHING_REGISTRATION;
							} else if (firstError.getErrorCode() == 100002) {
								serverValidationErrorType = ServerValidationErrorType.USER_ALREADY_REGISTERED;
							} else if (firstError.getErrorCode() == 100003) {
								serverValidationErrorType = ServerValidationErrorType.CONFIRM_REGISTRATION_EXPIRED;
							} else if (firstError.getErrorCode() == 100004) {
								serverValidationErrorType = ServerValidationErrorType.CONFIRM_REGISTRATION_FAILED;
							} else if (firstError.getErrorCode() == 100005) {
								serverValidationErrorType = ServerValidationErrorType.RESET_PASSWORD_FAILED;
							} else if (firstError.getErrorCode() == 100006) {
								serverValidationErrorType = ServerValidationErrorType.RESET_PASSWORD_EXPIRED;
							} else if (firstError.getErrorCode() == 100007) {
								serverValidationErrorType = ServerValidationErrorType.RESET_PASSWORD_FAILED;
							} else if (firstError.getErrorCode() == 100008) {
								serverValidationErrorType = ServerValidationErrorType.EMAIL_ADDRESS_IN_USE_BY_ANOTHER_USER;
							} else if (firstError.getErrorCode() == 100009) {
								serverValidationErrorType = ServerValidationErrorType.EMAIL_ADDRESS_IS_REQUIRED;
							} else if (firstError.getErrorCode() == 4001) {
								serverValidationErrorType = ServerValidationErrorType.USER_REMOVED_FROM_PRIVATE_CHAT;
							} else if (firstError.getErrorCode() == 5001) {
								serverValidationErrorType = ServerValidationErrorType.TOO_MANY_BOOKMARKS;
							} else if (firstError.getErrorCode() == 5002) {
								serverValidationErrorType = ServerValidationErrorType.TOO_FEW_BOOKMARKS;
							} else if (firstError.getErrorCode() == 6001) {
								serverValidationErrorType = ServerValidationErrorType.POST_TOO_FEW_CATEGORIES;
							} else if (firstError.getErrorCode() == 6002) {
								serverValidationErrorType = ServerValidationErrorType.POST_TOO_MANY_CATEGORIES;
							} else if (firstError.getErrorCode() == 100010) {
								serverValidationErrorType = ServerValidationErrorType.ACCOUNT_INACTIVE;
							}
						}
					}
				}
			}
		}

		return serverValidationErrorType;
	}

	public static boolean isUserRemovedFromPrivateChatError(VersyAsyncTaskError asyncTaskError) {
		boolean isUserRemovedFromPrivateChatError = false;
		// Both conditions are required. RestApiErrorListener sets the status code and error info
		// on AUTH_FAILURE only when a network response exists. So a 403 whose body did not parse
		// yields NO_SERVER_ERROR from parseServerError, and this method returns false.
		if (asyncTaskError.getErrorType().equals(VersyAsyncTaskError.AUTH_FAILURE) && asyncTaskError.getHttpStatusCode() == 403) {
			ServerValidationErrorType serverValidationErrorType = ServerResponseUtils.parseServerError(asyncTaskError);
			if (serverValidationErrorType == ServerValidationErrorType.USER_REMOVED_FROM_PRIVATE_CHAT) {
				isUserRemovedFromPrivateChatError = true;
			}
		}
		return isUserRemovedFromPrivateChatError;
	}
}
