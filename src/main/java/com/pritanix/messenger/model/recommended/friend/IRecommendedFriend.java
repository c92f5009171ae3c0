/*
 * Contract for a suggested friend with id, nickname, avatar URL and an external id, each readable
 * and settable.
 */
package com.pritanix.messenger.model.recommended.friend;

public interface IRecommendedFriend {
	
	String getId();
	
	void setId(String id);
	
	String getNickname();
	
	void setNickname(String nickname);
	
	String getAvatarUrl();
	
	void setAvatarUrl(String avatarUrl);
	
	String getExternalId();

    void setExternalId(String externalId);
}
