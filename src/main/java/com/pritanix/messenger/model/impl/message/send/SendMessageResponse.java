/*
 * Response bean that adds the id of the sent message to MessengerResponse's fields; the id is null
 * until set.
 */
package com.pritanix.messenger.model.impl.message.send;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class SendMessageResponse extends MessengerResponse {

    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
