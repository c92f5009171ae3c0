/*
 * Carries a conversation event together with the id of the conversation it now points to.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.conversation.ConversationRedirectEvent;

public class ConversationRedirectApiEvent extends ApiConversationEvent<ConversationRedirectEvent> {

	private static final long serialVersionUID = 6238660827061120211L;
	
	private final String newConversationId;
	
	public ConversationRedirectApiEvent(ConversationRedirectEvent conversationRedirectEvent) {
		super(conversationRedirectEvent);
		// The new id is read from the source event, next to the old conversation id copied by the
		// parent constructor.
		this.newConversationId = conversationRedirectEvent.getNewConversationId();
	}

	/**
	 * @return the newConversationid
	 */
	public String getNewConversationId() {
		return newConversationId;
	}
}
