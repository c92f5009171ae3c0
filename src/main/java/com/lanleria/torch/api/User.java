/*
 * Holds a snapshot of an IClientUser's profile fields so it can be serialized and stored. The
 * constructor copies every getter's value once; after that, changes go only through the setters,
 * and the object keeps no link back to its source.
 */
package com.lanleria.torch.api;

import com.pritanix.messenger.model.user.IClientUser;

import java.io.Serializable;
import java.util.Date;

/**
 * The signed-in user as kept in preferences: a Serializable copy of the IClientUser the server
 * returned. Versy reads it back once to migrate a legacy user.
 */
public class User implements IClientUser, Serializable {

	/**
	 * Fixed so that stored copies can still be read back when this class is recompiled, as long as
	 * its fields stay compatible.
	 */
	private static final long serialVersionUID = 4413957327418610482L;

	private String id;
	private String emailAddress;
	private String displayName;
	private Date created;
	private Date lastAccessTime;
	private String avatarUrl;
	private String externalId;
	private String status;
	private String language;

	/**
	 * The source must not be null. Each field is taken exactly as the source returns it, so null
	 * values stay null.
	 */
	public User(IClientUser user) {
		this.id = user.getId();
		this.emailAddress = user.getEmailAddress();
		this.displayName = user.getDisplayName();
		this.created = user.getCreated();
		this.lastAccessTime = user.getLastAccessTime();
		this.avatarUrl = user.getAvatarUrl();
		this.externalId = user.getExternalId();
		this.status = user.getStatus();
		this.language = user.getLanguage();
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public Date getCreated() { return created; }
	public void setCreated(Date created) { this.created = created; }
	public Date getLastAccessTime() { return lastAccessTime; }
	public void setLastAccessTime(Date lastAccess) { this.lastAccessTime = lastAccess; }
	public String getAvatarUrl() { return avatarUrl; }
	public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
	public String getExternalId() { return externalId; }
	public void setExternalId(String externalId) { this.externalId = externalId; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }

	@Override
	public String toString() {
		// Only the id, display name and external id are printed; the email address, dates and
		// other fields stay out of logs.
		return "User{id=" + id + ",displayName=" + displayName + ",externalId=" + externalId + "}";
	}
}
