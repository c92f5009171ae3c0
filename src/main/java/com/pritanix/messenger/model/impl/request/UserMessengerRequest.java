/*
 * Request that carries one userId string, null until set, on top of MessengerRequest.
 */
package com.pritanix.messenger.model.impl.request;

public class UserMessengerRequest extends MessengerRequest {
    String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
