/*
 * Request bean naming a conversation and the recipients to remove from it; the array is stored and
 * returned by reference, so later edits to it change the request.
 */
package com.pritanix.messenger.model.impl.conversation;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class RemoveUsersFromConversationRequest extends MessengerRequest {

    private String conversationId;
    private String[] recipients;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }
}
