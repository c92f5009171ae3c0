/*
 * Request naming a carrier by ISO country code, carrier name and domain, all optional strings that
 * start null.
 */
package com.pritanix.messenger.model.impl.carrier;

import com.pritanix.messenger.model.impl.request.MessengerRequest;

public class CarrierPropertiesRequest extends MessengerRequest {

	private String countryCodeIso;
	private String carrierName;
	private String domain;

	/**
	 * Kept explicitly so instances can be created empty and then filled through the setters.
	 */
	public CarrierPropertiesRequest() {

	}

	public String getCountryCodeIso() {
		return countryCodeIso;
	}

	public void setCountryCodeIso(String countryCodeIso) {
		this.countryCodeIso = countryCodeIso;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

}
