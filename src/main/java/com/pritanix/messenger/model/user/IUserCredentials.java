package com.pritanix.messenger.model.user;

/**
 * Interface for user credential object
 * 
 * 
 */
public interface IUserCredentials {
	/**
	 * Return session ID
	 * @return
	 */
	public String getSessionId();
	
	/**
	 * Return device ID
	 * @return
	 */
	public String getDeviceId();
	
	
	/**
	 * Return user ID
	 * @return
	 */
	public String getUserId();
	
	
	/**
	 * Return user External ID
	 * @return
	 */
	public String getExternalId();
}
