/*
 * Checked exception that carries only a message; as a GenericException it can be caught together
 * with the project's other checked errors.
 */
package com.pritanix.core.common.network;

import com.pritanix.core.common.GenericException;

/**
 * Thrown when a network task can't be started, such as when there is no network connection.
 */
public class NetworkException extends GenericException {

    private static final long serialVersionUID = 8815137265330561932L;

    public NetworkException(String msg) {
        super(msg);
    }
}
