/*
 * Response type returning one avatar URL string.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class UpdateUsersAvatarResponse extends MessengerResponse {
	/**
	 * Package-private and null until setAvatarUrl is called; the value is stored as given.
	 */
	String avatarUrl;

	public String getAvatarUrl() {
		return avatarUrl;
	}



	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	
}
