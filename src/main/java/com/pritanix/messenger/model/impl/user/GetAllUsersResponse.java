/*
 * Response type returning user ids as a two-dimensional string array.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class GetAllUsersResponse extends MessengerResponse {
	
	/**
	 * This class sets no fixed row length; the array is null until set.
	 */
	String[][] userIds;

	public String[][] getUserIds() {
		return userIds;
	}

	public void setUserIds(String[][] userIds) {
		this.userIds = userIds;
	}
	
}
