/*
 * Event that stores a friend id in the inherited attribute map under the friendId key through its
 * getter and setter, and copies another event of the same class through the base copy constructor.
 */
package com.pritanix.messenger.model.impl.event;

public class FriendUpdatedProfileEvent extends Event
{
    protected static String FRIEND_ID = "friendId";

    String friendId;

    public FriendUpdatedProfileEvent()
    {
        super();
    }

    public FriendUpdatedProfileEvent(FriendUpdatedProfileEvent toCopy)
    {
        super(toCopy);
    }

    public String getFriendId()
    {
        return (String)attributes.get(FRIEND_ID);
    }

    public void setFriendId(String friendId)
    {
        attributes.put(FRIEND_ID, friendId);
    }
}
