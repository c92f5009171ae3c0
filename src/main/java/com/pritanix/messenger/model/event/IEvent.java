/*
 * Event carrying an attribute map plus id, type, a single target, recipients and creation time;
 * its reference type can be read but has no setter here.
 */
package com.pritanix.messenger.model.event;

import com.pritanix.messenger.model.IMessengerObject;

import java.util.Date;

public interface IEvent extends IMessengerObject {

    public enum REFERENCE_TYPE {
        HARD,
        FLOPPY,
        SOFT

    }

    public String getId();

    public void setId(String id);

    public REFERENCE_TYPE getReferenceType();

    public String getType();

    public void setType(String type);

    public String getTo();

    public void setTo(String to);

    public String[] getRecipients();

    public void setRecipients(String[] recipients);

    public Date getCreated();

    public void setCreated(Date created);

}
