/*
 * Turns a recommended-friends event into a serializable event that holds its own list of friend
 * copies.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.impl.event.RecommendedFriendsEvent;
import com.pritanix.messenger.model.recommended.friend.IRecommendedFriend;

import java.util.ArrayList;
import java.util.List;

public class RecommendedFriendsApiEvent extends ApiEvent<RecommendedFriendsEvent> {
	
	private static final long serialVersionUID = -8656942062441813801L;
	
	private final List<ApiRecommendedFriend> recommendedFriendsList;
	
	public RecommendedFriendsApiEvent(RecommendedFriendsEvent recommendedFriendsEvent) {
		super(recommendedFriendsEvent);
		// A null source list stays null rather than becoming empty, so callers of
		// getRecommendedFriends must check for null.
		if(recommendedFriendsEvent.getRecommendedFriends() == null) {
			recommendedFriendsList = null;
		} else {
			// The list is sized to the source up front, and each friend is converted to an
			// ApiRecommendedFriend in source order.
			recommendedFriendsList = new ArrayList<ApiRecommendedFriend>(recommendedFriendsEvent.getRecommendedFriends().size());
			for(IRecommendedFriend recommendedFriend : recommendedFriendsEvent.getRecommendedFriends()) {
				recommendedFriendsList.add(new ApiRecommendedFriend(recommendedFriend));	
			}	
		}
	}
	
	public List<ApiRecommendedFriend> getRecommendedFriends() {
		return recommendedFriendsList;
	}
}
