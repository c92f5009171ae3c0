/*
 * Wraps a users-removed conversation event, exposing the conversation id and user id array kept by
 * the parent class.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.conversation.UsersRemovedEvent;

public class UsersRemovedApiEvent extends ApiConversationEvent<UsersRemovedEvent> {

	private static final long serialVersionUID = 9163399297421962518L;
	
	public UsersRemovedApiEvent(UsersRemovedEvent usersRemovedEvent) {
		super(usersRemovedEvent);
	}	
}
