/*
 * Exception type for asynchronous task failures; each constructor passes its message, cause or
 * both straight to GenericException.
 */
package com.pritanix.core.common.async;

import com.pritanix.core.common.GenericException;

public class AsyncTaskException extends GenericException{

    /**
     * Fixed serialization version so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 7526472295622776147L;

    public AsyncTaskException() {
        super();
    }

    public AsyncTaskException(String msg) {
        super(msg);
    }

    public AsyncTaskException(Throwable cause) {
        super(cause);
    }

    public AsyncTaskException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
