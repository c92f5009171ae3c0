/*
 * Base event that stores its id, creation date, type, single recipient and recipient array as
 * entries in the attribute map inherited from MessengerObject, and subclasses add their own data
 * the same way under further keys. Both constructors record the concrete class name as the type.
 * The copying constructor does so after populateFrom, so any type copied from the source is
 * replaced by the new object's class. Equality and hashing rest on the id once one is set and fall
 * back to the base behaviour otherwise.
 */
package com.pritanix.messenger.model.impl.event;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pritanix.messenger.model.IMessengerObject;
import com.pritanix.messenger.model.event.IEvent;
import com.pritanix.messenger.model.impl.MessengerObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Jackson writes the fully qualified class name into a "type" property and uses it to choose the
 * subclass when reading. getType is ignored by Jackson, so this is the only "type" property on the
 * wire.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.CLASS)
public class Event extends MessengerObject implements IEvent
{
    protected static String ID = "id";
    protected static String CREATED = "created";
    protected static String TYPE = "type";
    protected static String TO = "to";
    protected static String RECIPIENTS = "recipients";

    Map<String, Object> serverAttributes = new HashMap<String, Object>();

    public Event()
    {
        setType(this.getClass().getName());
    }

    public Event(IEvent event)
    {
        populateFrom(event);
        // This has to follow populateFrom, otherwise the source event's type attribute would be
        // kept.
        setType(this.getClass().getName());
    }

    @Override
    protected void populateFrom(IMessengerObject from)
    {
        super.populateFrom(from);

    }

    /**
     * NON_EMPTY leaves the property out of the JSON when the array is null or has no elements.
     */
    @Override
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public String[] getRecipients()
    {
        return (String[])attributes.get(RECIPIENTS);
    }

    @Override
    public void setRecipients(String[] recipients)
    {
        attributes.put(RECIPIENTS, recipients);
    }

    @Override
    public void setTo(String to)
    {
        attributes.put(TO, to);
    }

    @Override
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public String getTo()
    {
        return (String)attributes.get(TO);
    }

    @Override
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public String getId()
    {
        return (String)attributes.get(ID);
    }

    @Override
    public void setId(String id)
    {
        attributes.put(ID, id);
    }

    @Override
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public Date getCreated()
    {
        return (Date)attributes.get(CREATED);
    }

    @Override
    public void setCreated(Date date)
    {
        attributes.put(CREATED, date);

    }

    @JsonIgnore
    @Override
    public String getType()
    {
        return (String)attributes.get(TYPE);
    }

    @Override
    public void setType(String type)
    {
        setAttribute(TYPE, type);
    }

    @Override
    @JsonIgnore
    public REFERENCE_TYPE getReferenceType()
    {
        return REFERENCE_TYPE.HARD;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer("Event [ type=").append(getType()).append(" id=").append(getId()).append("]");
        return sb.toString();
    }

    @Override
    public int hashCode()
    {
        String id = getId();
        return id == null ? super.hashCode() : id.hashCode();
    }

    /**
     * With an id set, any IEvent whose getId returns an equal string counts as equal whatever its
     * class, and any other object is unequal. With no id the base equals decides, and null is
     * never equal.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if(o == null)
            ;
        else if(o == this)
        {
            result = true;
        }
        else if(getId() == null)
        {
            result = super.equals(o);
        }
        else if(o instanceof IEvent)
        {
            IEvent e = (IEvent)o;
            result = getId().equals(e.getId());
        }
        return result;
    }

}
