/*
 * Bean for a conversation, holding its id, the recipient array, and the creation and update times.
 */
package com.pritanix.messenger.model.impl.message;

import com.pritanix.messenger.model.conversation.IConversation;

import java.util.Date;

public class Conversation implements IConversation {

    private String id;
    private String[] recipients;
    /**
     * The Date objects and the recipient array are stored and returned by reference, so changing
     * one after passing it in also changes this conversation.
     */
    private Date created;
    private Date updated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }
}
