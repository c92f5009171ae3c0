/*
 * Response type returning one friend activity under the friendActivity property, the same shape
 * AddFriendResponse uses.
 */
package com.pritanix.messenger.model.impl.user;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.addressbook.IFriendActivity;
import com.pritanix.messenger.model.impl.addressbook.FriendActivity;
import com.pritanix.messenger.model.impl.response.MessengerResponse;

@SuppressWarnings("unused")
public class GetFriendActivityResponse extends MessengerResponse {

    public GetFriendActivityResponse() {
        // nothing to init
    }

    protected IFriendActivity activity;

    /**
     * Needed because the property is the IFriendActivity interface; Jackson reads the JSON into a
     * FriendActivity instead.
     */
    @JsonDeserialize(as = FriendActivity.class)
    public IFriendActivity getFriendActivity() {
        return activity;
    }

    public void setFriendActivity(IFriendActivity friendActivity) {
        activity = friendActivity;
    }

}
