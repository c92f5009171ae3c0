/*
 * Response that gathers events and received messages into two lists, together with a backoff
 * period. Each list starts empty, so addEvent and addMessage work without a prior set call. The
 * setters replace the list references, so a later add goes into whatever list was last passed in,
 * and passing null makes add throw NullPointerException.
 */
package com.pritanix.messenger.model.impl.event;

import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;
import com.pritanix.messenger.model.impl.response.MessengerResponse;

import java.util.ArrayList;
import java.util.List;

public class GetPendingEventResponse extends MessengerResponse
{
    protected List<Event> events = new ArrayList<Event>();
    protected List<ClientReceiveMessage> messages = new ArrayList<ClientReceiveMessage>();
    /**
     * Zero when never set.
     */
    protected long backoffPeriod;

    public List<Event> getEvents()
    {
        return events;
    }

    public void setEvents(List<Event> events)
    {
        this.events = events;
    }

    public void setMessages(List<ClientReceiveMessage> messages)
    {
        this.messages = messages;
    }

    public void addEvent(Event event)
    {
        events.add(event);
    }

    public List<ClientReceiveMessage> getMessages()
    {
        return messages;
    }

    public void addMessage(ClientReceiveMessage message)
    {
        messages.add(message);
    }

    public long getBackoffPeriod()
    {
        return backoffPeriod;
    }

    public void setBackoffPeriod(long backoffPeriod)
    {
        this.backoffPeriod = backoffPeriod;
    }
}
