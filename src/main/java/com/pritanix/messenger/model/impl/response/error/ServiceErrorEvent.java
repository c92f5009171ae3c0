/*
 * Event subtype that also serves as an IMessengerResponse by keeping its error list in the
 * inherited attributes map under the key "errors". setErrors stores the list there and getErrors
 * reads it back with an unchecked cast. hasErrors and getError build on getErrors, and the session
 * id is always null.
 */
package com.pritanix.messenger.model.impl.response.error;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.event.Event;
import com.pritanix.messenger.model.response.IMessengerResponse;
import com.pritanix.messenger.model.response.error.IMessengerError;

import java.util.List;

public class ServiceErrorEvent extends Event implements IMessengerResponse{

    /**
     * Map key shared by getErrors and setErrors; changing it changes where the errors are stored
     * and looked up.
     */
    public static String ERRORS = "errors";

    @Override
    @JsonIgnore
    public String getSessionId() {
        // Always null; JsonIgnore keeps the property out of the JSON.
        return null;
    }

    @Override
    public boolean hasErrors() {
        // Calls getErrors twice, so the map is read twice; a missing key and an empty list both
        // give false.
        return getErrors() != null && getErrors().size()>0;
    }

    @Override
    @JsonDeserialize(contentAs = com.pritanix.messenger.model.impl.response.error.MessengerError.class)
    public List<IMessengerError> getErrors() {
        // The cast checks only that the stored value is a List; its elements are not checked until
        // used, where a wrong element type throws ClassCastException.
        return (List<IMessengerError>)getAttributes().get(ERRORS);
    }

    @Override
    public void setErrors(List<IMessengerError> errors) {
        getAttributes().put(ERRORS, errors);
    }

    @Override
    @JsonIgnore
    public IMessengerError getError() {
        // Returns the first stored error, or null when no errors are stored.
        return hasErrors() ? getErrors().get(0) : null;
    }

}
