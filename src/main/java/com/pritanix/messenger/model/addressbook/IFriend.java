/*
 * Mutable friend entry holding its own id, a nickname, the friend's id and a favourite flag.
 */
package com.pritanix.messenger.model.addressbook;

public interface IFriend {

	public String getId();
	
	public void setId(String id);

	public String getNickname();
	
	public void setNickname(String nickname);
	
	public String getFriendId();
	
	public void setFriendId(String friendId);

	public boolean isFavourite();

	public void setFavourite(boolean favourite);
}
