/*
 * Minimal mutable user record: nickname, external id and favourite flag, with no internal id.
 */
package com.pritanix.messenger.model.addressbook.friend;

public interface ISparseUser {

	public String getNickname();

	public void setNickname(String nickname);

	public String getExternalId();

	public void setExternalId(String externalId);

	public boolean isFavourite();

	public void setFavourite(boolean favourite);

}
