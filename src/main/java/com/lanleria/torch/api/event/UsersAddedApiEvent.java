/*
 * Wraps a users-added conversation event, exposing the conversation id and user ids kept by the
 * parent class.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.conversation.UsersAddedEvent;

public class UsersAddedApiEvent extends ApiConversationEvent<UsersAddedEvent> {

	private static final long serialVersionUID = 8552477049591527939L;

	public UsersAddedApiEvent(UsersAddedEvent usersAddedEvent) {
		super(usersAddedEvent);
	}	
}
