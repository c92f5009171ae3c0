/*
 * Request type carrying one Friend under the friend property, the same shape as
 * DeleteFriendRequest.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.addressbook.Friend;
import com.pritanix.messenger.model.impl.request.MessengerRequest;

@SuppressWarnings("unused")
public class UpdateFriendRequest extends MessengerRequest {

    /**
     * Null until setFriend stores it.
     */
    protected Friend friend;

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }
}
