/*
 * Bean for a user's public profile: an id, text fields and a birth date, each with a getter and
 * setter. isValid is marked JsonIgnore, so Jackson neither writes it as a property nor expects it
 * when reading.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pritanix.messenger.model.user.data.IUserPublicData;

import java.util.Date;

public class UserPublicData implements IUserPublicData {

	/**
	 * The id that isValid checks; setId stores it as given.
	 */
	private String id;
	private String freeText;
	/**
	 * The birth date is stored and returned by reference, so changing a returned Date also changes
	 * this profile.
	 */
	private Date birthDate;
	private String intention;
	private String gender;
	private String friendlyName;
	private String interests;
	private String country;
	private String city;

	public String getId() {
		return id;
	}

	public void setId(String aId) {
		this.id = aId;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getIntention() {
		return intention;
	}

	public void setIntention(String intention) {
		this.intention = intention;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public String getInterests() {
		return interests;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Valid once it names its user.
	 */
	@JsonIgnore
	public boolean isValid() {
		// Only a null id fails; every other field may be null and the data still counts as valid.
		return id != null;
	}
}
