/*
 * Response type returning a list of recommended friends, each typed by the IRecommendedFriend
 * interface.
 */
package com.pritanix.messenger.model.impl.user;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.impl.response.MessengerResponse;
import com.pritanix.messenger.model.recommended.friend.IRecommendedFriend;

import java.util.List;

@SuppressWarnings("unused")
public class GetRecommendedFriendsResponse extends MessengerResponse {

	/**
	 * Package-private and null until set.
	 */
	List<IRecommendedFriend> recommendedFriends;
	
	public GetRecommendedFriendsResponse(){}
	
	/**
	 * Each list element is built as RecommendedFriend, which resolves from this package because it
	 * is not imported.
	 */
	@JsonDeserialize(contentAs = RecommendedFriend.class)
	public List<IRecommendedFriend> getRecommendedFriends() {
		return recommendedFriends;
	}

	public void setRecommendedFriends(List<IRecommendedFriend> recommendedFriends) {
		this.recommendedFriends = recommendedFriends;
	}
	
}
