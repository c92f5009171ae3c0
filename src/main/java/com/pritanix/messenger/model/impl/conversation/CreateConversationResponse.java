/*
 * Messenger response wrapping one Conversation through a plain getter and setter; the conversation
 * stays null until it is set.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.impl.message.Conversation;
import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class CreateConversationResponse extends MessengerResponse
{
    Conversation conversation;

    public Conversation getConversation()
    {
        return conversation;
    }

    public void setConversation(Conversation conversation)
    {
        this.conversation = conversation;
    }

}
