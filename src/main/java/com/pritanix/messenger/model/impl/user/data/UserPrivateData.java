/*
 * Bean for a user's private data made of eleven strings, each with a plain getter and setter and
 * null until set. It includes msisdn and password, which UpdateUserPrivateDataRequest does not
 * carry, so those two never travel in that update request.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.user.data.IUserPrivateData;

public class UserPrivateData implements IUserPrivateData {

    private String id;
    private String firstName;
    private String secondName;
    /**
     * Phone number string, stored as given with no format check.
     */
    private String msisdn;
    /**
     * Kept as a plain string field and returned unchanged by getPassword.
     */
    private String password;
    private String locale;
    private String operatorName;
    private String operatorCode;
    private String countryCode;
    private String clientType;
    private String GCMRegistrationId;

    public String getId() {
        return id;
    }

    /**
     * The parameter is named aDeviceId but sets the id field; the value is stored unchanged.
     */
    public void setId(String aDeviceId) {
        this.id = aDeviceId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String aFirstName) {
        this.firstName = aFirstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String aSecondName) {
        this.secondName = aSecondName;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String aMsisdn) {
        this.msisdn = aMsisdn;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String aPassword) {
        this.password = aPassword;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String aLocale) {
        this.locale = aLocale;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String aOperatorName) {
        this.operatorName = aOperatorName;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String aOperatorCode) {
        this.operatorCode = aOperatorCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String aCountryCode) {
        this.countryCode = aCountryCode;
    }

    public String getClientType() {
        return clientType;
    }

    /**
     * Parameter names here and in setGCMRegistrationId differ from the field names, but each
     * setter writes only its own field.
     */
    public void setClientType(String type) {
        this.clientType = type;
    }

    public String getGCMRegistrationId() {
        return GCMRegistrationId;
    }

    public void setGCMRegistrationId(String registrationId) {
        this.GCMRegistrationId = registrationId;
    }
}
