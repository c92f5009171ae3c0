/*
 * Records which friend changed their profile, on top of the common event fields.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.event.FriendUpdatedProfileEvent;

public class FriendUpdatedProfileApiEvent extends ApiEvent<FriendUpdatedProfileEvent> {

	private static final long serialVersionUID = -4928211285393868L;
	
	private final String updatedProfileFriendId;
	
	public FriendUpdatedProfileApiEvent(FriendUpdatedProfileEvent updateProfileEvent) {
		super(updateProfileEvent);
		// The id comes from the source event's getFriendId and is exposed here as the
		// updated-profile friend id.
		this.updatedProfileFriendId = updateProfileEvent.getFriendId();
	}

	/**
	 * @return the updatedProfileFriendId
	 */
	public String getUpdatedProfileFriendId() {
		return updatedProfileFriendId;
	}	
}
