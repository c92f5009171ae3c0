/*
 * Marker subtype of MessengerResponse that adds no fields or methods.
 */
package com.pritanix.messenger.model.impl.group;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class CreateGroupResponse extends MessengerResponse {

}
