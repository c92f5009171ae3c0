/*
 * Carries a delivery confirmation: the common event fields plus the delivered message's id and its
 * recipient.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.message.MessageDeliveredEvent;

public class MessageDeliveredApiEvent extends ApiEvent<MessageDeliveredEvent> {
	
	private static final long serialVersionUID = 5630378028615919694L;

	private final String messageId;
	private final String messageRecipient;
	
	public MessageDeliveredApiEvent(MessageDeliveredEvent e) {
		super(e);
		// Both values are copied once, at construction.
		this.messageId = e.getMessageId();
		this.messageRecipient = e.getMessageRecipient();
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessageRecipient() {
		return messageRecipient;
	}
	
}
