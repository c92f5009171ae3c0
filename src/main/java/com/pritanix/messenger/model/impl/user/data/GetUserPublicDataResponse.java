/*
 * Response holding one public-data record, exposed as the userPublicData property by its accessors
 * rather than by the field's own name.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class GetUserPublicDataResponse extends MessengerResponse {
	UserPublicData user;

	public UserPublicData getUserPublicData() {
		return user;
	}

	public void setUserPublicData(UserPublicData user) {
		this.user = user;
	}
}
