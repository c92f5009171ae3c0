/*
 * Response type returning one IClientUser, with the same structure as CreateUserResponse.
 */
package com.pritanix.messenger.model.impl.user;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.response.MessengerResponse;
import com.pritanix.messenger.model.user.IClientUser;

@SuppressWarnings("unused")
public class GetUserResponse extends MessengerResponse {

    public GetUserResponse() {
        // nothing to init
    }

    protected IClientUser user;

    /**
     * Tells Jackson to read the user object as ClientUser, because the interface type cannot be
     * built directly.
     */
    @JsonDeserialize(as = ClientUser.class)
    public IClientUser getUser() {
        return user;
    }

    public void setUser(IClientUser user) {
        this.user = user;
    }

}
