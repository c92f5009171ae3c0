/*
 * Response type that adds one string value to the fields MessengerResponse defines.
 */
package com.pritanix.messenger.model.impl.uaproperty;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class GetUAPropertyResponse extends MessengerResponse {

	/**
	 * Package-private and null until setValue stores it.
	 */
	String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
