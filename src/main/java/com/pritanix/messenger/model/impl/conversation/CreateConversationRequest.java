/*
 * Request bean holding recipients and an optional parent conversation id, both null until set;
 * nothing here checks that recipients is non-empty or that the parent id is set.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

/**
 * Creates a conversation with the recipients; a parent conversation id marks a one-to-one chat
 * that becomes a group.
 */
public class CreateConversationRequest extends MessengerRequest {

    /**
     * The array is kept by reference, so the caller must not change it after setting it.
     */
    private String[] recipients;
    private String parentConversationId;

    public String[] getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public String getParentConversationId() {
        return parentConversationId;
    }

    public void setParentConversationId(String parentConversationId) {
        this.parentConversationId = parentConversationId;
    }
}
