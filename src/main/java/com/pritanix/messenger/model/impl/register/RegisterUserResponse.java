/*
 * Registration response holding three strings, publicCert, encodedKey and debugToken, each with a
 * plain getter and setter; session id, errors and HTTP status come from MessengerResponse.
 */
package com.pritanix.messenger.model.impl.register;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class RegisterUserResponse extends MessengerResponse {

    /**
     * All three fields stay null until set, and no setter checks its argument.
     */
    private String publicCert;

    private String encodedKey;

    private String debugToken;

    public String getPublicCert() {
        return publicCert;
    }

    public void setPublicCert(String publicCert) {
        this.publicCert = publicCert;
    }

    public String getEncodedKey() {
        return encodedKey;
    }

    public void setEncodedKey(String encodedKey) {
        this.encodedKey = encodedKey;
    }

    public String getDebugToken() {
        return debugToken;
    }

    public void setDebugToken(String debugToken) {
        this.debugToken = debugToken;
    }

}
