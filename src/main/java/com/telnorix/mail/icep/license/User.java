/*
 * Reads and writes user registration fields as strings in a java.util.Properties object, each
 * field under its own fixed key. Most getters return the raw stored value or an empty string.
 * Email, host and url go through fetchProperty and return only the first token of their value.
 * makeKey condenses company, name, email and host into a short encoded string derived from a hash
 * of their normalised text.
 */
package com.telnorix.mail.icep.license;

import com.telnorix.tools.mime.Base64Helper;
import com.telnorix.util.StringHelper;

import java.util.Properties;

/**
 * User registration details, kept in the license properties.
 */
public class User {

	public static final String TAG_COMPANY = "mailicep.license.user.company";
	public static final String TAG_NAME = "mailicep.license.user.name";
	public static final String TAG_EMAIL = "mailicep.license.user.email";
	public static final String TAG_URL = "mailicep.license.user.url";
	public static final String TAG_HOST = "mailicep.license.user.host";
	public static final String TAG_DAYTIME_PHONE = "mailicep.license.user.daytimePhone";
	public static final String TAG_EVENING_PHONE = "mailicep.license.user.eveningPhone";
	public static final String TAG_STREET_ADDRESS = "mailicep.license.user.streetAddress";
	public static final String TAG_CITY = "mailicep.license.user.city";
	public static final String TAG_STATE = "mailicep.license.user.state";
	public static final String TAG_ZIPCODE = "mailicep.license.user.zipcode";
	public static final String TAG_COUNTRY = "mailicep.license.user.country";
	public static final String TAG_LANGUAGE = "mailicep.license.user.language";
	public static final String TAG_DOB = "mailicep.license.user.dob";
	public static final String TAG_OCCUPATION = "mailicep.license.user.occupation";
	public static final String TAG_INTERESTS = "mailicep.license.user.interests";
	public static final String TAG_GENDER = "mailicep.license.user.gender";
	public static final String TAG_TIMEZONE = "mailicep.license.user.timezone";
	public static final String TAG_COMMENTS = "mailicep.license.user.comments";
	/**
	 * Held by reference, so setters change the caller's object in place and store nothing
	 * themselves.
	 */
	private Properties properties;

	public User(Properties properties) {
		this.properties = properties;
	}

	public String getCompany() {
		// Returns the full stored text, not just a first token, unlike getEmail, getHost and
		// getUrl.
		return properties.getProperty(TAG_COMPANY, "");
	}

	public void setCompany(String value) {
		properties.setProperty(TAG_COMPANY, value);
	}

	public String getName() {
		return properties.getProperty(TAG_NAME, "");
	}

	public void setName(String value) {
		properties.setProperty(TAG_NAME, value);
	}

	public String getEmail() {
		// Only the first token is returned, so any later text in the stored value is dropped here
		// and in makeKey.
		return fetchProperty(TAG_EMAIL, "");
	}

	public void setEmail(String value) {
		properties.setProperty(TAG_EMAIL, value);
	}

	public String getHost() {
		return fetchProperty(TAG_HOST, "");
	}

	public void setHost(String value) {
		properties.setProperty(TAG_HOST, value);
	}

	public String getUrl() {
		return fetchProperty(TAG_URL, "");
	}

	public void setUrl(String value) {
		properties.setProperty(TAG_URL, value);
	}

	public String getDayPhone() {
		return properties.getProperty(TAG_DAYTIME_PHONE, "");
	}

	public void setDayPhone(String value) {
		properties.setProperty(TAG_DAYTIME_PHONE, value);
	}

	public String getEveningPhone() {
		return properties.getProperty(TAG_EVENING_PHONE, "");
	}

	public void setEveningPhone(String value) {
		properties.setProperty(TAG_EVENING_PHONE, value);
	}

	public String getStreetAddress() {
		return properties.getProperty(TAG_STREET_ADDRESS, "");
	}

	public void setStreetAddress(String value) {
		properties.setProperty(TAG_STREET_ADDRESS, value);
	}

	public String getCity() {
		return properties.getProperty(TAG_CITY, "");
	}

	public void setCity(String value) {
		properties.setProperty(TAG_CITY, value);
	}

	public String getState() {
		return properties.getProperty(TAG_STATE, "");
	}

	public void setState(String value) {
		properties.setProperty(TAG_STATE, value);
	}

	public String getZipcode() {
		return properties.getProperty(TAG_ZIPCODE, "");
	}

	public void setZipcode(String value) {
		properties.setProperty(TAG_ZIPCODE, value);
	}

	public String getCountry() {
		return properties.getProperty(TAG_COUNTRY, "");
	}

	public void setCountry(String value) {
		properties.setProperty(TAG_COUNTRY, value);
	}

	public String getLanguage() {
		return properties.getProperty(TAG_LANGUAGE, "");
	}

	public void setLanguage(String value) {
		properties.setProperty(TAG_LANGUAGE, value);
	}

	public String getDob() {
		return properties.getProperty(TAG_DOB, "");
	}

	public void setDob(String value) {
		properties.setProperty(TAG_DOB, value);
	}

	public String getOccupation() {
		return properties.getProperty(TAG_OCCUPATION, "");
	}

	public void setOccupation(String value) {
		properties.setProperty(TAG_OCCUPATION, value);
	}

	public String getInterests() {
		return properties.getProperty(TAG_INTERESTS, "");
	}

	public void setInterests(String value) {
		properties.setProperty(TAG_INTERESTS, value);
	}

	public String getGender() {
		return properties.getProperty(TAG_GENDER, "");
	}

	public void setGender(String value) {
		properties.setProperty(TAG_GENDER, value);
	}

	public String getTimezone() {
		return properties.getProperty(TAG_TIMEZONE, "");
	}

	public void setTimezone(String value) {
		properties.setProperty(TAG_TIMEZONE, value);
	}

	public String getComments() {
		return properties.getProperty(TAG_COMMENTS, "");
	}

	public void setComments(String value) {
		properties.setProperty(TAG_COMMENTS, value);
	}

	public String makeKey() {
		// Uses the getters, so absent fields enter as empty strings and email and host as their
		// first token only.
		return makeKey(getCompany(), getName(), getEmail(), getHost());
	}

	public static String makeKey(String company, String name, String email, String host) {
		// The fixed prefix is part of every hashed string, so changing it changes every key this
		// method produces.
		StringBuffer s = new StringBuffer("PlexMailer");
		// Each non-null field is lower-cased and trimmed, so "Acme" and " acme " give the same
		// key. Fields are appended with no separator, so moving characters across a field boundary
		// also gives the same key.
		if (company != null)
			s.append(company.toLowerCase().trim());
		if (name != null)
			s.append(name.toLowerCase().trim());
		if (email != null)
			s.append(email.toLowerCase().trim());
		if (host != null)
			s.append(host.toLowerCase().trim());
		// The key depends only on String.hashCode of the joined text, so different inputs can
		// share a key. Math.abs leaves Integer.MIN_VALUE negative, so that one hash keeps its
		// minus sign. Example: a hash of -12345 becomes the digit string 12345.
		byte[] b = String.valueOf(Math.abs(s.toString().hashCode())).getBytes();
		// The decimal digit characters, not the raw hash bytes, are Base64 encoded and returned as
		// text.
		return new String(Base64Helper.encode(b, 0, b.length));
	}

	protected String fetchProperty(String name, String defaultValue) {
		// A missing key, or one whose split result is null or empty, yields the default; otherwise
		// only the first element is returned.
		String p = properties.getProperty(name);
		if (p == null) {
			return defaultValue;
		}
		String[] ps = StringHelper.split(p);
		if (ps == null || ps.length == 0) {
			return defaultValue;
		}
		return ps[0];
	}
}
