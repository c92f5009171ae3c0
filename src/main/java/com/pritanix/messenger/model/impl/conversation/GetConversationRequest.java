/*
 * Request carrying one conversation id as a plain field, which stays null until it is set.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

/**
 * Used by a client to specify a single conversation
 * 
 * @see GetLatestConversationsRequest
 * 
 */
public class GetConversationRequest extends MessengerRequest
{
    String conversationId;

    public String getConversationId()
    {
        return conversationId;
    }

    public void setConversationId(String conversationId)
    {
        this.conversationId = conversationId;
    }
}
