package com.pritanix.messenger.model.user;

import java.util.Date;

/**
 * User profile in the Messenger platform. 
 * Different data levels are separated to be able to protect each data element independently.
 * The system security designed in the way that only necessary data is passed to services and business logic.
 * 
 *
 */
public interface IUser {
	
	/**
	 * Return user friendly name
	 * @return
	 */
	public String getDisplayName();
	
	/**
	 * Set user friendly name
	 * @param displayName
	 */
	public void setDisplayName(String displayName);
	
	
	/**
	 * Return generated User ID
	 * @return
	 */
	public String getId();
	
	
	/**
	 * Set User ID
	 * @param id
	 */
	public void setId(String id);
	
	/**
	 * Return user status (created, active, blocked, etc)
	 * @return
	 */
	public String getStatus();
	
	/**
	 * Set user status
	 * @param status
	 */
	public void setStatus(String status);
	
	/**
	 * Return user avatar URL
	 * @return
	 */
	public String getAvatarUrl();
	
	
	/**
	 * Set user avatar URL
	 * @param url
	 */
	public void setAvatarUrl(String url);
	
	/**
	 * Return user internal email address (if set by user)
	 * 
	 */
	public String getEmailAddress();
	
	
	/**
	 * Set user internal email address
	 * @param email
	 */
	public void setEmailAddress(String email);
	
	
	/**
	 * Return external user ID
	 * @return
	 */
	public String getExternalId();
	
	
	/**
	 * Set external user ID
	 * @param id
	 */
	public void setExternalId(String id);
	
	/**
	 * Return user created date
	 * @return
	 */
	public Date getCreated();
	

	/**
	 * Set user created date
	 * @param created
	 */
	public void setCreated(Date created);
	
	
	/**
	 * Return user preferable language
	 * @return
	 */
	public String getLanguage();
	
	
	/**
	 * Set user preferable language
	 * @param language
	 */
	public void setLanguage(String language);
	
	/**
	 * Return time when user was access messenger last time
	 * @return
	 */
	public Date getLastAccessTime();
	
	/**
	 * Set time when user was access messenger last time
	 * @param lastAccessTime
	 */
	public void setLastAccessTime(Date lastAccessTime);
}
