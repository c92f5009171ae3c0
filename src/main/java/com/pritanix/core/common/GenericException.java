/*
 * Checked exception root for the project, so one catch clause can cover every error type that
 * extends it; all four constructors pass their message and cause straight to Exception.
 */
package com.pritanix.core.common;

/**
 * Base of the project's checked exceptions.
 */
public class GenericException extends Exception {

    private static final long serialVersionUID = 3106223584152710593L;

    public GenericException() {
        super();
    }

    public GenericException(String msg) {
        super(msg);
    }

    public GenericException(Throwable cause) {
        super(cause);
    }

    public GenericException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
