/*
 * Response bean that adds one list of Properties to the fields MessengerResponse already has; the
 * list is null until set and is returned as is, not copied.
 */
package com.pritanix.messenger.model.impl.carrier;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

import java.util.List;

/**
 * Properties of the carrier(s) the server found for the user.
 */
public class CarrierPropertiesResponse extends MessengerResponse {

	private List<Properties> properties;

	public List<Properties> getProperties() {
		return properties;
	}

	public void setProperties(List<Properties> properties) {
		this.properties = properties;
	}
}
