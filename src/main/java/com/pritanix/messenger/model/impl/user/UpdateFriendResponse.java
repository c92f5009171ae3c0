/*
 * Response type with nothing beyond the MessengerResponse fields.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class UpdateFriendResponse extends MessengerResponse {

}
