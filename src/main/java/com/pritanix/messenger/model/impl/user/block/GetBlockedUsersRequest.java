/*
 * Request for the blocked-user list, carrying only base request fields.
 */
package com.pritanix.messenger.model.impl.user.block;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class GetBlockedUsersRequest extends MessengerRequest {

}
