/*
 * Request type carrying a list of string ids under the recFriendIds property.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

import java.util.List;

@SuppressWarnings("unused")
public class DeleteRecommendedFriendsRequest extends MessengerRequest {
	
	/**
	 * Null until set; the list is stored by reference, so later changes the caller makes to it
	 * show through.
	 */
	protected List<String> recFriendIds;
	

	/*
	 * No param constructor is required for Jackson JSON encoding
	 */
    public DeleteRecommendedFriendsRequest() {};

	public List<String> getRecFriendIds() {
		return recFriendIds;
	}

	public void setRecFriendIds(List<String> recFriendIds) {
		this.recFriendIds = recFriendIds;
	}
	
}
