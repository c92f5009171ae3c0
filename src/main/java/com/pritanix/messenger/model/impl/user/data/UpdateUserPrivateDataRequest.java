/*
 * Request bean with the same fields as UserPrivateData except msisdn and password, so copying a
 * UserPrivateData into it drops those two. Every field is a string that starts null, with a plain
 * getter and setter.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

/**
 * Sends the user's private data back with changed fields; the server stores it whole.
 */
public class UpdateUserPrivateDataRequest extends MessengerRequest {

    /**
     * Id of the private data record; nothing here checks that it is set.
     */
    private String id;
    /**
     * The name parts are kept as two separate strings, firstName and secondName.
     */
    private String firstName;
    private String secondName;
    /**
     * Locale is a free string with no enforced format.
     */
    private String locale;
    /**
     * Operator name, operator code and country code are set independently, and nothing keeps them
     * consistent with each other.
     */
    private String operatorName;
    private String operatorCode;
    private String countryCode;
    /**
     * Client type string, passed through unchanged.
     */
    private String clientType;
    /**
     * Device registration id string, sent as set; null if it is never set.
     */
    private String GCMRegistrationId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getGCMRegistrationId() {
        return GCMRegistrationId;
    }

    public void setGCMRegistrationId(String GCMRegistrationId) {
        this.GCMRegistrationId = GCMRegistrationId;
    }
}
