/*
 * Response that collects ClientReceiveMessage items in a list, on top of the session id, errors
 * and HTTP status inherited from MessengerResponse.
 */
package com.pritanix.messenger.model.impl.message.get;

import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;
import com.pritanix.messenger.model.impl.response.MessengerResponse;

import java.util.ArrayList;
import java.util.List;

public class GetMessageResponse extends MessengerResponse {
    /**
     * Starts as an empty list so addMessage works at once; setMessages replaces it, and after
     * setMessages(null) a later addMessage throws NullPointerException.
     */
    protected List<ClientReceiveMessage> messages = new ArrayList<>();

    public List<ClientReceiveMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ClientReceiveMessage> messages) {
        this.messages = messages;
    }

    public void addMessage(ClientReceiveMessage message) {
        this.messages.add(message);
    }
}
