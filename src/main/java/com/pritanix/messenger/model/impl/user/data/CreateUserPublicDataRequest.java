/*
 * Request carrying a public-data record to create, set by constructor or setter.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class CreateUserPublicDataRequest extends MessengerRequest {
	protected UserPublicData userPublicData;

	/**
	 * Lets tools that need a no-argument constructor create the request and fill it later through
	 * the setter.
	 */
	public CreateUserPublicDataRequest() {
	}

	public CreateUserPublicDataRequest(UserPublicData userPublicData) {
		this.userPublicData = userPublicData;
	}

	public UserPublicData getUserPublicData() {
		return userPublicData;
	}

	public void setUserPublicData(UserPublicData userPublicData) {
		this.userPublicData = userPublicData;
	}

}
