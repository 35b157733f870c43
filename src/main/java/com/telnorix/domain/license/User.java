package com.telnorix.domain.license;

import com.telnorix.tools.mime.Base64Helper;
import com.telnorix.util.StringHelper;

import java.util.Properties;

/**
 * This class represents user (licensee) information.
 * 
 */
public class User {
    /**
     * These strings are the property names stored in the wrapped Properties. Renaming one stops
     * existing data under the old name from being read.
     */
    public static final String TAG_COMPANY = "plexdomain.license.user.company";
    public static final String TAG_NAME = "plexdomain.license.user.name";
    public static final String TAG_EMAIL = "plexdomain.license.user.email";
    public static final String TAG_HOST = "plexdomain.license.user.host";
    public static final String TAG_URL = "plexdomain.license.user.url";
    public static final String TAG_DAYTIME_PHONE = "plexdomain.license.user.daytimePhone";
    public static final String TAG_EVENING_PHONE = "plexdomain.license.user.eveningPhone";
    public static final String TAG_STREET_ADDRESS = "plexdomain.license.user.streetAddress";
    public static final String TAG_CITY = "plexdomain.license.user.city";
    public static final String TAG_STATE = "plexdomain.license.user.state";
    public static final String TAG_ZIPCODE = "plexdomain.license.user.zipcode";
    public static final String TAG_COUNTRY = "plexdomain.license.user.country";
    public static final String TAG_LANGUAGE = "plexdomain.license.user.language";
    public static final String TAG_DOB = "plexdomain.license.user.dob";
    public static final String TAG_OCCUPATION = "plexdomain.license.user.occupation";
    public static final String TAG_INTERESTS = "plexdomain.license.user.interests";
    public static final String TAG_GENDER = "plexdomain.license.user.gender";
    public static final String TAG_TIMEZONE = "plexdomain.license.user.timezone";
    public static final String TAG_COMMENTS = "plexdomain.license.user.comments";

    /**
     * Every field lives in this one map under its TAG key; the class keeps no other state.
     */
    private Properties properties;

    /**
     * Constructor - takes a properties object and wraps it for Domain user
     * information.
     * 
     * @param properties
     *            properties object to wrap
     */
    public User(Properties properties) {
        // The given object is kept, not copied, so setters change the caller's Properties and
        // outside changes show up in the getters. A null argument fails on the first access, not
        // here.
        this.properties = properties;
    }

    /**
     * Accessor for Company information.
     * 
     * @return the company or organization name of the User or empty String.
     */
    public String getCompany() {
        return properties.getProperty(TAG_COMPANY, "");
    }

    /**
     * Mutator for Company information.
     * 
     * @param company
     *            company name for the user.
     */
    public void setCompany(String company) {
        // Properties.setProperty rejects a null value with a NullPointerException, so every setter
        // needs a non-null argument; clearing a field means storing an empty string.
        properties.setProperty(TAG_COMPANY, company);
    }

    /**
     * Accessor for Name information
     * 
     * @return the name or empty String.
     */
    public String getName() {
        return properties.getProperty(TAG_NAME, "");
    }

    /**
     * Mutator for Name information
     * 
     * @param name
     *            name of the user.
     */
    public void setName(String name) {
        properties.setProperty(TAG_NAME, name);
    }

    /**
     * Accessor for Email information. Only the first of multiple values is
     * returned.
     * 
     * @return the email or empty String.
     */
    public String getEmail() {
        // Unlike most fields, this returns only the first token of a value that splits into
        // several.
        return fetchProperty(TAG_EMAIL, "");
    }

    /**
     * Mutator for Email information
     * 
     * @param email
     *            email of the user.
     */
    public void setEmail(String email) {
        properties.setProperty(TAG_EMAIL, email);
    }

    /**
     * Accessor for hostname information. Only the first of multiple values is
     * returned.
     * 
     * @return the hostname on which this license is effective or empty String.
     */
    public String getHost() {
        return fetchProperty(TAG_HOST, "");
    }

    /**
     * Mutator for hostname information
     * 
     * @param host
     *            the hostname on which this license is effective.
     */
    public void setHost(String host) {
        properties.setProperty(TAG_HOST, host);
    }

    /**
     * Accessor for Url information. Only the first of multiple values is
     * returned.
     * 
     * @return the Url of the user or empty String.
     */
    public String getUrl() {
        return fetchProperty(TAG_URL, "");
    }

    /**
     * Mutator for UrL information
     * 
     * @param url
     *            the web url for this user.
     */
    public void setUrl(String url) {
        properties.setProperty(TAG_URL, url);
    }

    /**
     * Accessor for DayPhone information
     * 
     * @return the phone number or empty String.
     */
    public String getDayPhone() {
        return properties.getProperty(TAG_DAYTIME_PHONE, "");
    }

    /**
     * Mutator for DayPhone information
     * 
     * @param dayPhone
     *            daytime phone for the user.
     */
    public void setDayPhone(String dayPhone) {
        properties.setProperty(TAG_DAYTIME_PHONE, dayPhone);
    }

    /**
     * Accessor for Evening Phone
     * 
     * @return the phone number or empty String
     */
    public String getEveningPhone() {
        return properties.getProperty(TAG_EVENING_PHONE, "");
    }

    /**
     * Mutator for EveningPhone information
     * 
     * @param eveningPhone
     *            evening Phone for the user
     */
    public void setEveningPhone(String eveningPhone) {
        properties.setProperty(TAG_EVENING_PHONE, eveningPhone);
    }

    /**
     * Accessor for Street Address
     * 
     * @return the street address or empty String
     */
    public String getStreetAddress() {
        return properties.getProperty(TAG_STREET_ADDRESS, "");
    }

    /**
     * Mutator for Street Address
     * 
     * @param streetAddress
     *            street address for the user
     */
    public void setStreetAddress(String streetAddress) {
        properties.setProperty(TAG_STREET_ADDRESS, streetAddress);
    }

    /**
     * Accessor for City
     * 
     * @return the city or empty String
     */
    public String getCity() {
        return properties.getProperty(TAG_CITY, "");
    }

    /**
     * Mutator for city information
     * 
     * @param city
     *            city the user lives in
     */
    public void setCity(String city) {
        properties.setProperty(TAG_CITY, city);
    }

    /**
     * Accessor for State information
     * 
     * @return the state or empty String
     */
    public String getState() {
        return properties.getProperty(TAG_STATE, "");
    }

    /**
     * Mutator for state information
     * 
     * @param state
     *            state the user lives in
     */
    public void setState(String state) {
        properties.setProperty(TAG_STATE, state);
    }

    /**
     * Accessor for zipcode
     * 
     * @return the zip or empty String
     */
    public String getZipcode() {
        return properties.getProperty(TAG_ZIPCODE, "");
    }

    /**
     * Mutator for zipcode information
     * 
     * @param zipcode
     *            zipcode of the user
     */
    public void setZipcode(String zipcode) {
        properties.setProperty(TAG_ZIPCODE, zipcode);
    }

    /**
     * Accessor for Country
     * 
     * @return the country or empty String
     */
    public String getCountry() {
        return properties.getProperty(TAG_COUNTRY, "");
    }

    /**
     * Mutator for Country
     * 
     * @param country
     *            country of the user
     */
    public void setCountry(String country) {
        properties.setProperty(TAG_COUNTRY, country);
    }

    /**
     * Accessor for Language information
     * 
     * @return the language or empty String.
     */
    public String getLanguage() {
        return properties.getProperty(TAG_LANGUAGE, "");
    }

    /**
     * Mutator for Language
     * 
     * @param language
     *            language of the user
     */
    public void setLanguage(String language) {
        properties.setProperty(TAG_LANGUAGE, language);
    }

    /**
     * Accessor for date of birth information
     * 
     * @return the date of birth or empty String
     */
    public String getDob() {
        return properties.getProperty(TAG_DOB, "");
    }

    /**
     * Mutator for date of birth
     * 
     * @param dob
     *            date of birth of the user
     */
    public void setDob(String dob) {
        properties.setProperty(TAG_DOB, dob);
    }

    /**
     * Accessor for occupation
     * 
     * @return the occupation or empty String
     */
    public String getOccupation() {
        return properties.getProperty(TAG_OCCUPATION, "");
    }

    /**
     * Mutator for occupation
     * 
     * @param occupation
     *            occupation of the user
     */
    public void setOccupation(String occupation) {
        properties.setProperty(TAG_OCCUPATION, occupation);
    }

    /**
     * Accessor for interests
     * 
     * @return the interests as string or empty String
     */
    public String getInterests() {
        return properties.getProperty(TAG_INTERESTS, "");
    }

    /**
     * Mutator for interests
     * 
     * @param interests
     *            interests of the user
     */
    public void setInterests(String interests) {
        properties.setProperty(TAG_INTERESTS, interests);
    }

    /**
     * Accessor for gender
     * 
     * @return the gender or empty String
     */
    public String getGender() {
        return properties.getProperty(TAG_GENDER, "");
    }

    /**
     * Mutator for gender
     * 
     * @param gender
     *            gender of the user
     */
    public void setGender(String gender) {
        properties.setProperty(TAG_GENDER, gender);
    }

    /**
     * Accessor for timezone
     * 
     * @return the timezone or empty String
     */
    public String getTimezone() {
        return properties.getProperty(TAG_TIMEZONE, "");
    }

    /**
     * Mutator for timezone
     * 
     * @param timezone
     *            timezone of the user
     */
    public void setTimezone(String timezone) {
        properties.setProperty(TAG_TIMEZONE, timezone);
    }

    /**
     * Accessor for comments from end user
     * 
     * @return comments entered by end user
     */
    public String getComments() {
        return properties.getProperty(TAG_COMMENTS, "");
    }

    /**
     * Mutator for comments from end user
     * 
     * @param comments
     *            comments entered by end user
     */
    public void setComments(String comments) {
        properties.setProperty(TAG_COMMENTS, comments);
    }

    /**
     * Returns a key derived from the company, name, email and host of this
     * user.
     * 
     * @return key for this user
     */
    public String makeKey() {
        // Email and host come through fetchProperty, so only their first token feeds the key,
        // while company and name are used whole.
        return makeKey(getCompany(), getName(), getEmail(), getHost());
    }

    /**
     * Builds a Base64 encoded key from the hash of the lower-cased, trimmed
     * values.
     */
    public static String makeKey(String company, String name, String email,
            String host) {
        // Parts are appended with no separator, so company "ab" with name "c" gives the same key
        // as company "a" with name "bc". The fixed prefix keeps the hash input non-empty when
        // every part is null.
        StringBuffer keyBuf = new StringBuffer("PlexDomain");
        // A null part is skipped, which makes it match an empty string; the instance form always
        // passes empty strings for missing values.
        if (company != null) {
            // Lower-casing uses the default locale and trimming comes after it, so " Acme " and
            // "acme" produce the same key.
            keyBuf.append(company.toLowerCase().trim());
        }

        if (name != null) {
            keyBuf.append(name.toLowerCase().trim());
        }

        if (email != null) {
            keyBuf.append(email.toLowerCase().trim());
        }

        if (host != null) {
            keyBuf.append(host.toLowerCase().trim());
        }
        // Math.abs drops the sign, so a hash of -123 and one of 123 give the same "123";
        // Integer.MIN_VALUE has no positive counterpart and stays negative, keeping its '-'. The
        // decimal text holds only ASCII digits and sign, so getBytes yields one byte per
        // character.
        byte[] bytes = String.valueOf(Math.abs(keyBuf.toString().hashCode()))
                .getBytes();
        // The key is the Base64 text of the decimal hash digits, not of the raw hash bytes, so
        // equal hashes always give equal keys.
        return new String(Base64Helper.encode(bytes, 0, bytes.length));
    }

    /**
     * Utility function to return property for a given prop name; if the value
     * splits into multiple values, it returns the first one.
     * 
     * @param propName
     *            name of the property
     * @param defaultValue
     *            default value of the property if value does not exist
     * @return the first value
     */
    protected String fetchProperty(String propName, String defaultValue) {
        // The single-argument lookup also consults the Properties defaults chain, and null here
        // means neither the map nor its defaults hold the name.
        String propValue = properties.getProperty(propName);
        if (propValue == null) {
            return defaultValue;
        }
        String[] tokens = StringHelper.split(propValue);
        // A value that splits into nothing falls back to the default, so a present but unusable
        // value reads the same as a missing one.
        if (tokens != null && tokens.length != 0) {
            // Later tokens are ignored; callers that need every value must read the raw property.
            return tokens[0];
        }
        return defaultValue;
    }

}
