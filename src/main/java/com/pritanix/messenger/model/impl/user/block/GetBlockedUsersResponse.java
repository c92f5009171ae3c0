/*
 * Response listing blocked users as client-user interfaces, with Jackson told which concrete class
 * to build for each entry.
 */
package com.pritanix.messenger.model.impl.user.block;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.response.MessengerResponse;
import com.pritanix.messenger.model.impl.user.ClientUser;
import com.pritanix.messenger.model.user.IClientUser;

import java.util.List;

public class GetBlockedUsersResponse extends MessengerResponse {
    protected List<IClientUser> blockedUsers;

    /**
     * The elements are interfaces, so Jackson needs ClientUser as the concrete type to instantiate
     * each list item when reading JSON.
     */
    @JsonDeserialize(contentAs=ClientUser.class)
    public List<IClientUser> getBlockedUsers() {
        return blockedUsers;
    }

    public void setBlockedUsers(List<IClientUser> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }
    
}
