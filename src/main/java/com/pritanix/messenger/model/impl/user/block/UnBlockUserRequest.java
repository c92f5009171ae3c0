/*
 * Request body that names one user to unblock, adding just that user's id to the base messenger
 * request.
 */
package com.pritanix.messenger.model.impl.user.block;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class UnBlockUserRequest extends MessengerRequest {
    protected String blockedUserId;

    public String getBlockedUserId() {
        return blockedUserId;
    }

    public void setBlockedUserId(String blockedUserId) {
        this.blockedUserId = blockedUserId;
    }
}
