/*
 * Response type that adds no fields to MessengerResponse.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class UpdateUserResponse extends MessengerResponse {
}
