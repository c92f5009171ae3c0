/*
 * Bean for a recommended user holding an id, nickname, avatar URL and external id, all strings
 * that start null. Nothing here links the id to the external id, and the URL is stored without any
 * check.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.recommended.friend.IRecommendedFriend;

public class RecommendedFriend implements IRecommendedFriend {

	private String id;
	private String nickname;
	private String avatarUrl;
	private String externalId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
}
