/*
 * Marker subtype of MessengerRequest that adds no fields or methods.
 */
package com.pritanix.messenger.model.impl.group;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class GetUserGroupsRequest extends MessengerRequest {

}
