/*
 * Read-only view of a user's id and their friend list.
 */
package com.pritanix.messenger.model.addressbook;

import java.util.List;

public interface IAddressBook {

	public String getUserId();
	
	public List<IFriend> getFriends();
}
