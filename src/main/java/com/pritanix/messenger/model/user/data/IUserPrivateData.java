package com.pritanix.messenger.model.user.data;

/**
 * Interface for user private data
 * 
 * 
 */
public interface IUserPrivateData {
	
	/**
	 * These string constants match the ClientType constant names, so a stored client type string
	 * can be compared with either form; renaming one side breaks that match.
	 */
	public static final String WAP = "WAP";
	public static final String ANDROID = "ANDROID";
	
	/**
	 * Client Type enum
	 *
	 */
	public enum ClientType {
		/**
		 * Only WAP and ANDROID are listed; getClientType and setClientType take a plain String, so
		 * nothing here stops another value from being stored.
		 */
		WAP,
		ANDROID
	}
	
	
    /**
     * return First Name
     *
     * @return the mFirstName
     */
    public String getFirstName();

    /**
     * set First Name
     *
     * @param aFirstName First Name
     */
    public void setFirstName(String aFirstName);

    /**
     * return Second Name
     *
     * @return the mSecondName
     */
    public String getSecondName();

    /**
     * set Second Name
     *
     * @param aSecondName Second Name
     */
    public void setSecondName(String aSecondName);


    /**
     * return MSISDN (Mobile Subscriber International ISDN Number)
     *
     * @return the mMsisdn
     */
    public String getMsisdn();

    /**
     * set MSISDN (Mobile Subscriber International ISDN Number)
     *
     * @param aMsisdn MSISDN (Mobile Subscriber International ISDN Number)
     */
    public void setMsisdn(String aMsisdn);

    /**
     * return Device Id retrieved by phone
     *
     * @return the mDeviceId
     */
    public String getId();

    /**
     * set Device Id retrieved by phone
     *
     * @param aDeviceId Device Id retrieved by phone
     */
    public void setId(String aDeviceId);

    /**
     * return password
     *
     */
    public String getPassword();

    /**
     * set password
     *
     * @param aPassword password
     */
    public void setPassword(String aPassword);
    /**
     * return Locale
     *
     * @return the mLocale
     */
    public String getLocale();

    /**
     * set Locale
     *
     * @param aLocale Locale
     */
    public void setLocale(String aLocale);

    /**
     * return Operator Name
     *
     * @return the mOperatorName
     */
    public String getOperatorName();

    /**
     * set Operator Name
     *
     * @param aOperatorName Operator Name
     */
    public void setOperatorName(String aOperatorName);

    /**
     * return Operator Code
     *
     * @return the mOperatorCode
     */
    public String getOperatorCode();

    /**
     * set Operator Code
     *
     * @param aOperatorCode Operator Code
     */
    public void setOperatorCode(String aOperatorCode);


    /**
     * return Country Code
     *
     * @return the mCountryCode
     */
    public String getCountryCode();

    /**
     * set Country Code
     *
     * @param aCountryCode Country Code
     */
    public void setCountryCode(String aCountryCode);
    
    
    /**
     * return Client type
     * @return
     */
    public String getClientType();
    
    
    /**
     * Set Client type
     * @param type
     */
    public void setClientType(String type);
    
    /**
     * Return GCM registration ID
     * @return
     */
    public String getGCMRegistrationId();
    
    /**
     * Set GCM registration ID
     * @param registrationId
     */
    void setGCMRegistrationId(String registrationId);
    
}
