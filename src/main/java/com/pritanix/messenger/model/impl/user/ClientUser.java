/*
 * User bean with nine fields and a getter and setter for each; nothing is checked or given a
 * default, so unset fields stay null.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.user.IClientUser;

import java.util.Date;

/**
 * A user as the server sends it.
 */
public class ClientUser implements IClientUser {

    private String id;
    private String emailAddress;
    private String displayName;
    /**
     * Both Date fields are stored and returned by reference, so a caller that changes a returned
     * Date also changes this user.
     */
    private Date created;
    private Date lastAccessTime;
    private String avatarUrl;
    /**
     * External id kept separate from the id field; the two are neither compared nor linked here.
     */
    private String externalId;
    /**
     * Status and language are free strings; no set of allowed values is enforced here.
     */
    private String status;
    private String language;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * The parameter is named lastAccess but sets lastAccessTime; the getter and setter names still
     * pair up as one property.
     */
    public void setLastAccessTime(Date lastAccess) {
        this.lastAccessTime = lastAccess;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
