/*
 * Request type that exposes the user id held by UserMessengerRequest, unchanged, through an
 * overriding getter.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.UserMessengerRequest;

@SuppressWarnings("unused")
public class GetUserRequest extends UserMessengerRequest {

	@Override
	public String getUserId() {
		return super.getUserId();
	}

}
