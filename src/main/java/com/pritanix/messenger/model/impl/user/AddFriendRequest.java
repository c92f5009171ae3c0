/*
 * Request type that wraps one SparseUser under the friend property, next to the fields
 * MessengerRequest defines.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.addressbook.friend.SparseUser;
import com.pritanix.messenger.model.impl.request.MessengerRequest;

@SuppressWarnings("unused")
public class AddFriendRequest extends MessengerRequest {

    /**
     * Null until setFriend is called, and kept by reference.
     */
    protected SparseUser friend;

    public SparseUser getFriend() {
        return friend;
    }

    public void setFriend(SparseUser friend) {
        this.friend = friend;
    }

}
