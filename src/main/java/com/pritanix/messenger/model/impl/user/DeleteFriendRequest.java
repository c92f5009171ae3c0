/*
 * Request type that wraps one Friend value under the friend property; the field stays null until
 * setFriend is called.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.addressbook.Friend;
import com.pritanix.messenger.model.impl.request.MessengerRequest;

@SuppressWarnings("unused")
public class DeleteFriendRequest extends MessengerRequest {

    protected Friend friend;

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

}
