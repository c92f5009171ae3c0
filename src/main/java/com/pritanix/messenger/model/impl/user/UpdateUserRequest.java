/*
 * Request bean holding the user id and the profile fields to change; every field starts null and
 * is set independently of the others.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class UpdateUserRequest extends MessengerRequest {

    /**
     * Names the user to update; no setter checks it, so a request can be built with it still null.
     */
    private String id;
    private String displayName;
    private String emailAddress;
    /**
     * The avatar URL and the email are plain strings with no format check here.
     */
    private String avatarUrl;
    private String language;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
