/*
 * Mutable Jackson-mapped implementation of IFriendActivity, with a setter for each value so JSON
 * can populate it.
 */
package com.pritanix.messenger.model.impl.addressbook;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pritanix.messenger.model.addressbook.IFriend;
import com.pritanix.messenger.model.addressbook.IFriendActivity;

import java.util.Date;

public class FriendActivity implements IFriendActivity {

	/**
	 * Package-private fields, so code in the same package can set them directly without the
	 * setters.
	 */
	IFriend friend;
	Date lastConnected;
	String avatarUrl;
	String externalId;
	String status;

	/**
	 * NON_EMPTY makes Jackson leave avatarUrl out of the JSON when it is null or an empty string.
	 */
	@Override
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * IFriend is an interface, so Jackson is told to build a Friend for this property when reading
	 * JSON.
	 */
	@Override
	@JsonDeserialize( as = Friend.class )
	public IFriend getFriend() {
		return friend;
	}

	public void setFriend(IFriend friend) {
		this.friend = friend;
	}

	@Override
	public Date getLastConnected() {
		return lastConnected;
	}

	public void setLastConnected(Date lastConnected) {
		this.lastConnected = lastConnected;
	}

	@Override
	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	@Override
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// The friend is rendered through its own toString.
		return "FriendActivity [ " + "friend=" + friend + " lastConnected=" + lastConnected + " avatarUrl="
				+ avatarUrl + " externalId=" + externalId + " status=" + status + "]";
	}

}
