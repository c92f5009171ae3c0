/*
 * Response type returning one friend activity, which Jackson reads and writes through the
 * friendActivity getter and setter rather than the field name.
 */
package com.pritanix.messenger.model.impl.user;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.addressbook.IFriendActivity;
import com.pritanix.messenger.model.impl.addressbook.FriendActivity;
import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class AddFriendResponse extends MessengerResponse {

    public AddFriendResponse() {
        // nothing to init
    }

    protected IFriendActivity activity;

    /**
     * The property is typed as an interface, so this tells Jackson to build a FriendActivity when
     * it reads JSON.
     */
    @JsonDeserialize(as = FriendActivity.class)
    public IFriendActivity getFriendActivity() {
        return activity;
    }

    public void setFriendActivity(IFriendActivity friendActivity) {
        activity = friendActivity;
    }
}
