/*
 * Request with no fields of its own beyond those of its base request.
 */
package com.pritanix.messenger.model.impl.event;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class GetPendingEventRequest extends MessengerRequest
{

}
