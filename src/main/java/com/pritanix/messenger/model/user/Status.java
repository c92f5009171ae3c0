package com.pritanix.messenger.model.user;

/**
 * User status enum.
 *
 */
public enum Status {
	/**
	 * Status "CREATED"
	 */
	CREATED,
	
	/**
	 * Status "ACTIVE"
	 */
	ACTIVE,
	
	/**
	 * Status "BLOCKED"
	 */
	BLOCKED;
}
