/*
 * Response type that adds nothing to MessengerResponse and only declares an explicit no-argument
 * constructor.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class DeleteRecommendedFriendsResponse extends MessengerResponse {

	public DeleteRecommendedFriendsResponse(){}
}
