/*
 * Event carrying a list of recommended friends in the attribute map, with reference type FLOPPY
 * rather than the base HARD.
 */
package com.pritanix.messenger.model.impl.event;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.user.RecommendedFriend;
import com.pritanix.messenger.model.recommended.friend.IRecommendedFriend;

import java.util.List;

public class RecommendedFriendsEvent extends Event
{
    public static String RECOMMENDED_FRIENDS = "recommendedFriends";

    /**
     * The list's element type is an interface, so Jackson is told to build each element as
     * RecommendedFriend when reading. The getter's cast is unchecked and returns null when nothing
     * was stored.
     */
    @JsonDeserialize(contentAs=RecommendedFriend.class)
    public List<IRecommendedFriend> getRecommendedFriends()
    {
        return (List<IRecommendedFriend>)getAttributes().get(RECOMMENDED_FRIENDS);
    }

    public void setRecommendedFriends(List<IRecommendedFriend> recommendedFriends)
    {
        getAttributes().put(RECOMMENDED_FRIENDS, recommendedFriends);
    }

    @Override
    public REFERENCE_TYPE getReferenceType()
    {
        return REFERENCE_TYPE.FLOPPY;
    }

}
