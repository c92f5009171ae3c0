/*
 * Adds the conversation id and user ids to the common event copy, as a base for events tied to one
 * conversation.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.conversation.ConversationEvent;

public abstract class ApiConversationEvent<E extends ConversationEvent> extends ApiEvent<E> {
	
	private static final long serialVersionUID = 3555642462168982445L;
	
	private final String conversationId;
	private final String[] userIds; 
	
	public ApiConversationEvent(E e) {
		super(e);
		this.conversationId = e.getConversationId();
		// The array from the source event is stored and returned by the getter without being
		// copied here.
		this.userIds = e.getUserIds();
	}

    public String getConversationId() {
        return conversationId;
    }

    public String[] getUserIds() {
        return userIds;
    }
}
