/*
 * Request type carrying one IClientUser, set through either constructor or through setUser.
 */
package com.pritanix.messenger.model.impl.user;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.request.MessengerRequest;
import com.pritanix.messenger.model.user.IClientUser;

@SuppressWarnings("unused")
public class CreateUserRequest extends MessengerRequest {

    protected IClientUser user;

	/*
     * No param constructor is required for Jackson JSON encoding
	 */
    public CreateUserRequest() {
        // nothing to init
    }

    /**
     * Stores the given user by reference; a null argument is stored as is.
     */
    public CreateUserRequest(IClientUser user) {
        this.user = user;
    }

    /**
     * The property is an interface type, so Jackson creates a ClientUser for it when
     * deserializing.
     */
    @JsonDeserialize(as = ClientUser.class)
    public IClientUser getUser() {
        return user;
    }

    public void setUser(IClientUser user) {
        this.user = user;
    }
}
