/*
 * Read-only pairing of a friend with avatar, status, external id and last connection.
 */
package com.pritanix.messenger.model.addressbook;

import java.util.Date;

public interface IFriendActivity {

	public String getAvatarUrl();

	public String getStatus();

	public Date getLastConnected();

	public String getExternalId();

	public IFriend getFriend();
}
