/*
 * Response type returning one IClientUser, filled either by setUser or by Jackson.
 */
package com.pritanix.messenger.model.impl.user;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.response.MessengerResponse;
import com.pritanix.messenger.model.user.IClientUser;

@SuppressWarnings("unused")
public class CreateUserResponse extends MessengerResponse {

    public CreateUserResponse() {
        // nothing to init
    }

    protected IClientUser user;

    /**
     * Jackson cannot construct the IClientUser interface, so this names ClientUser as the concrete
     * type to read into.
     */
    @JsonDeserialize(as = ClientUser.class)
    public IClientUser getUser() {
        return user;
    }

    public void setUser(IClientUser user) {
        this.user = user;
    }

}
