/*
 * Response holding a ConversationDetails object rather than the plain Conversation used by the
 * create response; it stays null until it is set.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.impl.message.ConversationDetails;
import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class GetConversationResponse extends MessengerResponse
{
    ConversationDetails conversation;

    public ConversationDetails getConversation()
    {
        return conversation;
    }

    public void setConversation(ConversationDetails conversation)
    {
        this.conversation = conversation;
    }
    
}
