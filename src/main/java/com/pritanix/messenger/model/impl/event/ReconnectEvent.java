/*
 * Event with no data of its own; the copy constructor accepts any IEvent and retypes the copy as
 * this class.
 */
package com.pritanix.messenger.model.impl.event;

import com.pritanix.messenger.model.event.IEvent;

public class ReconnectEvent extends Event
{
    public ReconnectEvent()
    {
        super();
    }

    public ReconnectEvent(IEvent event)
    {
        super(event);
    }
}
