/*
 * Plain bean with a no-argument constructor and a getter and setter for each field. No checks or
 * defaults are added beyond Java's, so favourite starts false and the strings start null.
 */
package com.pritanix.messenger.model.impl.addressbook;

import com.pritanix.messenger.model.addressbook.IFriend;

/**
 * A friend entry of a user's address book: the user's id, the friend's user id, nickname and
 * favourite flag.
 */
public class Friend implements IFriend {

	private String id;
	private String friendId;
	private String nickname;
	private boolean favourite;

	public Friend() {
	}

	/**
	 * Sets only the two ids; nickname stays null and favourite stays false until set.
	 */
	public Friend(String id, String friendId) {
		this.id = id;
		this.friendId = friendId;
	}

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

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
}
