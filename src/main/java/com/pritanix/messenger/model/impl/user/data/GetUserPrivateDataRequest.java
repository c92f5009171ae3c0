/*
 * Request for private user data, carrying only base request fields.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class GetUserPrivateDataRequest extends MessengerRequest {

}
