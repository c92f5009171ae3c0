/*
 * Event that keeps a MyProp value in the attribute map under the myProp key; the String field
 * myProp is separate from that map entry.
 */
package com.pritanix.messenger.model.impl.event;

import com.pritanix.messenger.model.event.IEvent;

public class MyEvent extends Event
{
    String myProp;

    public MyEvent()
    {
        super();
    }

    public MyEvent(IEvent evt)
    {
        super(evt);
    }

    public MyProp getMyProp()
    {
        return (MyProp)attributes.get("myProp");
    }

    public void setMyProp(MyProp myProp)
    {
        attributes.put("myProp", myProp);
    }

}
