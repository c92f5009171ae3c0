package com.pritanix.messenger.model.user.data;

import java.util.Date;

/**
 * Messenger user public data interface
 * 
 * 
 */
public interface IUserPublicData {

    /**
     * Gender is returned as a String by getGender, so values are expected to match these constant
     * names exactly, including case.
     */
    public enum GENDER {

        /**
         * UNKNOWN gives a value for users who have not given a gender, instead of leaving it null.
         */
        MALE, FEMALE, UNKNOWN
    }

    /**
     * return user ID
     *
     * @return user ID
     */
    public String getId();

    /**
     * set user id
     *
     * @param aId user ID
     */
    public void setId(String aId);

    /**
     * return mFreeText
     *
     * @return the mFreeText
     */
    public String getFreeText();

    /**
     * return mBirthDate
     *
     * @return the mBirthDate
     */
    public Date getBirthDate();

    /**
     * return Intention
     *
     * @return the mIntention
     */
    public String getIntention();

    /**
     * return Gender
     *
     * @return the mGender
     */
    public String getGender();


    /**
     * return mFriendlyName
     *
     * @return the mFriendlyName
     */
    public String getFriendlyName();

    /**
     * return Interests
     *
     * @return the mInterests
     */
    public String getInterests();

    /**
     * return Country
     *
     * @return the mCountry
     */
    public String getCountry();

    /**
     * return City
     *
     * @return the mCity
     */
    public String getCity();

    /**
     * Verify that user details are correct
     * @return
     */
    public boolean isValid();
}
