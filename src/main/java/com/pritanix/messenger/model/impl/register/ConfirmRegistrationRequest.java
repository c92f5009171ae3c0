/*
 * Request bean with two strings, the plain MSISDN and its encrypted form.
 */
package com.pritanix.messenger.model.impl.register;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

/**
 * Confirms a registration: the MSISDN, and the MSISDN encrypted with the key the server sent.
 */
public class ConfirmRegistrationRequest extends MessengerRequest {

    private String msisdn;
    /**
     * Set by the caller: this class does no encryption of its own and does not check that the two
     * values match.
     */
    private String encodedMsisdn;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getEncodedMsisdn() {
        return encodedMsisdn;
    }

    public void setEncodedMsisdn(String encodedMsisdn) {
        this.encodedMsisdn = encodedMsisdn;
    }
}
