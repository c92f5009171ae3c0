/*
 * Request type holding one externalId string, which is null until setExternalId stores it.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

@SuppressWarnings("unused")
public class EncodeExternalIdRequest extends MessengerRequest {
	
	protected String externalId;
	
	public EncodeExternalIdRequest() {
	    // Nothing to init
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	/**
	 * Jackson pairs this getter with setExternalId to form the externalId property.
	 */
	public String getExternalId() {return externalId;}
	
}
