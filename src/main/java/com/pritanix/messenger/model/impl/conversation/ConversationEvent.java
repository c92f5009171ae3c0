/*
 * Event subtype that keeps a conversation id and an array of user ids in the inherited attribute
 * map under fixed keys, so both travel with the event's other attributes rather than as separate
 * fields. The copy constructor hands the source event to the base constructor.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.event.IEvent;
import com.pritanix.messenger.model.impl.event.Event;

public class ConversationEvent extends Event
{

    public static final String CONVERSATION_ID = "conversationId";
    public static final String USER_IDS = "userIds";

    public ConversationEvent()
    {
        super();
    }

    public ConversationEvent(IEvent event)
    {
        super(event);
    }

    public String getConversationId()
    {
        return (String)getAttribute(CONVERSATION_ID);
    }

    public void setConversationId(String conversationId)
    {
        setAttribute(CONVERSATION_ID, conversationId);
    }

    /**
     * Returns null when no ids were set, and a value under this key that is not a String array
     * makes the cast throw ClassCastException.
     */
    public String[] getUserIds()
    {
        return (String[])getAttribute(USER_IDS);
    }

    public void setUserIds(String[] userIds)
    {
        setAttribute(USER_IDS, userIds);
    }
}
