/*
 * Wraps an IMessengerError as a checked exception; the inherited getMessage returns the error's
 * message captured at construction, while getCode reads through to the wrapped error.
 */
package com.pritanix.messenger.model.response.error;

/**
 * Messenger Response Exception
 * 
 * 
 */
public class MessengerResponseException extends Exception implements IMessengerError {
	
	/**
	 * Serial
	 */
	private static final long serialVersionUID = -443954849149632503L;
	/**
	 * Error
	 */
	IMessengerError error;
	
	/**
	 * Constructor
	 * 
	 * @param error
	 */
	public MessengerResponseException(IMessengerError error) {
		// A null error fails here, because its message is read before the field is set.
		super(error.getMessage());
		this.error = error;
	}
	
	
	@Override
	public int getCode() {
		return error.getCode();
	}


	/**
	 * @return the error
	 */
	public IMessengerError getError() {
		return error;
	}
}
