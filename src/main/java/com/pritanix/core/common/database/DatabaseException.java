/*
 * Checked error for failed local store reads or writes. Because it extends GenericException,
 * callers can catch it alongside other project errors, and the two-argument constructor keeps the
 * underlying cause.
 */
package com.pritanix.core.common.database;

import com.pritanix.core.common.GenericException;

/**
 * Thrown by the database layer when the local store can't be read or written.
 */
public class DatabaseException extends GenericException {

    private static final long serialVersionUID = 2349615271640587201L;

    public DatabaseException(String msg) {
        super(msg);
    }

    public DatabaseException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
