/*
 * Request carrying an edited public-data record, set by constructor or setter.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class UpdateUserPublicDataRequest extends MessengerRequest {
	protected UserPublicData userPublicData;

	/**
	 * Lets tools that need a no-argument constructor create the request and fill it later through
	 * the setter.
	 */
	public UpdateUserPublicDataRequest() {
	}

	public UpdateUserPublicDataRequest(UserPublicData userPublicData) {
		this.userPublicData = userPublicData;
	}

	public UserPublicData getUserPublicData() {
		return userPublicData;
	}

	public void setUserPublicData(UserPublicData userPublicData) {
		this.userPublicData = userPublicData;
	}

}
