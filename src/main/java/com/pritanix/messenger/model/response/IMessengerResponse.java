/*
 * Response contract with an error list, a has-errors check, a single-error accessor and a session
 * id; only the errors are settable.
 */
package com.pritanix.messenger.model.response;

import com.pritanix.messenger.model.response.error.IMessengerError;

import java.util.List;

public interface IMessengerResponse {
	boolean hasErrors();
	
	void setErrors(List<IMessengerError> errors);
	
	List<IMessengerError> getErrors();
	
	IMessengerError getError();

	String getSessionId();
}
