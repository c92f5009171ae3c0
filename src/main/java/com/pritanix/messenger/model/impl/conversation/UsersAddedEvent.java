/*
 * Conversation event with no extra data; its copy constructor copies another event of the same
 * class and retypes the copy as this class.
 */
package com.pritanix.messenger.model.impl.conversation;

public class UsersAddedEvent extends ConversationEvent
{
    public UsersAddedEvent()
    {
        super();
    }

    public UsersAddedEvent(UsersAddedEvent toCopy)
    {
        super(toCopy);
    }
}
