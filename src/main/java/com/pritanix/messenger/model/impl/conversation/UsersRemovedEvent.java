/*
 * Conversation event with no extra data; its copy constructor copies another event of the same
 * class and retypes the copy as this class.
 */
package com.pritanix.messenger.model.impl.conversation;

public class UsersRemovedEvent extends ConversationEvent
{
    public UsersRemovedEvent()
    {
        super();
    }

    public UsersRemovedEvent(UsersRemovedEvent evt)
    {
        super(evt);
    }
}
