/*
 * Response to a create request, holding the public-data record, which stays null until the setter
 * is called.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class CreateUserPublicDataResponse extends MessengerResponse {
	protected UserPublicData userPublicData;

	public UserPublicData getUserPublicData() {
		return userPublicData;
	}

	public void setUserPublicData(UserPublicData userPublicData) {
		this.userPublicData = userPublicData;
	}

}
