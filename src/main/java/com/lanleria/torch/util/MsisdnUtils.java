package com.lanleria.torch.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.data.app.Country;
import com.lanleria.torch.helper.Preference;
import com.solsavia.chat.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * For everything MSISDN or SIM related
 *
 */
public class MsisdnUtils {

	private static TelephonyManager telephonyManager;
    private static PhoneNumberUtil phoneNumberUtil;

    static {
    	telephonyManager = (TelephonyManager) TorchApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        phoneNumberUtil = PhoneNumberUtil.getInstance();
    }
    
    /**
     * Formats a number in E164 format
     *
     * @param number - number to parse
     * @param defaultCountryCode - the default country code to use. Can be null and will use the SIM country code
     * @return - the number in E164 format or null if the number is not valid
     */
    public static String formatMsisdn(String number, String defaultCountryCode) {
    	String formattedNumber = null;
        
        try {
        	// With no default country, the SIM country ISO is used as the region, so local numbers
        	// are read as in the SIM's country.
        	Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, defaultCountryCode == null ? getSimCountryCode() : defaultCountryCode);
        	if (phoneNumberUtil.isValidNumber(phoneNumber)) {
        		// E164 output has the leading plus and country code with no spaces, e.g.
        		// "+447700900123".
        		formattedNumber = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        	}
        }
        catch (NumberParseException e) {
            // unparseable number, null is returned
        }
        
        return formattedNumber;
    }

    /**
     * Saves both the MSISDN and the CC of that number
     *
     * @param countryCode - country code
     * @param number - number
     */
    public static void saveMsisdn(String countryCode, String number) {
    	// If the number does not parse or is not valid, null is saved as the number while the
    	// country code is still saved.
    	Preference.MsisdnNumber.save(formatMsisdn(number, countryCode));
    	Preference.MsisdnCountryCode.save(countryCode);
    }
    
    /**
     * Return a list of supported countries
     * 
     * @return - list of supported countries
     */
    public static List<Country> getCountries() {
        List<Country> countries = new ArrayList<Country>();

        String[] allCountryCodes = TorchApplication.instance.getResources().getStringArray(R.array.all_country_codes);
        List<String> supportedCountryCodes = Arrays.asList(TorchApplication.instance.getResources().getStringArray(R.array.supported_country_codes));
        Locale currentLocale = ApplicationUtils.getCurrentLocale();

        for  (String allCountryCode : allCountryCodes ) {
            // Each entry is "dialling number,ISO code"; the ISO code at index 1 builds the display
            // name and finds the example number.
            String[] countrySplit = allCountryCode.split(",");

            Country country = new Country();
            country.setCountryCode(countrySplit[1]);
            country.setCountryNumber(countrySplit[0]);
            // The country name is shown in the current locale's language, so sorting by name can
            // change with the locale.
            country.setCountryName(new Locale(currentLocale.getLanguage(), countrySplit[1]).getDisplayCountry());
            country.setExampleNumber(getExampleNumber(countrySplit[1]));

            // All countries are built first and then filtered to the supported list; entries with
            // fewer than two fields throw before the filter.
            if (supportedCountryCodes.contains(country.getCountryCode())) {
                countries.add(country);
            }
        }

        Collections.sort(countries, Country.comparator);

        return countries;
    }

    /**
     * Get an example number for the country
     *
     * @param country - country
     * @return example number of country or null if wasn't found
     */
    private static String getExampleNumber(String country) {
        String[] exampleNumbers =  TorchApplication.instance.getResources().getStringArray(R.array.example_numbers);

        for (String exampleNumber : exampleNumbers ) {
            // Each entry is "ISO code,example number"; the first matching entry is used.
            String exampleNumberCountry = exampleNumber.split(",")[0];

            if (exampleNumberCountry.equals(country)) {
                return exampleNumber.split(",")[1];
            }
        }

        return null;
    }

    /**
     * Get the SIM country code
     *
     * @return - SIM country code
     */
    public static String getSimCountryCode() {
    	// Throws if getSimCountryIso returns null; its value is the lower-case ISO code,
    	// upper-cased here to match the resource arrays.
    	return telephonyManager.getSimCountryIso().toUpperCase();
	}

    /**
     * Get the SIM operator code
     *
     * @return - SIM operator code
     */
    public static String getSimOperatorCode() {
    	return telephonyManager.getSimOperator();
    }

    /**
     * Get the SIM operator name
     *
     * @return - SIM operator name if the code matches else an empty string
     */
    public static String getSimOperatorName() {
        String[] operatorCodes = TorchApplication.instance.getResources().getStringArray(R.array.sim_operator_names);
        // Entries have the form "code|name"; appending "|" stops a short code from matching a
        // longer one that starts the same.
        String operatorCode = getSimOperatorCode().replaceAll(" ", "") + "|";

        for (String operatorCodeString : operatorCodes) {
            if (operatorCodeString.startsWith(operatorCode)) {
                return operatorCodeString.split("\\|")[1];
            }
        }

        return "";
    }
}
