/*
 * Carrier settings record filled by Jackson from JSON: identity, country, language, domain,
 * dialling code, example number and several URLs. Unknown JSON fields are skipped, and a fixed set
 * of message and advert fields is ignored by name.
 */
package com.pritanix.messenger.model.impl.carrier;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Of the ignored names only wapRegistrationMessages has a field here, so Jackson neither reads nor
 * writes it despite its getter and setter; it can only be set in code.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value = { "wapRegistrationMessages", "registrationMessages",
		"notificationMessages" ,"invitationMessages", "externalAdvertURL2" })
public class Properties {

	private String carrierId;
	private String name;
	private String countryIso; // iso2 country code
	private String defaultLanguage; // default language
	private String domain;
	// An int, so it reads 0 when the JSON omits it rather than null.
	private int countryCode; // plus code for the country
	private String country;
	private String exampleNumber; // example number for format
	private String externalAdvertURL;
	private String appSplashBrandingUrl;
	private String appInformationUrl;
	private String wapRegistrationMessages;

	// No-argument constructor that Jackson can use before calling the setters.
	public Properties() {
	}

	public String getCarrierId() {
		return carrierId;
	}

	public String getName() {
		return name;
	}

	public String getCountryIso() {
		return countryIso;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public String getDomain() {
		return domain;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public String getCountry() {
		return country;
	}

	public String getExampleNumber() {
		return exampleNumber;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setExampleNumber(String exampleNumber) {
		this.exampleNumber = exampleNumber;
	}

	public String getExternalAdvertURL() {
		return externalAdvertURL;
	}

	public void setExternalAdvertURL(String externalAdvertURL) {
		this.externalAdvertURL = externalAdvertURL;
	}

	public String getAppSplashBrandingUrl() {
		return appSplashBrandingUrl;
	}

	public void setAppSplashBrandingUrl(String appSplashBrandingUrl) {
		this.appSplashBrandingUrl = appSplashBrandingUrl;
	}

	public String getAppInformationUrl() {
		return appInformationUrl;
	}

	public void setAppInformationUrl(String appInformationUrl) {
		this.appInformationUrl = appInformationUrl;
	}

	@Override
	public String toString() {
		// Builds a bracketed, comma-separated list in field order with nulls printed as null, e.g.
		// carrierId c1 and all else unset gives [c1, null, null, null, null, 0, null, null, null].
		StringBuffer buffy = new StringBuffer();

		buffy.append("[");

		buffy.append(carrierId);
		buffy.append(", ");
		buffy.append(name);
		buffy.append(", ");
		buffy.append(countryIso);
		buffy.append(", ");
		buffy.append(defaultLanguage);
		buffy.append(", ");
		buffy.append(domain);
		buffy.append(", ");
		buffy.append(countryCode);
		buffy.append(", ");
		buffy.append(country);
		buffy.append(", ");
		buffy.append(exampleNumber);
		buffy.append(", ");
		// The two app URLs and wapRegistrationMessages are left out of this string.
		buffy.append(externalAdvertURL);

		buffy.append("]");

		return buffy.toString();
	}

	public String getWapRegistrationMessages() {
		return wapRegistrationMessages;
	}

	public void setWapRegistrationMessages(String wapRegistrationMessages) {
		this.wapRegistrationMessages = wapRegistrationMessages;
	}

}
