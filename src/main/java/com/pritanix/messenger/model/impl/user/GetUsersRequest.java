/*
 * Request bean holding a list of user ids; the list is stored by reference, and null or empty
 * lists pass unchecked.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

import java.util.List;

public class GetUsersRequest extends MessengerRequest {

    private List<String> userIds;

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
