package com.pritanix.messenger.model.response.error;

/**
 * Common Messenger error interface
 * 
 *
 */
public interface IMessengerError {
	
	/**
	 * Response code
	 * @return
	 */
	public int getCode();
	
	/**
	 * Response message
	 * @return
	 */
	public String getMessage();
}
