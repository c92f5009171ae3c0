/*
 * Request bean for registration with one string per field and plain getters and setters; no field
 * is checked or given a default, so any field left unset stays null.
 */
package com.pritanix.messenger.model.impl.register;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

/**
 * Registers a phone number, with the SIM's operator and the device's GCM registration id.
 */
public class RegisterUserRequest extends MessengerRequest {

    /**
     * Phone number kept as a plain string; its format is not checked here.
     */
    private String msisdn;
    /**
     * Country code, operator code and operator name are separate strings set independently, and
     * nothing here keeps them consistent with each other.
     */
    private String countryCode;
    private String operatorCode;
    private String operatorName;
    /**
     * Language string, sent as given.
     */
    private String language;
    /**
     * Device registration id string; null if it is never set.
     */
    private String GCMRegistrationId;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getGCMRegistrationId() {
        return GCMRegistrationId;
    }

    public void setGCMRegistrationId(String GCMRegistrationId) {
        this.GCMRegistrationId = GCMRegistrationId;
    }
}
