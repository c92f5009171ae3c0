/*
 * Plain bean for one entry, with a no-argument constructor and setters alongside the full
 * constructor; fields start null or false.
 */
package com.pritanix.messenger.model.impl.addressbook.friend;

import com.pritanix.messenger.model.addressbook.friend.ISparseUser;

/**
 * An address book entry as sent to the server: nickname, external id (the MSISDN) and favourite
 * flag.
 */
public class SparseUser implements ISparseUser {

	private String nickname;
	private String externalId;
	private boolean favourite;

	public SparseUser() {
	}

	/**
	 * Takes externalId first even though the fields list nickname first; swapping the two string
	 * arguments still compiles, so callers must keep this order.
	 */
	public SparseUser(String externalId, String nickname, boolean favourite) {
		this.nickname = nickname;
		this.externalId = externalId;
		this.favourite = favourite;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
}
