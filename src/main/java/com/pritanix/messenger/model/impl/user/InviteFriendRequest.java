/*
 * Request bean with a single externalId string, null until set; the number's format is not checked
 * here.
 */
package com.pritanix.messenger.model.impl.user;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

/**
 * Invites a person who is not a user yet, named by external id (the MSISDN).
 */
public class InviteFriendRequest extends MessengerRequest {

    private String externalId;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
