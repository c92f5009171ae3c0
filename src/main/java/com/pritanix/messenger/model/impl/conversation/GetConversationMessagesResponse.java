/*
 * Response holding a list of received messages. The list starts null, and the setter stores the
 * caller's list reference, so later changes to that list show through the getter.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;
import com.pritanix.messenger.model.impl.response.MessengerResponse;

import java.util.List;

public class GetConversationMessagesResponse extends MessengerResponse
{
    List<ClientReceiveMessage> messages;

    public List<ClientReceiveMessage> getMessages()
    {
        return messages;
    }

    public void setMessages(List<ClientReceiveMessage> messages)
    {
        this.messages = messages;
    }
}
