package com.pritanix.messenger.model.impl.message.send;

import com.pritanix.messenger.model.impl.message.ClientSendMessage;
import com.pritanix.messenger.model.impl.request.MessengerRequest;

/**
 * Used by the client to send an outbound Message to another client
 */
public class SendMessageRequest extends MessengerRequest {
  /**
   * Carries the outbound message; null is accepted and left for the receiver to reject.
   */
  ClientSendMessage message;

  public ClientSendMessage getMessage() {
    return message;
  }

  public void setMessage(ClientSendMessage message) {
    this.message = message;
  }

}
