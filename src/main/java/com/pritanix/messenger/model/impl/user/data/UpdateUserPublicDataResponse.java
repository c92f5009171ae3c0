/*
 * Reply to a public-data update; it adds nothing to the base response.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class UpdateUserPublicDataResponse extends MessengerResponse {

}
