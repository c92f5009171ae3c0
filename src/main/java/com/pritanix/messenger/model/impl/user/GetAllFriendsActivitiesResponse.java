/*
 * Response type returning a list of friend activities, exposed to Jackson as the friendActivities
 * property through its getter and setter.
 */
package com.pritanix.messenger.model.impl.user;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.addressbook.IFriendActivity;
import com.pritanix.messenger.model.impl.addressbook.FriendActivity;
import com.pritanix.messenger.model.impl.response.MessengerResponse;

import java.util.List;

@SuppressWarnings("unused")
public class GetAllFriendsActivitiesResponse extends MessengerResponse {

    public GetAllFriendsActivitiesResponse() {
        // nothing to init
    }

    protected List<IFriendActivity> activities;

    /**
     * contentAs applies to each list element, so every entry is read as a FriendActivity; an empty
     * JSON array gives an empty list.
     */
    @JsonDeserialize(contentAs = FriendActivity.class)
    public List<IFriendActivity> getFriendActivities() {
        return activities;
    }

    public void setFriendActivities(List<IFriendActivity> friends) {
        activities = friends;
    }
}
