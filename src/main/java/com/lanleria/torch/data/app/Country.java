/*
 * Plain holder for one country's phone-number fields, filled through its setters, with a shared
 * comparator for sorting lists of countries by display name.
 */
package com.lanleria.torch.data.app;

import java.util.Comparator;

/**
 * A country offered for phone number entry: ISO code, dialling number, display name and an
 * example number.
 */
public class Country {

    /**
     * Orders countries by display name.
     */
    public static final Comparator<Country> comparator = new Comparator<Country>() {
        @Override
        public int compare(Country lhs, Country rhs) {
            // Case is ignored, so "chile" and "Chad" compare as "chile" and "chad", and Chad sorts
            // first. A null name on either side throws NullPointerException.
            return lhs.getCountryName().compareToIgnoreCase(rhs.getCountryName());
        }
    };

    private String countryCode;
    private String countryNumber;
    private String countryName;
    private String exampleNumber;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    public void setCountryNumber(String countryNumber) {
        this.countryNumber = countryNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getExampleNumber() {
        return exampleNumber;
    }

    public void setExampleNumber(String exampleNumber) {
        this.exampleNumber = exampleNumber;
    }

    @Override
    public String toString() {
        // The dialling number is printed after a plus sign, so a countryNumber of "33" shows as
        // Country{FR, +33, France}.
        return "Country{" + countryCode + ", +" + countryNumber + ", " + countryName + "}";
    }
}
