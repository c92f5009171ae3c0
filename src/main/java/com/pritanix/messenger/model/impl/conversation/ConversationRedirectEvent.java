/*
 * Conversation event that also carries a new conversation id, kept as a plain field rather than as
 * an entry in the attribute map like the inherited id.
 */
package com.pritanix.messenger.model.impl.conversation;

public class ConversationRedirectEvent extends ConversationEvent
{
    String newConversationId;

    public String getNewConversationId()
    {
        return newConversationId;
    }

    public void setNewConversationId(String newConversationId)
    {
        this.newConversationId = newConversationId;
    }
}
