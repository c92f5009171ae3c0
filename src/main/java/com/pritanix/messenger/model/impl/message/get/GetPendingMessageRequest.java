package com.pritanix.messenger.model.impl.message.get;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

/**
 * Used to request pending messages for a user. No parms required.
 */
public class GetPendingMessageRequest extends MessengerRequest {

}
