/*
 * Describes why an asynchronous task failed, as an ErrorType category, the underlying throwable
 * and an optional HTTP status code set after construction. The shared ErrorType constants give
 * callers fixed categories to compare against with equals.
 */
package com.pritanix.core.common.async;

public class AsyncTaskError{

    /**
     * Each constant wraps its own name string, and ErrorType compares by that string, so new
     * ErrorType("SERVER_ERROR") equals SERVER_ERROR.
     */
    public static final ErrorType UNSPECIFIED 		             = new ErrorType("UNSPECIFIED");
    public static final ErrorType CONNECTION_TIMEOUT             = new ErrorType("CONNECTION_TIMEOUT");
    public static final ErrorType AUTH_FAILURE                   = new ErrorType("AUTH_FAILURE");
    public static final ErrorType NO_CONNECTION 				 = new ErrorType("NO_CONNECTION");
    public static final ErrorType NETWORK_ERROR  	             = new ErrorType("NETWORK_ERROR");
    public static final ErrorType SERVER_ERROR  	             = new ErrorType("SERVER_ERROR");
    public static final ErrorType RESPONSE_PARSE_ERROR 	         = new ErrorType("RESPONSE_PARSE_ERROR");
    public static final ErrorType DATABASE_PERSISTENCE_ERROR 	 = new ErrorType("DATABASE_PERSISTENCE_ERROR");

    private ErrorType errorType;
    private Throwable cause;
    /**
     * Stays 0 until setHttpStatusCode is called, since the constructor does not take it.
     */
    private int httpStatusCode;

    public AsyncTaskError (final ErrorType errorType, final Throwable cause) {
        this.errorType = errorType;
        this.cause = cause;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public Throwable getCause() {
        return cause;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String toString() {
        // ErrorType prints in braces, giving for example errorType={SERVER_ERROR}.
        return "AsyncTaskError{" +
                "errorType=" + this.errorType +
                ",cause=" + this.cause +
                ",httpStatusCode=" + this.httpStatusCode +
                "}";
    }
}
