/*
 * Error bean holding an int code and a message.
 */
package com.pritanix.messenger.model.impl.response.error;

import com.pritanix.messenger.model.response.error.IMessengerError;

/**
 * An error as the server reports it: a code from MessengerErrorCodes and a message.
 */
public class MessengerError implements IMessengerError {

	private int code;
	private String message;

	/**
	 * Leaves code at 0 and message null until the setters are called.
	 */
	public MessengerError() {
	}

	public MessengerError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Used in logs: code 5 with message "x" gives "MessengerError [code=5, message=x]", and a
		// null message prints as null.
		return "MessengerError [code=" + code + ", message=" + message + "]";
	}
}
