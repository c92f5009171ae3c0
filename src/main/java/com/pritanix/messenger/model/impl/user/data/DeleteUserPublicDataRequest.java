/*
 * Deletes a user's public data, keyed by the user id inherited from the base request.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.impl.request.UserMessengerRequest;

public class DeleteUserPublicDataRequest extends UserMessengerRequest {

	@Override
	public String getUserId() {
		return super.getUserId();
	}

}
