/*
 * Request type naming one friend by an id string.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

@SuppressWarnings("unused")
public class GetFriendActivityRequest extends MessengerRequest {

    String friendId;

    public GetFriendActivityRequest() {
        // nothing to init
    }

    public String getFriendId() {
        return friendId;
    }

    /**
     * Stores the id as given; null or empty strings are not rejected here.
     */
    public void setFriendId(String id) {
        friendId = id;
    }
}
