/*
 * Response bean that adds one registrationToken string to MessengerResponse's fields; it is null
 * until set.
 */
package com.pritanix.messenger.model.impl.register;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class ConfirmRegistrationResponse extends MessengerResponse {

    private String registrationToken;

    public String getRegistrationToken() {
        return registrationToken;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }
}
