/*
 * Copies a recommended friend's id, nickname, avatar URL and external id into a serializable value
 * whose setters ignore their arguments.
 */
package com.lanleria.torch.api.event;

import com.pritanix.messenger.model.recommended.friend.IRecommendedFriend;

import java.io.Serializable;

public class ApiRecommendedFriend implements IRecommendedFriend, Serializable{

	private static final long serialVersionUID = -6893892012621249454L;
	
	private final String id;
	private final String nickName;
	private final String avatarUrl;
	private final String externalId;
	
	/**
	 * All four values are read once here; later changes to the source object are not seen.
	 */
	public ApiRecommendedFriend(IRecommendedFriend recommendedFriend) {
		this.id = recommendedFriend.getId();
		this.nickName = recommendedFriend.getNickname();
		this.avatarUrl = recommendedFriend.getAvatarUrl();
		this.externalId = recommendedFriend.getExternalId();
	}

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getExternalId() {
        return externalId;
    }

	/**
	 * The interface setters are no-ops, so the copied values stay as they were built.
	 */
	@Override
	public void setId(String id) {
		// no-op
	}

	@Override
	public void setNickname(String nickname) {
		// no-op
	}

	@Override
	public void setAvatarUrl(String avatarUrl) {
		// no-op
	}

	@Override
	public void setExternalId(String externalId) {
		// no-op
	}
}
