/*
 * Response type returning a list of users, exposed through getUsers and setUsers.
 */
package com.pritanix.messenger.model.impl.user;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.response.MessengerResponse;
import com.pritanix.messenger.model.user.IClientUser;

import java.util.List;

@SuppressWarnings("unused")
public class GetUsersResponse extends MessengerResponse {

    public GetUsersResponse() {
        // nothing to init
    }

    protected List<IClientUser> users;

    /**
     * Every element is deserialized as ClientUser; the list itself is whatever List type Jackson
     * picks by default.
     */
    @JsonDeserialize(contentAs = ClientUser.class)
    public List<IClientUser> getUsers() {
        return users;
    }

    public void setUsers(List<IClientUser> usersIn) {
        users = usersIn;
    }
}
