/*
 * Contract for a user record as the client sees it: paired getters and setters for identity,
 * contact, display, timestamp, status and language fields, with no behaviour of its own.
 */
package com.pritanix.messenger.model.user;

import java.util.Date;

public interface IClientUser {

	public abstract String getId();
	public abstract void  setId(String id);
	public abstract String getEmailAddress();
	public abstract void   setEmailAddress(String emailAddress);
	public abstract String getDisplayName();
	public abstract void   setDisplayName(String displayName);
	public abstract Date 	getCreated();
	public abstract void   setCreated(Date created);
	public abstract Date 	getLastAccessTime();
	public abstract void   setLastAccessTime(Date lastAccess);
	public abstract String getAvatarUrl();
	public abstract void   setAvatarUrl(String avatarUrl);
	/**
	 * The external id is a second identifier, separate from getId.
	 */
	public abstract String getExternalId();
	public abstract void   setExternalId(String externalId);
	public abstract String getStatus();
	public abstract void   setStatus(String status);
	public abstract String getLanguage();
	public abstract void   setLanguage(String language);
}
