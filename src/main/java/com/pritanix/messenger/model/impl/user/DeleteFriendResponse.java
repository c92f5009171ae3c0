/*
 * Response type with no fields of its own beyond MessengerResponse.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class DeleteFriendResponse extends MessengerResponse {
}
