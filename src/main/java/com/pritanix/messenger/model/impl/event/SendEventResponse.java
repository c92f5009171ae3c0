/*
 * Response collecting message ids in a list that starts empty. addMessageId appends to it, and
 * setMessageIds replaces the list reference, so later additions go into the caller's list.
 */
package com.pritanix.messenger.model.impl.event;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

import java.util.ArrayList;
import java.util.List;

public class SendEventResponse extends MessengerResponse
{
    List<String> idsList = new ArrayList<String>();

    public List<String> getMessageIds()
    {
        return idsList;
    }

    public void setMessageIds(List<String> ids)
    {
        this.idsList = ids;
    }

    public void addMessageId(String id)
    {
        idsList.add(id);
    }

}
