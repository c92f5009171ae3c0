/*
 * Response type with no fields of its own beyond MessengerResponse.
 */
package com.pritanix.messenger.model.impl.uaproperty;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class SetUAPropertyResponse extends MessengerResponse {
}
