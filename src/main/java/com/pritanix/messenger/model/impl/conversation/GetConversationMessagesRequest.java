/*
 * Request naming a conversation by id and giving an upper bound on how many messages to return,
 * both held as plain fields with accessors.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class GetConversationMessagesRequest extends MessengerRequest
{
    String conversationId;
    /**
     * As a primitive int this is zero unless the setter is called.
     */
    int maxMessageCount;
    
    public String getConversationId()
    {
        return conversationId;
    }
    
    public void setConversationId(String conversationId)
    {
        this.conversationId = conversationId;
    }

    public int getMaxMessageCount()
    {
        return maxMessageCount;
    }

    public void setMaxMessageCount(int maxMessageCount)
    {
        this.maxMessageCount = maxMessageCount;
    }

    
}
