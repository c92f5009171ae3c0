/*
 * Extends the core AsyncTaskError with error types specific to this app and an optional
 * VersyErrorInfo from the server. Callers create the error with a type and a cause, and may attach
 * the server's error details afterwards through the setter. toString adds the most useful message
 * from those details to the base description.
 */
package com.pritanix.versyplus.common.async;

import android.text.TextUtils;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.ErrorType;

import io.swagger.client.model.VersyErrorInfo;

public final class VersyAsyncTaskError extends AsyncTaskError {
	
	/**
	 * Each type is a distinct ErrorType instance identified by its name string.
	 */
	public static final ErrorType FORCE_UPGRADE = new ErrorType("FORCE_UPGRADE");
	public static final ErrorType SERVER_MAINTENANCE = new ErrorType("SERVER_MAINTENANCE");
	public static final ErrorType USER_SUSPENDED = new ErrorType("USER_SUSPENDED");
	public static final ErrorType MEDIA_UPLOAD_ERROR = new ErrorType("MEDIA_UPLOAD_ERROR");
	public static final ErrorType POSTING_CONTENT_ERROR = new ErrorType("POSTING_CONTENT_ERROR");
	public static final ErrorType UPLOAD_USER_ASSET_ERROR = new ErrorType("UPLOAD_USER_ASSET_ERROR");
	public static final ErrorType UPLOAD_INTEREST_ASSET_ERROR = new ErrorType("UPLOAD_INTEREST_ASSET_ERROR");
	
	/**
	 * Stays null until setVersyErrorInfo is called.
	 */
	private VersyErrorInfo versyErrorInfo;	
	public VersyAsyncTaskError(ErrorType errorType, Throwable cause) {
		super(errorType, cause);
	}

	public VersyErrorInfo getVersyErrorInfo() {
		return versyErrorInfo;
	}

	public void setVersyErrorInfo(VersyErrorInfo versyErrorInfo) {
		this.versyErrorInfo = versyErrorInfo;
	}
	
	/**
	 * Uses the client message when it is non-empty and otherwise the server message, or prints
	 * "null" when no error info is attached. For example, an empty client message with server
	 * message "timeout" prints "server error message=timeout".
	 */
	@Override
	public String toString() {
	    StringBuilder buffy = new StringBuilder().append("VersyAsyncTaskError{")
	            .append(super.toString()).append(",")
	            .append("server error message=").append(versyErrorInfo != null ? (!TextUtils.isEmpty(versyErrorInfo.getClientErrorMsg()) ? versyErrorInfo.getClientErrorMsg() : versyErrorInfo.getServerErrorMsg()) : "null")
	            .append("}");
	    return buffy.toString();
	}
}
