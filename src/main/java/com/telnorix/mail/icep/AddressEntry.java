/*
 * Models one address-book contact: a list of lower-cased addresses plus name, company, phone, note
 * and two SnailAddress postal addresses, converted to and from an XML Attribute tree, a Vcard and
 * a mail message's recipients or senders. The static methods that import other mail programs'
 * address books read lines, build entries through the twenty-argument constructor, register each
 * new entry holding several addresses as an AddressGroup with ApplicationModel's group manager,
 * and return an array. Their aliases come from makeAliasUnique, whose static map and counter
 * persist across imports. Any constructor throws IllegalArgumentException when no address token
 * contains '@', which ends the import.
 */
package com.telnorix.mail.icep;

import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.xml.XmlMetaData.Attribute;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * Equality and hashing go by the joined address list alone, so two entries with different names
 * but the same addresses in the same order are equal.
 */
public class AddressEntry implements Cloneable {
	/**
	 * Element names shared by toXml and newAddressEntry; renaming one means newAddressEntry no
	 * longer finds that element in trees written with the old name.
	 */
	public static final String TAG_ADDRESS_ENTRY = "AddressEntry";
	/**
	 * Values for sendFormat; newAddressEntry starts from FORMAT_TEXT and keeps it only when the
	 * SendFormat lookup throws.
	 */
	public static final String FORMAT_HTML = "html";
	public static final String FORMAT_TEXT = "text";
	/**
	 * Group value that isDummyGroup tests for with an exact, case-sensitive match.
	 */
	public static final String GROUP_DUMMY = "__DUMMY__";
	public static final String TYPE_GROUP = "GroupType";
	public static final String TAG_TYPE = "Type";
	public static final String TAG_NAME = "Name";
	public static final String TAG_EMAIL = "Email";
	public static final String TAG_TITLE = "Title";
	public static final String TAG_GROUP = "Group";
	public static final String TAG_ORGANIZATION = "Organization";
	public static final String TAG_DEPARTMENT = "Department";
	public static final String TAG_WORK_URL = "WorkURL";
	public static final String TAG_WORK_PHONE = "WorkPhone";
	public static final String TAG_WORK_FAX = "WorkFax";
	public static final String TAG_WORK_ADDRESS = "WorkAddress";
	public static final String TAG_SEND_FORMAT = "SendFormat";
	public static final String TAG_PRIORITY = "Priority";
	public static final String TAG_HOME_URL = "HomeURL";
	public static final String TAG_HOME_PHONE = "HomePhone";
	public static final String TAG_HOME_FAX = "HomeFax";
	public static final String TAG_HOME_ADDRESS = "HomeAddress";
	public static final String TAG_PAGER = "Pager";
	public static final String TAG_MOBILE = "Mobile";
	public static final String TAG_NOTE = "Note";

	// -- address entry details --
	private String type; // e.g. "rfc822"
	/**
	 * Stored trimmed and never null after construction; getName returns the joined addresses
	 * instead when it is empty.
	 */
	private String name;
	/**
	 * Each element is trimmed, lower-cased and contains '@'; addEmails appends without looking for
	 * an existing copy, so the same address can be stored twice.
	 */
	private ArrayList emails; // list of lower-case addresses
	private String group;
	private String title;
	private String organization;
	private String department;
	private String workURL;
	private String workPhone;
	private String workFax;
	/**
	 * The constructor replaces null with a blank SnailAddress tagged WorkAddress; setWorkAddress
	 * stores its argument as given.
	 */
	private SnailAddress workAddress;
	private String homeURL;
	private String homePhone;
	private String homeFax;
	private SnailAddress homeAddress;
	private String pager;
	private String mobile;
	private String note;
	private String sendFormat; // text or html
	/**
	 * Kept within 1 to 10 by the constructor and setPriority; any other value, such as 0 from a
	 * missing XML element or the -1 the import methods pass, is stored as 1.
	 */
	private int priority;
	// not written to XML
	private String xalias;

	// -- for making alias unique
	private static int ADDNUM = 0;
	/**
	 * Keys are the aliases already issued, values are always Boolean.TRUE; created on the first
	 * makeAliasUnique call, which also sets ADDNUM to 0 at that moment, and nothing in this class
	 * clears it.
	 */
	private static HashMap USEDALIAS = null;
	/**
	 * Format codes accepted by parseGenr; any other code makes it throw IllegalArgumentException.
	 */
	public final static int FORMAT_CSV = 101;
	public final static int FORMAT_TSV = 102;
	public final static int FORMAT_SPRY = 103;
	public final static int FORMAT_COMPUSERVE = 104;
	public final static char SPRYCOMMA = 0x00; // placeholder for commas in SPRY files

	/**
	 * The tag is the XML element name and is fixed at construction; the five parts are never null,
	 * since the constructor and every setter replace null with an empty string, but only the
	 * setters trim.
	 */
	public static class SnailAddress implements Cloneable {
		public static final String TAG_STREET = "Street";
		public static final String TAG_CITY = "City";
		public static final String TAG_ZIP = "ZIP";
		public static final String TAG_STATE = "State";
		public static final String TAG_COUNTRY = "Country";

		private String tag; // store the WorkAddress and HomeAddress tags
		private String street;
		private String city;
		private String zip;
		private String state;
		private String country;

		/**
		 * A null tag throws IllegalArgumentException because toXml uses it as the element name;
		 * part values are stored as given apart from null.
		 */
		public SnailAddress(String tag, String street, String city, String zip,
				String state, String country) {
			if (tag == null)
				throw new IllegalArgumentException("No snail address tag");
			this.tag = tag;
			this.street = street != null ? street : "";
			this.city = city != null ? city : "";
			this.zip = zip != null ? zip : "";
			this.state = state != null ? state : "";
			this.country = country != null ? country : "";
		}

		/**
		 * Always writes all five child elements, empty ones included, so newSnailAddress finds
		 * each one when it reads the tree back.
		 */
		public Attribute toXml() {
			Attribute attr = new Attribute(tag, "");
			attr.addAttribute(new Attribute(TAG_STREET, street));
			attr.addAttribute(new Attribute(TAG_CITY, city));
			attr.addAttribute(new Attribute(TAG_ZIP, zip));
			attr.addAttribute(new Attribute(TAG_STATE, state));
			attr.addAttribute(new Attribute(TAG_COUNTRY, country));
			return attr;
		}

		/**
		 * Each part is read in its own try block and a failed lookup leaves it null, which the
		 * constructor turns into "", so an element with only a City child gives an address with
		 * four empty parts; only null arguments throw.
		 */
		public static SnailAddress newSnailAddress(String tag,
				Attribute attribute) {
			if (tag == null)
				throw new IllegalArgumentException("null tag");
			if (attribute == null)
				throw new IllegalArgumentException("null attribute");
			try {
				String street = null;
				String city = null;
				String zip = null;
				String state = null;
				String country = null;

				try {
					street = attribute.getString(TAG_STREET);
				} catch (Throwable t) {
				}
				try {
					city = attribute.getString(TAG_CITY);
				} catch (Throwable t) {
				}
				try {
					zip = attribute.getString(TAG_ZIP);
				} catch (Throwable t) {
				}
				try {
					state = attribute.getString(TAG_STATE);
				} catch (Throwable t) {
				}
				try {
					country = attribute.getString(TAG_COUNTRY);
				} catch (Throwable t) {
				}
				return new SnailAddress(tag, street, city, zip, state, country);
			} catch (RuntimeException ex) {
				// Runtime exceptions pass through unchanged; any other Throwable is wrapped in
				// IllegalArgumentException, so callers see one unchecked type.
				throw ex;
			} catch (Throwable t) {
				throw new IllegalArgumentException(t.toString());
			}
		}

		public String toString() {
			return toXml().toString(2);
		}

		/**
		 * Joins the non-empty parts in street, city, state, zip, country order, each but the
		 * country followed by ';'. Street "1 Main", state "IL", zip "62701" and the rest empty
		 * give "1 Main;IL;62701;"; an empty part leaves no slot behind.
		 */
		public String toSimpleString() {
			StringBuffer buf = new StringBuffer();
			if (street.length() > 0) {
				buf.append(street + ";");
			}
			if (city.length() > 0) {
				buf.append(city + ";");
			}
			if (state.length() > 0) {
				buf.append(state + ";");
			}
			if (zip.length() > 0) {
				buf.append(zip + ";");
			}
			if (country.length() > 0) {
				buf.append(country);
			}

			return (buf.toString());
		}

		/**
		 * super.clone copies the field references; the new String calls then give the copy its own
		 * string objects, with null read as "".
		 */
		public Object clone() {
			try {
				SnailAddress e = (SnailAddress) super.clone();
				e.tag = (tag == null ? "" : new String(tag));
				e.street = (street == null ? "" : new String(street));
				e.city = (city == null ? "" : new String(city));
				e.zip = (zip == null ? "" : new String(zip));
				e.state = (state == null ? "" : new String(state));
				e.country = (country == null ? "" : new String(country));
				return e;
			} catch (CloneNotSupportedException cnsex) {
				throw new RuntimeException(
						"Unexpected CloneNotSupportedException: " + cnsex);
			}
		}

		public String getStreet() {
			return street;
		}

		/**
		 * Setters trim and map null to "", keeping the never-null rule that the length checks in
		 * toSimpleString rely on.
		 */
		public void setStreet(String street) {
			this.street = street == null ? "" : street.trim();
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city == null ? "" : city.trim();
		}

		public String getZip() {
			return zip;
		}

		public void setZip(String zip) {
			this.zip = zip == null ? "" : zip.trim();
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state == null ? "" : state.trim();
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country == null ? "" : country.trim();
		}
	}

	/**
	 * Convenience constructors delegate to the full one with empty strings and fresh blank work
	 * and home addresses; the email text may hold several addresses, since addEmails splits it on
	 * commas, semicolons, colons, spaces, tabs and newlines.
	 */
	public AddressEntry(String email) {
		this("", "", email, "", "", "", "", "", "", "", new SnailAddress(
				TAG_WORK_ADDRESS, "", "", "", "", ""), "", "", "",
				new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", ""), "",
				"", "", "", 0);
	}

	/**
	 * Name first, then email; the type falls back to "rfc822".
	 */
	public AddressEntry(final String name, final String email) {
		this("", name, email, "", "", "", "", "", "", "", new SnailAddress(
				TAG_WORK_ADDRESS, "", "", "", "", ""), "", "", "",
				new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", ""), "",
				"", "", "", 0);
	}

	public AddressEntry(final String type, final String name, final String email) {
		this(type, name, email, "", "", "", "", "", "", "", new SnailAddress(
				TAG_WORK_ADDRESS, "", "", "", "", ""), "", "", "",
				new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", ""), "",
				"", "", "", 0);
	}

	public AddressEntry(final String type, final String name,
			final String email, final String group) {
		this(type, name, email, group, "", "", "", "", "", "", new SnailAddress(
				TAG_WORK_ADDRESS, "", "", "", "", ""), "", "", "",
				new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", ""), "",
				"", "", "", 0);
	}

	/**
	 * Wraps the single email string in a one-element array; splitting it into several addresses
	 * still happens later in addEmails.
	 */
	public AddressEntry(final String type, final String name,
			final String email, final String group, final String title,
			final String organization, final String department,
			final String workURL, final String workPhone,
			final String workFax, final SnailAddress workAddress,
			final String homeURL, final String homePhone,
			final String homeFax, final SnailAddress homeAddress,
			final String pager, final String mobile, final String note,
			final String sendFormat, final int priority) {
		this(type, name, new String[] { email }, group, title, organization,
				department, workURL, workPhone, workFax, workAddress, homeURL,
				homePhone, homeFax, homeAddress, pager, mobile, note,
				sendFormat, priority);
	}

	public AddressEntry(String type, final String name,
			final String[] emails, final String group, final String title,
			final String organization, final String department,
			final String workURL, final String workPhone,
			final String workFax, final SnailAddress workAddress,
			final String homeURL, final String homePhone,
			final String homeFax, final SnailAddress homeAddress,
			final String pager, final String mobile, final String note,
			final String sendFormat, final int priority) {
		// A null or blank type becomes "rfc822"; a non-blank type is kept without trimming.
		this.type = (type == null || type.trim().length() == 0) ? "rfc822"
				: type;
		this.name = name == null ? "" : name.trim();

		// Runs before the other fields are set, so input that yields no address containing '@'
		// throws IllegalArgumentException out of the constructor.
		setEmails(emails);

		this.group = group == null ? "" : group.trim();
		this.title = title == null ? "" : title.trim();
		this.organization = organization == null ? "" : organization.trim();
		this.department = department == null ? "" : department.trim();
		this.workURL = workURL == null ? "" : workURL.trim();
		this.workPhone = workPhone == null ? "" : workPhone.trim();
		this.workFax = workFax == null ? "" : workFax.trim();
		// Null postal addresses are replaced with blank ones carrying the matching tag, because
		// toXml, toVcard and clone call methods on both.
		this.workAddress = workAddress != null ? workAddress : new SnailAddress(
				TAG_WORK_ADDRESS, "", "", "", "", "");
		this.homeURL = homeURL == null ? "" : homeURL.trim();
		this.homePhone = homePhone == null ? "" : homePhone.trim();
		this.homeFax = homeFax == null ? "" : homeFax.trim();
		this.homeAddress = homeAddress != null ? homeAddress
				: new SnailAddress(TAG_HOME_ADDRESS, "", "", "", "", "");
		this.pager = pager == null ? "" : pager.trim();
		this.mobile = mobile == null ? "" : mobile.trim();
		this.note = note == null ? "" : note.trim();
		this.sendFormat = sendFormat == null ? "" : sendFormat.trim();
		this.priority = priority;
		// Out-of-range priorities collapse to 1 rather than to the nearest bound: 11 becomes 1,
		// not 10.
		if (priority < 1 || priority > 10) {
			this.priority = 1;
		}
	}

	/**
	 * Compares the comma-joined address lists ignoring case; since addresses are stored
	 * lower-case, order still matters: ["a@x","b@y"] and ["b@y","a@x"] are not equal.
	 */
	public boolean equals(Object object) {
		AddressEntry other = (AddressEntry) object;
		return getEmail().equalsIgnoreCase(other.getEmail());
	}

	/**
	 * Lower-cases the same joined string that equals compares, so entries equal ignoring case hash
	 * alike.
	 */
	public int hashCode() {
		return getEmail().toLowerCase().hashCode();
	}

	/**
	 * One Email child is written per stored address, in list order, which newAddressEntry reads
	 * back with getStrings; the priority is written as its decimal text.
	 */
	public Attribute toXml() {
		Attribute attr = new Attribute(TAG_ADDRESS_ENTRY, "");
		attr.addAttribute(new Attribute(TAG_TYPE, type));
		attr.addAttribute(new Attribute(TAG_NAME, name));
		for (int i = 0; i < emails.size(); i++) {
			attr.addAttribute(new Attribute(TAG_EMAIL, (String) emails.get(i)));
		}
		if (group != null) {
			attr.addAttribute(new Attribute(TAG_GROUP, group));
		}
		if (title != null) {
			attr.addAttribute(new Attribute(TAG_TITLE, title));
		}
		attr.addAttribute(new Attribute(TAG_ORGANIZATION, organization));
		attr.addAttribute(new Attribute(TAG_DEPARTMENT, department));
		attr.addAttribute(new Attribute(TAG_WORK_URL, workURL));
		attr.addAttribute(new Attribute(TAG_WORK_PHONE, workPhone));
		attr.addAttribute(new Attribute(TAG_WORK_FAX, workFax));
		attr.addAttribute(workAddress.toXml());
		attr.addAttribute(new Attribute(TAG_HOME_URL, homeURL));
		attr.addAttribute(new Attribute(TAG_HOME_PHONE, homePhone));
		attr.addAttribute(new Attribute(TAG_HOME_FAX, homeFax));
		attr.addAttribute(homeAddress.toXml());
		attr.addAttribute(new Attribute(TAG_PAGER, pager));
		attr.addAttribute(new Attribute(TAG_MOBILE, mobile));
		attr.addAttribute(new Attribute(TAG_NOTE, note));
		attr.addAttribute(new Attribute(TAG_SEND_FORMAT, sendFormat));
		attr.addAttribute(new Attribute(TAG_PRIORITY, String.valueOf(priority)));
		return attr;
	}

	/**
	 * Every field is looked up in its own try block and a missing or unreadable element leaves the
	 * local at its start value, which the constructor then normalizes: null strings become "", and
	 * a missing Priority stays 0 and is stored as 1. Only the email list is required: without any
	 * Email child the constructor throws IllegalArgumentException, which the RuntimeException
	 * handler rethrows unchanged.
	 */
	public static AddressEntry newAddressEntry(Attribute attribute) {
		if (attribute == null)
			throw new IllegalArgumentException("null attribute");
		try {
			String type = null;
			String name = null;
			String emails[] = null;
			String group = null;
			String title = null;
			String organization = null;
			String department = null;
			String workURL = null;
			String workPhone = null;
			String workFax = null;
			SnailAddress workAddress = null;
			String homeURL = null;
			String homePhone = null;
			String homeFax = null;
			SnailAddress homeAddress = null;
			String pager = null;
			String mobile = null;
			String note = null;
			// Stays "text" only when the SendFormat lookup throws; a lookup that returns a value
			// replaces it.
			String sendFormat = FORMAT_TEXT;
			int priority = 0;

			try {
				type = attribute.getString(TAG_TYPE);
			} catch (Throwable t) {
			}
			try {
				name = attribute.getString(TAG_NAME);
			} catch (Throwable t) {
			}
			try {
				emails = attribute.getStrings(TAG_EMAIL);
			} catch (Throwable t) {
			}
			try {
				group = attribute.getString(TAG_GROUP);
			} catch (Throwable t) {
			}
			try {
				title = attribute.getString(TAG_TITLE);
			} catch (Throwable t) {
			}
			try {
				organization = attribute.getString(TAG_ORGANIZATION);
			} catch (Throwable t) {
			}
			try {
				department = attribute.getString(TAG_DEPARTMENT);
			} catch (Throwable t) {
			}
			try {
				workURL = attribute.getString(TAG_WORK_URL);
			} catch (Throwable t) {
			}
			try {
				workPhone = attribute.getString(TAG_WORK_PHONE);
			} catch (Throwable t) {
			}
			try {
				workFax = attribute.getString(TAG_WORK_FAX);
			} catch (Throwable t) {
			}
			// The nested address element goes through SnailAddress.newSnailAddress; if it is
			// absent the call throws, the local stays null and the constructor supplies a blank
			// address.
			try {
				workAddress = SnailAddress.newSnailAddress(TAG_WORK_ADDRESS,
						attribute.getAttribute(TAG_WORK_ADDRESS));
			} catch (Throwable t) {
			}
			try {
				homeURL = attribute.getString(TAG_HOME_URL);
			} catch (Throwable t) {
			}
			try {
				homePhone = attribute.getString(TAG_HOME_PHONE);
			} catch (Throwable t) {
			}
			try {
				homeFax = attribute.getString(TAG_HOME_FAX);
			} catch (Throwable t) {
			}
			try {
				homeAddress = SnailAddress.newSnailAddress(TAG_HOME_ADDRESS,
						attribute.getAttribute(TAG_HOME_ADDRESS));
			} catch (Throwable t) {
			}
			try {
				pager = attribute.getString(TAG_PAGER);
			} catch (Throwable t) {
			}
			try {
				mobile = attribute.getString(TAG_MOBILE);
			} catch (Throwable t) {
			}
			try {
				note = attribute.getString(TAG_NOTE);
			} catch (Throwable t) {
			}
			try {
				sendFormat = attribute.getString(TAG_SEND_FORMAT);
			} catch (Throwable t) {
			}
			try {
				priority = attribute.getInteger(TAG_PRIORITY);
			} catch (Throwable t) {
			}
			return new AddressEntry(type, name, emails, group, title,
					organization, department, workURL, workPhone, workFax,
					workAddress, homeURL, homePhone, homeFax, homeAddress,
					pager, mobile, note, sendFormat, priority);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new IllegalArgumentException(t.toString());
		}
	}

	/**
	 * Builds one entry per recipient at the same index. InternetAddress values keep their type,
	 * personal name and address; other Address kinds get an empty name and the address
	 * SmtpUtil.getEmail pulls from their text. A recipient whose address has no '@' makes the
	 * constructor throw.
	 */
	public static AddressEntry[] parseTo(Message message)
			throws MessagingException {
		Address addresses[] = MessageUtils.getAllRecipients(message);
		AddressEntry entries[] = new AddressEntry[addresses.length];

		for (int i = 0; i < addresses.length; i++) {
			if (addresses[i] instanceof InternetAddress) {
				InternetAddress ia = (InternetAddress) addresses[i];
				entries[i] = new AddressEntry(ia.getType(), ia.getPersonal(),
						ia.getAddress());
			} else {
				entries[i] = new AddressEntry(addresses[i].getType(), "",
						SmtpUtil.getEmail(addresses[i].toString()));
			}
		}
		return entries;
	}

	/**
	 * Senders go through toAddressEntry, which also merges details from an attached vCard.
	 */
	public static AddressEntry[] parseFrom(Message message)
			throws MessagingException, IOException {
		return toAddressEntry(MessageUtils.getAllFrom(message), message);
	}

	/**
	 * Builds entries for the given addresses, filling in details from the
	 * message's vCard when its email matches.
	 */
	public static AddressEntry[] toAddressEntry(Address addresses[],
			Message message) throws MessagingException, IOException {
		// A null list is treated as empty, giving an empty result array.
		if (addresses == null) {
			addresses = new Address[0];
		}
		String vcard;
		// A MessagingException while looking for the vCard is treated as no vCard, so the
		// addresses are still returned, only without extra details.
		try {
			vcard = MessageUtils.getVcard(message);
		} catch (MessagingException me) {
			vcard = null;
		}
		Vcard v = (vcard != null) ? new Vcard(vcard) : null;
		AddressEntry entries[] = new AddressEntry[addresses.length];

		for (int i = 0; addresses != null && i < addresses.length; i++) {
			if (addresses[i] instanceof InternetAddress) {
				InternetAddress ia = (InternetAddress) addresses[i];
				entries[i] = new AddressEntry(ia.getType(), ia.getPersonal(),
						ia.getAddress());
			} else {
				entries[i] = new AddressEntry(addresses[i].getType(), "",
						SmtpUtil.getEmail(addresses[i]));
			}
			// getEmail joins all stored addresses with commas, so only an entry holding just the
			// vCard's address matches, ignoring case; every other entry keeps only its type, name
			// and address.
			if (v != null) {
				String vemail = v.getEmail();
				if (vemail != null) {
					vemail = SmtpUtil.getEmail(vemail);
					if (entries[i].getEmail().equalsIgnoreCase(vemail)) {
						entries[i].setTitle(v.getTitle());

						// The ORG value is read as "organization;department": "Acme;Sales" sets
						// organization Acme and department Sales, while "Acme" alone leaves the
						// department empty.
						String orgs = v.getOrg();
						if (orgs != null && orgs.length() > 0) {
							String tokens[] = StringHelper.split(orgs, ";");
							entries[i].setOrganization(tokens[0]);
							if (tokens.length > 1) {
								entries[i].setDepartment(tokens[1]);
							}

						}
						entries[i].setWorkURL(v.getWorkURL());
						entries[i].setWorkPhone(v.getWorkPhone());
						entries[i].setWorkFax(v.getWorkFax());

						orgs = v.getWorkAddress();
						// When the work address text is empty, the entry keeps the blank work
						// address its constructor set.
						if (orgs.length() > 0) {

							String tag = TAG_WORK_ADDRESS;
							String street = "";
							String city = "";
							String zip = "";
							String state = "";
							String country = "";
							// The address parts are read in the order
							// street;city;state;zip;country, as toSimpleString writes them. With
							// "1 Main;Springfield;IL", the zip and country stay "".
							String tokens[] = StringHelper.split(orgs, ";");
							street = tokens[0].trim();
							if (tokens.length > 1) {
								city = tokens[1].trim();
							}
							if (tokens.length > 2) {
								state = tokens[2].trim();
							}
							if (tokens.length > 3) {
								zip = tokens[3].trim();
							}
							if (tokens.length > 4) {
								country = tokens[4].trim();
							}

							entries[i].setWorkAddress(new SnailAddress(tag,
									street, city, zip, state, country));

						}

						// Each home value falls back to the vCard's untyped value when the
						// home-specific one is empty, so a card with only a plain phone still
						// fills the home phone.
						orgs = v.getHomeURL();
						if (orgs.length() == 0) {
							orgs = v.getURL();
						}
						entries[i].setHomeURL(orgs);

						orgs = v.getHomePhone();
						if (orgs.length() == 0) {
							orgs = v.getPhone();
						}
						entries[i].setHomePhone(orgs);

						orgs = v.getHomeFax();
						if (orgs.length() == 0) {
							orgs = v.getFax();
						}
						entries[i].setHomeFax(orgs);

						// Same fallback as above, then the same street;city;state;zip;country
						// token order as the work address.
						orgs = v.getHomeAddress();
						if (orgs.length() == 0) {
							orgs = v.getAddress();
						}
						if (orgs.length() > 0) {

							String tag = TAG_HOME_ADDRESS;
							String street = "";
							String city = "";
							String zip = "";
							String state = "";
							String country = "";
							String tokens[] = StringHelper.split(orgs, ";");
							street = tokens[0].trim();
							if (tokens.length > 1) {
								city = tokens[1].trim();
							}
							if (tokens.length > 2) {
								state = tokens[2].trim();
							}
							if (tokens.length > 3) {
								zip = tokens[3].trim();
							}
							if (tokens.length > 4) {
								country = tokens[4].trim();
							}

							entries[i].setHomeAddress(new SnailAddress(tag,
									street, city, zip, state, country));

						}
						entries[i].setPager(v.getPager());
						entries[i].setMobile(v.getMobile());
						entries[i].setNote(v.getNote());
					}
				}
			}
		}
		return entries;
	}

	/**
	 * Builds a file name from getEmail: letters and digits are kept, and every other character
	 * becomes a number, its Character.getNumericValue when that is not negative, else its char
	 * code. '.', '@' and ',' have no numeric value, so their codes are used: "a.b@c" becomes
	 * "a46b64c.xml".
	 */
	public String makeFileName() {
		StringBuffer b = new StringBuffer(128);
		String email = getEmail();
		for (int i = 0; i < email.length(); i++) {
			if (Character.isLetterOrDigit(email.charAt(i))) {
				b.append(email.charAt(i));
			} else {
				int num = Character.getNumericValue(email.charAt(i));
				if (num < 0) {
					// we couldn't get numeric value from email, so get
					// hashcode
					num = new Character(email.charAt(i)).hashCode();
				}
				if (num < 0) {
					throw new IllegalArgumentException(
							"Unable to find unicode/hashcode for "
									+ email.charAt(i));
				}
				b.append(String.valueOf(num));
			}
		}
		b.append(".xml");

		return b.toString();
	}

	/**
	 * toString
	 */
	public String toString() {
		return toXml().toString(2);
	}

	/**
	 * The name is split with StringHelper.split: with three or more tokens N is "third;first
	 * second" and later tokens are dropped, with two it is "second;first" ("Ann Lee" gives
	 * "Lee;Ann"), with one it is that token; FN gets the full name whenever there is at least one
	 * token.
	 */
	public Vcard toVcard() {
		Vcard v = new Vcard();
		String names[] = StringHelper.split(name);
		if (names.length >= 3) {
			v.setAttribute("N", names[2] + ";" + names[0] + " " + names[1]);
		} else if (names.length == 2) {
			v.setAttribute("N", names[1] + ";" + names[0]);
		} else if (names.length == 1) {
			v.setAttribute("N", names[0]);
		}
		if (names.length >= 1) {
			v.setAttribute("FN", name);
		}
		v.setAttribute("TITLE", title);
		v.setAttribute("ORG", organization);
		// Writing "organization;department" lets toAddressEntry split the ORG value back into both
		// fields.
		if (department.length() > 0) {
			v.setAttribute("ORG", organization + ";" + department);
		} else {
			v.setAttribute("ORG", organization);
		}
		// EMAIL gets the comma-joined list, so an entry with several addresses writes them all
		// into one value.
		v.setAttribute("EMAIL;INTERNET", getEmail());

		v.setAttribute("URL;WORK", workURL);
		v.setAttribute("TEL;WORK;VOICE", workPhone);
		v.setAttribute("TEL;WORK;FAX", workFax);
		// Postal addresses are flattened with toSimpleString, the semicolon form toAddressEntry
		// parses.
		v.setAttribute("ADR;WORK", workAddress.toSimpleString());

		v.setAttribute("URL;HOME", homeURL);
		v.setAttribute("TEL;HOME;VOICE", homePhone);
		v.setAttribute("TEL;HOME;FAX", homeFax);
		v.setAttribute("TEL;HOME;FAX", homeFax);
		v.setAttribute("ADR;HOME", homeAddress.toSimpleString());

		v.setAttribute("TEL;CELL;VOICE", mobile);
		v.setAttribute("TEL;PAGER;VOICE", pager);

		v.setAttribute("NOTE", note);
		return v;
	}

	/**
	 * returns type
	 */
	public String getType() {
		return type;
	}

	/**
	 * sets type
	 */
	public void setType(final String type) {
		// Stores the trimmed value with null as ""; the constructor's "rfc822" fallback is not
		// applied here.
		this.type = type == null ? "" : type.trim();
	}

	/**
	 * returns name, or the email if no name is set
	 */
	public String getName() {
		if (name == null || name.length() == 0) {
			return getEmail();
		}

		return name;
	}

	/**
	 * sets name
	 */
	public void setName(final String name) {
		this.name = name == null ? "" : name.trim();
	}

	/**
	 * returns the emails as a comma delimited string
	 */
	public String getEmail() {
		String[] as = getEmails();
		if (as == null || as.length == 0) {
			return "";
		}

		return StringHelper.join(as, ",");
	}

	/**
	 * @return the number of emails in this object.
	 */
	public int getEmailsCount() {
		return emails.size();
	}

	/**
	 * @return the emails in an array of strings.
	 */
	public String[] getEmails() {
		// Copies into a new array, so changes the caller makes to it do not reach the entry.
		final String[] emailArray = new String[emails.size()];

		for (int i = 0; i < emails.size(); i++) {
			emailArray[i] = (String) emails.get(i);
		}
		return emailArray;
	}

	/**
	 * @return all of the emails as a comma delimited string.
	 */
	public String getAllEmailsAsString() {
		final String[] emails = getEmails();
		return StringHelper.join(emails, ",");
	}

	/**
	 * sets email
	 */
	public void setEmail(final String email) {
		final String[] emails = StringHelper.split(email, ",;: \t\n");
		setEmails(emails);
	}

	/**
	 * Sets the email addresses.
	 * 
	 * @param emails
	 *            the emails.
	 */
	public void setEmails(final String[] emails) {
		// The old list is cleared before the new tokens are checked, so if addEmails then throws
		// because no token has '@', the entry is left with no addresses.
		if (emails == null || emails.length == 0) {
			throw new IllegalArgumentException("email is not specified");
		} else {
			if (this.emails == null) {
				this.emails = new ArrayList();
			} else {
				this.emails.clear();
			}
			addEmails(emails);
		}
	}

	/**
	 * Adds the specified email to this object.
	 * 
	 * @param email
	 *            the email to add.
	 */
	public void addEmail(final String email) {
		final String[] emails = StringHelper.split(email, ",;: \t\n");
		addEmails(emails);
	}

	/**
	 * Adds the specified emails to this object.
	 * 
	 * @param emails
	 *            the emails to add.
	 */
	public void addEmails(final String[] emails) {
		if (emails == null || emails.length == 0) {
			throw new IllegalArgumentException("email is not specified");
		} else {
			if (this.emails == null) {
				this.emails = new ArrayList();
			}
			for (int i = 0; i < emails.length; i++) {
				if (emails[i] == null) {
					continue;
				}
				String[] tokens = StringHelper.split(emails[i], ",;: \t\n");
				for (int ii = 0; ii < tokens.length; ii++) {
					String email = tokens[ii];
					if (email == null) {
						continue;
					}
					email = email.trim().toLowerCase();
					if (email.length() <= 0) {
						continue;
					} else if (email.indexOf('@') == -1) {
						continue;
					}

					this.emails.add(email);
				}
			}
			// The check is on the whole list, so adding only invalid tokens to an entry that
			// already has addresses is ignored without an exception.
			if (this.emails.size() == 0) {
				throw new IllegalArgumentException(
						"email is not specified : "
								+ StringHelper.join(emails, ","));
			}
		}
	}

	/**
	 * Removes the specified email from this object.
	 * 
	 * @param email
	 *            the email to remove.
	 */
	public void removeEmail(final String email) {
		final String[] emails = StringHelper.split(email, ",;: \t\n");
		removeEmails(emails);
	}

	/**
	 * Removes the specified emails from this object.
	 * 
	 * @param emails
	 *            the emails to remove.
	 */
	public void removeEmails(final String[] emails) {
		// Tokens are normalized as in addEmails, and for each one only the first matching stored
		// address is removed; unknown tokens are ignored, and the list may end up empty without an
		// exception.
		if (emails == null || emails.length == 0) {
			throw new IllegalArgumentException("email is not specified");
		} else {
			if (this.emails == null) {
				return;
			}
			for (int i = 0; i < emails.length; i++) {
				if (emails[i] == null) {
					continue;
				}
				String[] tokens = StringHelper.split(emails[i], ",;: \t\n");
				for (int ii = 0; ii < tokens.length; ii++) {
					String email = tokens[ii];
					if (email == null) {
						continue;
					}
					email = email.trim().toLowerCase();
					if (email.length() <= 0) {
						continue;
					}

					int index = this.emails.indexOf(email);
					if (index != -1) {
						this.emails.remove(index);
					}
				}
			}
		}
	}

	/**
	 * returns true if this entry is dummy group
	 */
	public boolean isDummyGroup() {
		return GROUP_DUMMY.equals(group);
	}

	/**
	 * returns group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * sets group
	 */
	public void setGroup(final String group) {
		this.group = group == null ? "" : group.trim();
	}

	/**
	 * returns title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * sets title
	 */
	public void setTitle(final String title) {
		this.title = title == null ? "" : title.trim();
	}

	/**
	 * returns organization
	 */
	public String getOrganization() {
		return organization;
	}

	/**
	 * sets organization
	 */
	public void setOrganization(final String organization) {
		this.organization = organization == null ? "" : organization.trim();
	}

	/**
	 * returns department
	 */
	public String getDepartment() {
		return department;
	}

	/**
	 * sets department
	 */
	public void setDepartment(final String department) {
		this.department = department == null ? "" : department.trim();
	}

	/**
	 * returns workURL
	 */
	public String getWorkURL() {
		return workURL;
	}

	/**
	 * sets workURL
	 */
	public void setWorkURL(final String workURL) {
		this.workURL = workURL == null ? "" : workURL.trim();
	}

	/**
	 * returns homePhone
	 */
	public String getHomePhone() {
		return homePhone;
	}

	/**
	 * sets homePhone
	 */
	public void setHomePhone(final String homePhone) {
		this.homePhone = homePhone == null ? "" : homePhone.trim();
	}

	/**
	 * returns homeFax
	 */
	public String getHomeFax() {
		return homeFax;
	}

	/**
	 * sets homeFax
	 */
	public void setHomeFax(final String homeFax) {
		this.homeFax = homeFax == null ? "" : homeFax.trim();
	}

	/**
	 * returns homeAddress
	 */
	public SnailAddress getHomeAddress() {
		return homeAddress;
	}

	/**
	 * sets homeAddress
	 */
	public void setHomeAddress(final SnailAddress homeAddress) {
		// Stored as given; the constructor's blank-address default is not applied here.
		this.homeAddress = homeAddress;
	}

	/**
	 * returns workPhone
	 */
	public String getWorkPhone() {
		return workPhone;
	}

	/**
	 * sets workPhone
	 */
	public void setWorkPhone(final String workPhone) {
		this.workPhone = workPhone == null ? "" : workPhone.trim();
	}

	/**
	 * returns workFax
	 */
	public String getWorkFax() {
		return workFax;
	}

	/**
	 * sets workFax
	 */
	public void setWorkFax(final String workFax) {
		this.workFax = workFax == null ? "" : workFax.trim();
	}

	/**
	 * returns homeURL
	 */
	public String getHomeURL() {
		return homeURL;
	}

	/**
	 * sets homeURL
	 */
	public void setHomeURL(final String homeURL) {
		this.homeURL = homeURL == null ? "" : homeURL.trim();
	}

	/**
	 * returns workAddress
	 */
	public SnailAddress getWorkAddress() {
		return workAddress;
	}

	/**
	 * sets workAddress
	 */
	public void setWorkAddress(final SnailAddress workAddress) {
		this.workAddress = workAddress;
	}

	/**
	 * returns pager
	 */
	public String getPager() {
		return pager;
	}

	/**
	 * sets pager
	 */
	public void setPager(final String pager) {
		this.pager = pager == null ? "" : pager.trim();
	}

	/**
	 * returns mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * sets mobile
	 */
	public void setMobile(final String mobile) {
		this.mobile = mobile == null ? "" : mobile.trim();
	}

	/**
	 * returns note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * sets note
	 */
	public void setNote(final String note) {
		this.note = note == null ? "" : note.trim();
	}

	/**
	 * returns sendFormat
	 */
	public String getSendFormat() {
		return sendFormat;
	}

	/**
	 * sets sendFormat
	 */
	public void setSendFormat(final String sendFormat) {
		this.sendFormat = sendFormat == null ? null : sendFormat.trim();
	}

	/**
	 * returns priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * sets priority
	 */
	public void setPriority(final int priority) {
		// 0 and 11 are both stored as 1.
		this.priority = priority;
		if (this.priority < 1 || this.priority > 10) {
			this.priority = 1;
		}
	}

	/**
	 * CloneNotSupportedException cannot occur because the class implements Cloneable; the catch
	 * only satisfies the checked signature of super.clone.
	 */
	public Object clone() {
		try {
			AddressEntry e = (AddressEntry) super.clone();
			e.type = (type == null ? "" : new String(type));
			e.name = (name == null ? "" : new String(name));
			e.emails = emails;
			e.group = (group == null ? "" : new String(group));
			e.title = (title == null ? "" : new String(title));
			e.organization = (organization == null ? "" : new String(
					organization));
			e.department = (department == null ? "" : new String(department));
			e.workURL = (workURL == null ? "" : new String(workURL));
			e.workPhone = (workPhone == null ? "" : new String(workPhone));
			e.workFax = (workFax == null ? "" : new String(workFax));
			// The postal addresses are cloned through SnailAddress.clone, so editing the copy's
			// address leaves the original's alone.
			e.workAddress = (SnailAddress) workAddress.clone();
			e.homeURL = (homeURL == null ? "" : new String(homeURL));
			e.homePhone = (homePhone == null ? "" : new String(homePhone));
			e.homeFax = (homeFax == null ? "" : new String(homeFax));
			e.homeAddress = (SnailAddress) homeAddress.clone();
			e.pager = pager == null ? "" : new String(pager);
			e.mobile = mobile == null ? "" : new String(mobile);
			e.note = note == null ? "" : new String(note);
			e.sendFormat = (sendFormat == null ? "" : new String(sendFormat));
			e.priority = priority;
			return e;
		} catch (CloneNotSupportedException cnsex) {
			throw new RuntimeException(
					"Unexpected CloneNotSupportedException: " + cnsex);
		}
	}

	/**
	 * returns alias
	 */
	public String getAlias() {
		return xalias;
	}

	/**
	 * sets alias
	 */
	public void setAlias(final String alias) {
		// parseGenr, parseLdif and the other importers set this so group member lists can later be
		// matched to the entry through getAlias or matchAlias.
		this.xalias = alias;
	}

	/**
	 * returns true if the parameter matches this entry alias
	 */
	public boolean matchAlias(String str) {
		// Case-insensitive; false when either side is null, so an entry without an alias never
		// matches.
		if (str == null || xalias == null) {
			return false;
		}
		if (xalias.equalsIgnoreCase(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * toSIF()
	 */
	public String toSIF() {
		StringBuffer sb = new StringBuffer();
		sb.append("alias ");
		if (xalias != null && xalias.length() > 0) {
			sb.append(xalias + " ");
		} else {
			if (name.indexOf('@') != -1) {
				// Trim any domain
				name = name.substring(0, name.indexOf('@'));
			}
			String names[] = StringHelper.split(name, " ,;:");
			if (names != null && names.length > 0) {
				sb.append(names[0] + " ");
			} else {
				String first = (String) emails.get(0);
				sb.append(first.substring(0, first.indexOf('@')) + " ");
			}
		}
		if (emails.size() != 1) {
			for (int i = 0; i < emails.size(); i++) {
				sb.append((String) emails.get(i));
				if (i < emails.size() - 1) {
					sb.append(',');
				}
			}
		} else {
			if (name != null && name.length() > 0) {
				// Trim any domain
				if (name.indexOf('@') != -1) {
					name = name.substring(0, name.indexOf('@'));
				}
				sb.append("\"" + name + "\"");
			} else {
				String first = (String) emails.get(0);
				sb.append("\"" + first.substring(0, first.indexOf('@')) + "\"");
			}

			String first = (String) emails.get(0);
			sb.append("<" + first + ">");
		}
		return sb.toString();
	}

	/**
	 * Opens the file and hands a reader to the BufferedReader overload; the other File overloads
	 * below do the same.
	 */
	public static AddressEntry[] parseMutt(File file) throws java.io.IOException {
		return parseMutt(new BufferedReader(new FileReader(file)));
	}

	public static AddressEntry[] parseMutt(BufferedReader reader)
			throws java.io.IOException {
		// aliasPattern takes lines ending in a parenthesized part, angPattern takes "alias key
		// name <address>" lines, and any other line falls back to its first token containing '@'.
		Pattern aliasPattern = Pattern.compile("^alias (.*) (.*) \\((.*)\\)$");
		Pattern angPattern = Pattern.compile("^alias ([^\\s]*) (.*) (<.*>)");
		ArrayList entryList = new ArrayList();

		/**
		 * Read through this file and get the address info
		 */
		String currLine = null;
		while ((currLine = reader.readLine()) != null) {
			String currName = null, currKey = null, currEmail = null;
			Matcher myMatcher;
			if ((myMatcher = aliasPattern.matcher(currLine)).find()) {
				// In Mutt, the search pattern is optional so we might have to
				// get the email on another place in the line
				String[] subTokens = StringHelper.split(currLine, " ()");

				// Add up the name including spaces
				StringBuffer nameString = new StringBuffer();
				for (int i = 3; i < subTokens.length; i++) {
					nameString.append(subTokens[i]);
					if (i < subTokens.length - 1) {
						nameString.append(' ');
					}
				}
				currName = nameString.toString();
				currKey = subTokens[2];

				if (currKey != null) {
					// The two-argument constructor is (name, email), so currName is used as the
					// name and currKey as the email text. Its tokens with '@' become the
					// addresses.
					AddressEntry tempAddress = new AddressEntry(currName,
							currKey);

					// If the email entry has multiple email addresses,
					// save it as a group
					if (tempAddress.getEmailsCount() > 1) {
						// The group takes the line's name; the entry itself is still added to the
						// result.
						AddressGroup tmpAddressGroup = new AddressGroup(
								currName, "", "", tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}
					entryList.add(tempAddress);
				}
			} else if ((myMatcher = angPattern.matcher(currLine)).find()) {
				// In Mutt, the search pattern is optional so we might have to
				// get the email on another place in the line
				String[] subTokens = StringHelper.split(currLine, " <>");

				// Add up the name including spaces
				StringBuffer nameString = new StringBuffer();
				// Name words are collected from token 2 up to the first token containing '@'; the
				// last token, not that one, is used as the email text.
				int i = 2;
				while ((i < subTokens.length)
						&& (subTokens[i].indexOf('@') == -1)) {
					nameString.append(subTokens[i]);
					if (i < subTokens.length - 1) {
						nameString.append(' ');
					}
					i++;
				}
				currName = nameString.toString();
				currKey = subTokens[subTokens.length - 1];

				if (currKey != null) {
					AddressEntry tempAddress = new AddressEntry(currName,
							currKey);

					// If the email entry has multiple email addresses,
					// save it as a group
					if (tempAddress.getEmailsCount() > 1) {
						AddressGroup tmpAddressGroup = new AddressGroup(
								currName, "", "", tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}
					entryList.add(tempAddress);
				}
			}

			// If there was no name <email> pattern in the mutt file, check for
			// just email
			else {
				// Lines matching neither pattern, comments and blank lines included, yield an
				// entry only when some token contains '@'; that entry has no name.
				String[] subTokens = StringHelper.split(currLine, " <>()");
				currEmail = null;

				for (int i = 0; i < subTokens.length; i++) {
					if (subTokens[i].indexOf('@') != -1) {
						currEmail = subTokens[i];
						break;
					}
				}

				if (currEmail != null) {
					AddressEntry tempAddress = new AddressEntry(currEmail);

					// If the email entry has multiple alias
					// addresses, save it as a group
					if (tempAddress.getEmailsCount() > 1) {
						// The group is named after the text before the token's first '@'.
						AddressGroup tmpAddressGroup = new AddressGroup(
								currEmail.substring(0, currEmail.indexOf('@')),
								"", "", tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}

					entryList.add(tempAddress);
				}
			}
		}

		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}

	public static AddressEntry[] parseMH(File file) throws java.io.IOException {
		return parseMH(new BufferedReader(new FileReader(file)));
	}

	public static AddressEntry[] parseMH(BufferedReader reader)
			throws java.io.IOException {
		Pattern aliasPattern = Pattern.compile("^(.*): (.*)");
		ArrayList entryList = new ArrayList();

		/**
		 * Read through this file and get the address info
		 */
		String currLine = null;
		while ((currLine = reader.readLine()) != null) {
			String currName = null, currKey = null, currEmail = null;
			Matcher myMatcher = aliasPattern.matcher(currLine);
			if (myMatcher.find()) {
				currName = myMatcher.group(1);
				currKey = myMatcher.group(2);

				if (currKey != null) {
					AddressEntry tempAddress = new AddressEntry(currName,
							currKey);

					// If the email entry has multiple email addresses save it as
					// a group
					if (tempAddress.getEmailsCount() > 1) {
						AddressGroup tmpAddressGroup = new AddressGroup(
								currName, "", "", tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}
					entryList.add(tempAddress);
				}
			}

			// If there was no name <email> pattern in the mh file, check for
			// just email
			else {
				String[] subTokens = StringHelper.split(currLine, " <>()");
				currEmail = null;

				for (int i = 0; i < subTokens.length; i++) {
					if (subTokens[i].indexOf('@') != -1) {
						currEmail = subTokens[i];
						break;
					}
				}

				if (currEmail != null) {
					AddressEntry tempAddress = new AddressEntry(currEmail);

					// If the email entry has multiple alias addresses save it
					// as a group
					if (tempAddress.getEmailsCount() > 1) {
						AddressGroup tmpAddressGroup = new AddressGroup(
								currEmail.substring(0, currEmail.indexOf('@')),
								"", "", tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}

					entryList.add(tempAddress);
				}
			}
		}

		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}

	public static AddressEntry[] parsePine(File file) throws java.io.IOException {
		return parsePine(new BufferedReader(new FileReader(file)));
	}

	public static AddressEntry[] parsePine(BufferedReader reader)
			throws java.io.IOException {
		Pattern aliasPattern = Pattern.compile("^(.*)\t(.*)\t(.*\\@.*)$");
		ArrayList entryList = new ArrayList();

		/**
		 * Read through this file and get the address info 1) Search pattern
		 * (divide by tabs) 2) Name (divide by tabs) 3) Email (divide by tabs)
		 */
		String currLine = null;
		while ((currLine = reader.readLine()) != null) {
			String currName = null, currKey = null, currEmail = null;
			Matcher myMatcher = aliasPattern.matcher(currLine);
			if (myMatcher.find()) {
				currName = myMatcher.group(2);
				currEmail = myMatcher.group(3);

				// If there is a valid email address, make a new object
				if (currEmail != null && currEmail.indexOf('@') != -1) {
					AddressEntry tempAddress = new AddressEntry(currName,
							currEmail);

					// If the email entry has multiple email addresses save it
					// as a group
					if (tempAddress.getEmailsCount() > 1) {
						AddressGroup tmpAddressGroup = new AddressGroup(
								currName, "", "", tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}
					entryList.add(tempAddress);
				} else {
					ApplicationModel.getInstance().debug(
							"parsePine didn't find anything in: " + currLine);
				}
			}

			// If there was no name <email> pattern in the pine file, check for
			// just email
			else {
				String[] subTokens = StringHelper.split(currLine, " <>()");
				currEmail = null;

				for (int i = 0; i < subTokens.length; i++) {
					if (subTokens[i].indexOf('@') != -1) {
						currEmail = subTokens[i];
						break;
					}
				}

				if (currEmail != null) {
					AddressEntry tempAddress = new AddressEntry(currEmail);

					// If the email entry has multiple alias addresses save it
					// as a group
					if (tempAddress.getEmailsCount() > 1) {
						AddressGroup tmpAddressGroup = new AddressGroup(
								currEmail.substring(0, currEmail.indexOf('@')),
								"", "", tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}

					entryList.add(tempAddress);
				}
			}
		}

		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}

	public static AddressEntry[] parseAbook(File file)
			throws java.io.IOException {
		return parseAbook(new BufferedReader(new FileReader(file)));
	}

	public static AddressEntry[] parseAbook(BufferedReader reader)
			throws java.io.IOException {

		// A "[n]" line opens a section; once one has been seen, each later line is split on '='
		// and its first two parts stored as key and value, and a blank line turns the collected
		// keys into an entry and clears them.
		Pattern entryPattern = Pattern.compile("^\\[\\d+\\]$");
		Pattern blankPattern = Pattern.compile("^$");
		ArrayList entryList = new ArrayList();
		int entryFound = 0;
		HashMap addressInfo = new HashMap();

		/**
		 * Read through this file and get the address info
		 */
		String currLine = null;
		while ((currLine = reader.readLine()) != null) {
			Matcher myMatcher;

			if ((myMatcher = entryPattern.matcher(currLine)).find()) {
				entryFound++;
			} else if ((myMatcher = blankPattern.matcher(currLine)).find()) {
				// url, phone and fax go to the home fields and the postal parts to the home
				// address; a record is emitted only when a blank line follows it and it has an
				// email key.
				String name = (String) addressInfo.get("name");
				String email = (String) addressInfo.get("email");
				String street = (String) addressInfo.get("address");
				String city = (String) addressInfo.get("city");
				String state = (String) addressInfo.get("state");
				String zip = (String) addressInfo.get("zip");
				String country = (String) addressInfo.get("country");
				String phone = (String) addressInfo.get("phone");
				String workPhone = (String) addressInfo.get("workphone");
				String fax = (String) addressInfo.get("fax");
				String mobile = (String) addressInfo.get("mobile");
				String url = (String) addressInfo.get("url");
				String org = null; // Organization
				String titl = null; // Title
				String hifr = null; // SendFormat
				int priority = -1; // Priority
				String notes = (String) addressInfo.get("notes");

				addressInfo.clear();
				SnailAddress homAddr = new SnailAddress(TAG_HOME_ADDRESS,
						street, city, zip, state, country);

				// If there is a valid email address, make a new object
				if (email != null) {
					AddressEntry tempAddress = new AddressEntry("",
							name, StringHelper.split(email, " ,"), null,
							titl, org, null, null, null, null, null, url,
							phone, fax, homAddr, null, mobile, notes, hifr,
							priority);

					// If the email entry has multiple email addresses save it
					// as a group
					if (tempAddress.getEmailsCount() > 1) {
						AddressGroup tmpAddressGroup = new AddressGroup(email
								.substring(0, email.indexOf('@')), "", "",
								tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}

					entryList.add(tempAddress);
				}
			}

			// If we've already found the entry number and the line of key value
			// pair, check for the info
			if (entryFound > 0) {
				// Header and blank lines also reach this split, but without '=' they give fewer
				// than two parts and are skipped.
				String[] keyValuePair = StringHelper.split(currLine, "=");

				if ((keyValuePair != null) && (keyValuePair.length > 1)) {
					addressInfo.put(keyValuePair[0], keyValuePair[1]);
				}
			}
		}

		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}

	/**
	 * cleanAlias
	 */
	private static String cleanAlias(String alias_in, boolean replaceSpaces) {
		// Lower-cases and keeps only letters and digits, plus '_' when replaceSpaces is set: "Bob
		// Smith-Jr" gives "bobsmithjr", and "bob_smith" with replaceSpaces gives "bob_smith".
		String p = alias_in.toLowerCase();
		StringBuffer sbuffer = new StringBuffer();
		char c;
		for (int j = 0; j < p.length(); j++) {
			c = p.charAt(j);
			if (Character.isLetterOrDigit(c)) {
				sbuffer.append(c);
			} else if (c == '_' && replaceSpaces) {
				sbuffer.append(c);
			}
		}
		return sbuffer.toString();
	}

	public static String makeAliasUnique(String alias_in) {
		return makeAliasUnique(alias_in, false);
	}

	/**
	 * makeAliasUnique
	 */
	public static String makeAliasUnique(String alias_in, boolean replaceSpaces) {
		// A trailing digit gets an "a" appended so a counter suffix cannot run into it: "team2"
		// becomes "team2a". On a clash the current ADDNUM is appended and then incremented, and
		// the result is not checked again; the counter is shared by all bases, so "bob", "bob",
		// "ann", "ann" give bob, bob0, ann, ann1. Input with no letter or digit cleans to "" and
		// charAt then throws StringIndexOutOfBoundsException.
		String alias = cleanAlias(alias_in, replaceSpaces);
		if (Character.isDigit(alias.charAt(alias.length() - 1))) {
			alias += "a";
		}
		if (USEDALIAS == null) {
			USEDALIAS = new HashMap();
			ADDNUM = 0;
		}
		if (USEDALIAS.get(alias) != null) {
			alias += ADDNUM;
			ADDNUM++; // make sure we get a mostly unique alias
		}
		USEDALIAS.put(alias, Boolean.TRUE);
		return alias;
	}

	public static AddressEntry[] parseCsv(File file) throws java.io.IOException {
		return parseCsv(new BufferedReader(new FileReader(file)));
	}

	public static AddressEntry[] parseCsv(BufferedReader reader)
			throws java.io.IOException {
		// CSV and TSV differ only in the delimiter; SPRY also uses tab but gets extra line
		// rewriting in parseGenr.
		return parseGenr(reader, FORMAT_CSV, ",");
	}

	public static AddressEntry[] parseTsv(File file) throws java.io.IOException {
		return parseTsv(new BufferedReader(new FileReader(file)));
	}

	public static AddressEntry[] parseTsv(BufferedReader reader)
			throws java.io.IOException {
		return parseGenr(reader, FORMAT_TSV, "\t");
	}

	public static AddressEntry[] parseSpry(File file)
			throws java.io.IOException {
		return parseSpry(new BufferedReader(new FileReader(file)));
	}

	public static AddressEntry[] parseSpry(BufferedReader reader)
			throws java.io.IOException {
		return parseGenr(reader, FORMAT_SPRY, "\t");
	}

	public static AddressEntry[] parseGenr(File file, int format,
			String delimeter) throws java.io.IOException {
		return parseGenr(new BufferedReader(new FileReader(file)), format,
				delimeter);
	}

	/**
	 * Column 0 holds the address, 1 the name, 2 the organization, and columns from 5 on name
	 * groups the row belongs to. Each row gets a unique alias and either becomes a new entry or
	 * adds its address to an earlier entry with the same display name; group membership is
	 * collected as alias lists and applied after the last line.
	 */
	public static AddressEntry[] parseGenr(BufferedReader reader, int format,
			String delimeter) throws java.io.IOException {

		switch (format) {
		case FORMAT_CSV:
		case FORMAT_TSV:
		case FORMAT_SPRY:
		case FORMAT_COMPUSERVE:
			// A null or empty delimiter falls back to tab.
			if (delimeter == null || delimeter.length() == 0) {
				delimeter = "\t";
			}
			// crPattern removes carriage returns; quotePattern removes one leading and one
			// trailing double quote together with whitespace beside it, so ` "Bob" ` becomes
			// "Bob".
			Pattern crPattern = Pattern.compile("\r|\r");
			Pattern quotePattern = Pattern.compile("^\\s*\"|\"\\s*$");
			ArrayList entryList = new ArrayList();
			int entryFound = 0;
			HashMap newgroups = new HashMap();
			HashMap bgroups = new HashMap();

			String currLine = null;
			String currField[];
			while ((currLine = reader.readLine()) != null) {
				currLine = crPattern.matcher(currLine).replaceAll("");
				if (format == FORMAT_SPRY) {
					String comsa[] = StringHelper.fsplit(currLine, ":");
					// A SPRY line with more than two colon-separated parts is rebuilt as part 1, a
					// tab, then part 0, and later parts are dropped: "a:b:c" becomes "b<TAB>a".
					if (comsa.length > 2) {
						currLine = comsa[1] + "\t" + comsa[0];
					}
					// Now, protect any commas from Spry field separation by
					// substituting the SPRYCOMMA
					currLine = currLine.replace(',', SPRYCOMMA);
				}

				currField = StringHelper.fsplit(currLine, delimeter);
				for (int i = 0; i < currField.length; i++) {
					currField[i] = quotePattern.matcher(currField[i])
							.replaceAll("");
				}
				String currNName = null;
				String currName = null;
				String currAlias = null;
				String aliasBase = null;
				String currOrg = null;
				if (currField.length > 0) {
					currNName = currField[0];
				}
				if (currField.length > 1) {
					currName = currField[1];
				}
				if (currField.length > 2) {
					currOrg = currField[2];
				}
				if (currField.length > 3) {
					currAlias = currField[3];
				}
				if (currField.length > 4) {
					currAlias = currField[4];
				}

				/**
				 * CompuServe ids ("12345,678") become addresses at
				 * compuserve.com.
				 */
				if (format == FORMAT_COMPUSERVE) {
					if (currNName != null) {
						currNName = Pattern.compile("INTERNET:")
								.matcher(currNName).replaceAll("");
					}
					if (currNName != null && currNName.indexOf(',') != -1) {
						if (currNName.indexOf('@') == -1) {
							String a = Pattern.compile("\"")
									.matcher(currNName).replaceAll("");
							a = Pattern.compile(",").matcher(a)
									.replaceAll(".");
							currNName = a + "@compuserve.com";
							if (currName != null && currOrg != null) {
								aliasBase = currName + currOrg;
							} else if (currName != null) {
								aliasBase = currName;
							} else if (currOrg != null) {
								aliasBase = currOrg;
							} else {
								aliasBase = currNName.substring(0,
										currNName.indexOf('@'));
							}
						}
					}
				}

				// Without an alias base the local part of the address is used; a row whose first
				// column has no '@' is logged through ApplicationModel and skipped.
				if ((aliasBase == null) || aliasBase.length() == 0) {
					if ((currNName != null) && currNName.indexOf('@') != -1) {
						// We must use the current email in place of an alias if
						// no alias is present
						aliasBase = currNName.substring(0, currNName
								.indexOf('@'));
					} else {
						ApplicationModel.getInstance().debug(
								"parseGenr didn't find anything in: "
										+ currLine);
						continue;
					}
				}

				// When the alias base holds a double quote, only the text after its last quote is
				// kept, and the address column is cut the same way.
				if (aliasBase != null && aliasBase.indexOf("\"") != -1) {
					String[] temp = StringHelper.split(aliasBase, "\"");
					aliasBase = temp[temp.length - 1];
					if (currNName != null) {
						temp = StringHelper.split(currNName, "\"");
						currNName = temp[temp.length - 1];
					} // end if
				} // end if

				// When the alias base holds '>', the first piece of a split on '<', '>' and '"' is
				// kept for both the alias base and the address, and a missing name or organization
				// is replaced by the address's local part.
				if (aliasBase != null && aliasBase.indexOf(">") != -1) {
					String[] temp = StringHelper.split(aliasBase, "<>\"");
					aliasBase = temp[0];
					if (currNName != null) {
						temp = StringHelper.split(currNName, "<>\"");
						currNName = temp[0];
						if (currName == null || currOrg == null) {
							currName = currNName.substring(0, currNName
									.indexOf('@'));
						}
					} // end if
				} // end if

				// Try to make the alias unique and
				// associate the aliases to groups
				String tmpName = "";
				if (aliasBase != null) {
					currAlias = makeAliasUnique(aliasBase);
				}

				// Each group column is mapped once, through bgroups, to a unique group alias, and
				// newgroups collects a comma list of member aliases under it; rows without group
				// columns go under the NOTANOTHERLIST key and every row goes under EVERYBODY.
				if (currField.length > 5) {
					for (int i = 5; i < currField.length; i++) {
						String g = (String) bgroups.get(currField[i]);
						if (g == null) {
							g = makeAliasUnique(currField[i]);
							bgroups.put(currField[i], g);
						}
						Object o = newgroups.get(g);
						if (o == null) {
							o = currAlias;
						} else {
							o = o + "," + currAlias;
						}
						newgroups.put(g, o);
					}
				} else {
					Object o = newgroups.get("NOTANOTHERLIST");
					if (o == null) {
						o = currAlias;
					} else {
						o = o + "," + currAlias;
					}
					newgroups.put("NOTANOTHERLIST", o);
				}
				// Add this alias to the "EVERYBODY" group
				Object o = newgroups.get("EVERYBODY");
				if (o == null) {
					o = currAlias;
				} else {
					o = o + "," + currAlias;
				}
				newgroups.put("EVERYBODY", o);

				// We must use the current email if no name is present
				if (currName != null && currOrg != null) {
					// Display name preference is "name organization", then name, then
					// organization, then the local part: name Bob and organization Acme give "Bob
					// Acme".
					tmpName = currName + " " + currOrg;
				} else if (currName != null) {
					tmpName = currName;
				} else if (currOrg != null) {
					tmpName = currOrg;
				} else if (currNName != null) {
					tmpName = currNName.substring(0, currNName.indexOf('@'));
				}

				// If there is a valid email address, make a new object
				if (currNName != null) {
					AddressEntry tempAddress = null;

					// Try to match with existing entries by alias or name
					for (int i = 0; i < entryList.size(); i++) {
						AddressEntry e = (AddressEntry) entryList.get(i);
						if (e.getName().equalsIgnoreCase(currAlias)
								|| (e.getName().equalsIgnoreCase(tmpName))) {
							tempAddress = e;
							break;
						}
					}

					if (tempAddress != null) {
						// Add email address to the aliases
						tempAddress.addEmail(currNName);
					} else {
						// Else, this is a new alias and we need to create a
						// new entry and add it to the group
						tempAddress = new AddressEntry("", tmpName,
								StringHelper.split(currNName, " ,"), null,
								null, null, null, null, null, null, null, null,
								null, null, null, null, null, null, null,
								-1);
						// The alias is stored so the group lists can be matched to this entry
						// after the loop; the -1 priority passed above is stored as 1.
						tempAddress.setAlias(currAlias);

						// If the email entry has multiple email addresses save
						// it as a group
						if (tempAddress.getEmailsCount() > 1) {
							AddressGroup tmpAddressGroup = new AddressGroup(
									currNName.substring(0, currNName
											.indexOf('@')), "", "", tempAddress
											.getEmails());
							ApplicationModel.getInstance()
									.getAddressGroupManager().add(
											tmpAddressGroup);
						}
						entryList.add(tempAddress);
					}
				}
			} // end while

			AddressEntry[] entryArray = new AddressEntry[entryList.size()];
			// We are now through reading the file
			// So assign alias groups to each of the aliases contained
			// only if they have groups assigned to them
			for (int i = 0; i < entryList.size(); i++) {
				entryArray[i] = (AddressEntry) entryList.get(i);
				// An entry whose alias equals a key of newgroups gets that key's comma list passed
				// to addEmail, which keeps only tokens containing '@'.
				if (entryArray[i].getAlias() != null) {
					Object o = newgroups.get(entryArray[i].getAlias());
					if (o != null) {
						entryArray[i].addEmail((String) o);
					}
				}
			}

			return entryArray;
		default:
			throw new IllegalArgumentException("Illegal format " + format);
		}
	}

	public static AddressEntry[] parseCcmail(File file)
			throws java.io.IOException {
		return parseCcmail(new BufferedReader(new FileReader(file)));
	}

	/**
	 * Records are assembled over several lines; an entry is emitted once a name, an address and
	 * the completion flag are all set, after which the state is cleared for the next record.
	 */
	public static AddressEntry[] parseCcmail(BufferedReader reader)
			throws java.io.IOException {

		Pattern namePattern = Pattern.compile("Name: ");
		Pattern addrPattern = Pattern.compile("Addr: ");
		Pattern emailPattern = Pattern.compile(".+\\@.+\\..+");
		Pattern vqpsPattern = Pattern.compile("^Entry\\d=");
		Pattern crPattern = Pattern.compile("\r|\r");
		ArrayList entryList = new ArrayList();
		int entryFound = 0;
		HashMap addressInfo = new HashMap();
		String currName = null;
		String currAdd = null;
		String currOrg = null;
		int entryFound2 = 0;

		String currLine = null;
		while ((currLine = reader.readLine()) != null) {
			currLine = crPattern.matcher(currLine).replaceAll("");
			if (currLine.startsWith("Name")) {
				currLine = namePattern.matcher(currLine).replaceAll("");
				if (emailPattern.matcher(currLine).find()) {
					// The name is really an email address
					currName = "";
					currAdd = currLine;
				} else {
					currName = currLine;
				}
			} else if (currLine.startsWith("Addr")) {
				currLine = namePattern.matcher(currLine).replaceAll("");
				String tokens[] = StringHelper.split(currLine, " ");
				// The first space-separated token SmtpUtil.validateEmail accepts becomes the
				// address.
				for (int i = 0; i < tokens.length; i++) {
					if (SmtpUtil.validateEmail(tokens[i])) {
						currAdd = tokens[i];
						break;
					}
				}
			} else if (currLine.startsWith("Cmts")) {
				// Drops the first five characters, "Cmts:", and the constructor trims the rest, so
				// "Cmts: Sales" becomes the note "Sales"; the line also marks the record complete.
				currLine = currLine.substring(5);
				currOrg = currLine;
				entryFound2 = 1;
			}

			if (vqpsPattern.matcher(currLine).find()) {
				String tokens[] = StringHelper.split(currLine, "=");
				if (SmtpUtil.validateEmail(tokens[1])) {
					currName = "";
					currAdd = tokens[1];
					entryFound2 = 1;
				}
			}

			/**
			 * Need a special check here to make sure that if the name and add
			 * are not revealed until later they are actually written
			 * out....funky file format
			 */
			if (currName == null || currAdd == null || entryFound2 == 0) {
				// Do nothing here - still reading.
			}
			// else make a new entry
			else {
				AddressEntry tempAddress = new AddressEntry("",
						currName, StringHelper.split(currAdd, " ,"), null,
						null, null, null, null, null, null, null, null, null,
						null, null, null, null, currOrg, null, -1);

				// If the email entry has multiple email addresses save it as a
				// group
				if (tempAddress.getEmailsCount() > 1) {
					// The group is named after the text before the first '@' of the raw address
					// value.
					AddressGroup tmpAddressGroup = new AddressGroup(
							currAdd.substring(0, currAdd.indexOf('@')), "", "",
							tempAddress.getEmails());
					ApplicationModel.getInstance().getAddressGroupManager()
							.add(tmpAddressGroup);
				}
				entryList.add(tempAddress);
				currName = null;
				currAdd = null;
				currOrg = null;
				entryFound2 = 0;
			}
		}

		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}

	public static AddressEntry[] parseEudora(File file)
			throws java.io.IOException {
		return parseEudora(new BufferedReader(new FileReader(file)));
	}

	/**
	 * Rewrites each line into an alias form and reads it with StringHelper.quotewords: word 0 says
	 * what the line is, word 1 is the alias, and the words from 2 on hold name and address. An
	 * entry is emitted once both a display name and an address are known; a note line is kept and
	 * attached to the next entry built.
	 */
	public static AddressEntry[] parseEudora(BufferedReader reader)
			throws java.io.IOException {
		Pattern quotePattern = Pattern.compile("'");
		Pattern multquotePattern = Pattern.compile("\\s+<");
		Pattern aliasPattern = Pattern.compile("alias\\s+(.+)<(.+)>");
		Pattern renamePattern = Pattern.compile("^\\s+|\\s+$");
		Pattern badaliasPattern = Pattern.compile("alias \"/ and !/<|,");
		Pattern spacePattern = Pattern.compile(" ");

		boolean entryFound = false;
		HashMap addressInfo = new HashMap();
		String currLine = null;
		String currFName = null;
		String currEmail = null;
		String currAlias = null;
		String currNote = null;
		ArrayList entryList = new ArrayList();
		while ((currLine = reader.readLine()) != null) {
			currLine = multquotePattern.matcher(
					quotePattern.matcher(currLine).replaceAll("")).replaceAll(
					"<");
			// Lines with more than three words, a '<', no double quote and not starting with
			// "note" are rewritten: with more than two words before '<', word 1 becomes the alias
			// and all the words the quoted name; otherwise the words are kept and a quote is
			// placed before the '<'.
			if (StringHelper.split(currLine, " ").length > 3
					&& currLine.indexOf('<') != -1
					&& currLine.indexOf('"') == -1
					&& !currLine.startsWith("note")) {
				Matcher aliasMatcher = aliasPattern.matcher(currLine);
				if (aliasMatcher.find()) {
					String AfterC = aliasMatcher.group(1);
					String BeforeC = aliasMatcher.group(2);
					String currLine2 = renamePattern.matcher(AfterC)
							.replaceAll("");
					String currName2[] = StringHelper.split(currLine2, " ");
					if (currName2.length > 2) {
						currAlias = currName2[1];
						currFName = StringHelper.join(currName2, " ");
						currLine = "alias " + currAlias + " \"" + currFName
								+ "\"<" + BeforeC + ">";
					} else {
						currLine = "alias " + currLine2 + "\"<" + BeforeC + ">";
					}
				}
			} // end if
			// badaliasPattern matches either its literal alias prefix or any comma, so every line
			// containing a comma takes the rewrite below.
			Matcher myMatcher = badaliasPattern.matcher(currLine);
			String currNone = null;
			String currName2[] = null;
			// rewrite a bad alias line as "alias <alias> <alias><first word>"
			if (myMatcher.find()) {
				String currLine2[] = StringHelper.quotewords(" ", false,
						currLine);
				if (currLine2.length > 0) {
					currNone = currLine2[0];
				}
				if (currLine2.length > 1) {
					currAlias = currLine2[1];
				}
				if (currLine2.length > 2) {
					currName2 = new String[currLine2.length - 2];
					for (int i = 2; i < currLine2.length; i++) {
						currName2[i - 2] = currLine2[i];
					}
					String tempString = currAlias;
					if (currAlias != null) {
						// Spaces in the alias become underscores, while the original text is kept
						// as the next word of the rewritten line.
						currAlias = currAlias.replace(' ', '_');
					}
					currLine = "alias " + currAlias + " " + tempString + "<"
							+ currName2[0] + ">";
				}
			}
			String currLine2[] = StringHelper.quotewords(" ", false, currLine);
			if (currLine2.length > 0) {
				currNone = currLine2[0];
			}
			if (currLine2.length > 1) {
				currAlias = currLine2[1];
			}
			if (currLine2.length > 2) {
				currName2 = new String[currLine2.length - 2];
				for (int i = 2; i < currLine2.length; i++) {
					currName2[i - 2] = currLine2[i];
				}
			}
			// Lines with fewer than three words are skipped.
			if (currName2 == null) {
				continue;
			}
			String currFName2 = null;
			// Several words after the alias are joined with underscores; the alias is trimmed and
			// loses every space.
			if (currName2.length > 1) {
				currFName2 = StringHelper.join(currName2, "_");
			} else {
				currFName2 = currName2[0];
			}
			currAlias = spacePattern.matcher(
					renamePattern.matcher(currAlias).replaceAll("")).replaceAll(
					"");
			String currName = renamePattern.matcher(currFName2).replaceAll("");

			// A first word containing "note" stores the whole line as the note; a comma makes the
			// words the alias; a closing parenthesis means "address(Full Name)"; a '<' means
			// "Name<address>" or just "<address>"; anything else is a bare address whose local
			// part becomes the name.
			if (currNone.indexOf("note") != -1) {
				currNote = currLine;
			} else if (currName.indexOf(",") != -1) {
				currAlias = currName;
			} else if (currName.endsWith(")")) {

				String tokens[] = StringHelper.split(currName, "()");
				currEmail = tokens[0];
				if (tokens.length > 1) {
					currFName = tokens[1];
				}
			} else if (currName.indexOf("<") != -1) {

				String tokens[] = StringHelper.split(currName, "<>");
				if (tokens.length > 1) {
					currFName = tokens[0];
					currEmail = tokens[1];
				} else {
					currEmail = tokens[0];
					currFName = currEmail.substring(0, currEmail.indexOf('@'));
				}
			} else {
				currEmail = currName;
				currFName = currEmail.substring(0, currEmail.indexOf('@'));
			}

			// Process and clear data structures only if we have a name and
			// an email
			if ((currFName == null) || (currEmail == null)) {
				// do nothing
			} else {
				// The stored note goes into the note slot; afterwards the name, address and note
				// are cleared for the next entry.
				AddressEntry tempAddress = new AddressEntry("",
						currFName, StringHelper.split(currEmail, " ,"), null,
						null, null, null, null, null, null, null, null, null,
						null, null, null, null, currNote, null, -1);

				// If the email entry has multiple email addresses save it as a
				// group
				if (tempAddress.getEmailsCount() > 1) {
					AddressGroup tmpAddressGroup = new AddressGroup(currEmail
							.substring(0, currEmail.indexOf('@')), "", "",
							tempAddress.getEmails());
					ApplicationModel.getInstance().getAddressGroupManager()
							.add(tmpAddressGroup);
				}
				entryList.add(tempAddress);
				currFName = null;
				currEmail = null;
				currNote = null;
			}
		}

		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}

	public static AddressEntry[] parseLdif(File file)
			throws java.io.IOException {
		return parseLdif(new BufferedReader(new FileReader(file)));
	}

	/**
	 * Reads LDIF-style records: dn gives the name and alias, mail the address, nickname lines an
	 * alias override, and member lines add group members under the current alias, while
	 * objectclass lines tell person records from group records. Group member lists are attached to
	 * entries with matching aliases after the whole input is read.
	 */
	public static AddressEntry[] parseLdif(BufferedReader reader)
			throws java.io.IOException {
		Pattern badPattern = Pattern
				.compile("([\\x88\\xa9\\xd8]|[\\x7e-\\xff])");
		Pattern aliasPattern = Pattern.compile("alias\\s+(.+)<(.+)>");
		Pattern renamePattern = Pattern.compile("^\\s+|\\s+$");
		Pattern cutPattern = Pattern.compile(":\\s+");
		Pattern slashsPattern = Pattern.compile("\\s+");
		Pattern returnPattern = Pattern.compile("\n|\r");
		Pattern undercPattern = Pattern.compile("(cn=|\")");
		Pattern emptyPattern = Pattern.compile("\\S");

		boolean entryFound = false;
		HashMap addressInfo = new HashMap();
		String currName = null;
		String currEmail = null;
		String currNote = null;
		String currNick = null;
		ArrayList entryList = new ArrayList();
		int isPerson = 0;
		HashMap groups = new HashMap();
		HashMap aliases = new HashMap();
		String currAlias = null;

		String currLine = null;
		while ((currLine = reader.readLine()) != null) {
			Matcher myMatcher;
			// Filter out bad characters
			myMatcher = badPattern.matcher(currLine);
			// Characters matched by badPattern are removed before any prefix test.
			currLine = myMatcher.replaceAll("");

			if (currLine.startsWith("objectclass: groupOfNames")
					|| currLine.startsWith("objectclass: groupOfUniqueNames")) {
				isPerson = 1;
			} else if (currLine.startsWith("objectclass: person")) {
				isPerson = 0;
			} else if (currLine.startsWith("xnavnickname:")
					|| currLine.startsWith("xmozillanickname:")) {
				// Whitespace inside the value is removed, so "xmozillanickname: Bob S" gives the
				// alias "BobS".
				String[] currLine2 = StringHelper.split(currLine, ":");

				if (currLine2.length > 1) {
					currNick = slashsPattern.matcher(currLine2[1].trim())
							.replaceAll("");
				} else {
					currNick = null;
				}
			} else if (currLine.startsWith("mail:")) {
				// mail: will be used as match pattern
				String currLine2 = cutPattern.matcher(currLine)
						.replaceAll(":");
				String[] tokens = StringHelper.split(currLine2, ":");
				if (tokens.length > 1) {
					currEmail = slashsPattern.matcher(tokens[1].trim())
							.replaceAll("");
				} else {
					currEmail = null;
				}
			} else if (currLine.startsWith("member:")
					|| currLine.startsWith("uniquemember:")) {
				String[] currLine2 = StringHelper.split(cutPattern.matcher(
						currLine).replaceAll(":"), ":");

				if (currLine2.length > 1) {
					String email = slashsPattern.matcher(currLine2[1].trim())
							.replaceAll("");
					int emailfoo = email.indexOf(",mail=");
					String groupemail;

					if (emailfoo != -1) {
						// get the part after mail and the comma
						groupemail = email.substring(emailfoo + 6);
					} else {
						// get the part after cn=
						email = email.substring(email.indexOf("cn=") + 3);
						groupemail = email;
					}

					// get the part before the first comma, normalized like the
					// aliases created from emails
					groupemail = StringHelper.split(groupemail, ",")[0]
							.toLowerCase().replace(' ', '_');

					// A member found as a key of aliases, the address-to-alias map filled as
					// person entries are built, is replaced by that alias; members accumulate
					// under the current dn alias as a comma list.
					String found = (String) aliases.get(groupemail);

					if (found != null) {
						groupemail = found;
					}

					Object o = groups.get(currAlias);
					if (o == null) {
						o = groupemail;
					} else {
						o = o + "," + groupemail;
					}
					groups.put(currAlias, returnPattern.matcher(o.toString())
							.replaceAll(""));
				}
			} else if (currLine.startsWith("dn")) {
				String[] currLine2 = StringHelper.split(cutPattern.matcher(
						currLine).replaceAll(":"), ":");

				if (currLine2.length > 1) {
					String tmp = slashsPattern.matcher(currLine2[1].trim())
							.replaceAll("");
					currName = undercPattern.matcher(tmp).replaceAll("").trim();
					currAlias = StringHelper.split(currName, " ,;:")[0];
					currAlias = currAlias.replace(' ', '_');
				} else {
					currName = null;
				}
			} else {
				// If person entry and alias to emails
				if (emptyPattern.matcher(currLine).find() && isPerson == 0
						&& currAlias != null) {
					// Reached for any other non-blank line of a person record that has a dn alias;
					// without a mail value the line is logged and skipped before the reset below,
					// so a later line can still complete the record.
					if (currEmail == null || currEmail.length() == 0) {
						ApplicationModel.getInstance().debug(
								"parseLdif failed to find email in: "
										+ currLine);
						continue;
					}

					if (currNick != null) {
						currAlias = currNick;
					}

					// This alias is set to groups later
					currAlias = makeAliasUnique(currAlias, true);
					// The alias keeps underscores (replaceSpaces is true) and is recorded against
					// the address for member lookups.
					aliases.put(currEmail, currAlias);

					AddressEntry tempAddress = new AddressEntry("",
							currName, StringHelper.split(currEmail, " ,"),
							null, null, null, null, null, null, null, null,
							null, null, null, null, null, null, currNote,
							null, -1);

					// If the email entry has multiple email addresses save it
					// as a group
					if (tempAddress.getEmailsCount() > 1) {
						AddressGroup tmpAddressGroup = new AddressGroup(
								currAlias, "", "", tempAddress.getEmails());

						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}
					tempAddress.setAlias(currAlias);
					entryList.add(tempAddress);
				}

				// Blank lines, group-record lines and lines after a built entry all clear the
				// collected fields here.
				currAlias = null;
				currNick = null; // xnavnickname: or xmozillanickname:
				currName = null; // dn:
				currEmail = null; // mail:
				currNote = null;
			}
		}

		// Add all members to their groups aliases
		for (Iterator keysiterator = groups.keySet().iterator(); keysiterator
				.hasNext();) {
			// Each group's member list is passed to addEmail of every entry whose alias matches
			// the group key, ignoring case; addEmail keeps only tokens containing '@'.
			String key = (String) keysiterator.next();
			String addresses = (String) groups.get(key);

			for (int i = 0; i < entryList.size(); i++) {
				AddressEntry tempEntry = (AddressEntry) entryList.get(i);

				if (tempEntry.matchAlias(key)) {
					tempEntry.addEmail(addresses);
				}
			}
		}

		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}

	/**
	 * Opens one reader per address-book file and per nickname file; a null nickname array is
	 * replaced by empty arrays so the main overload can loop over both.
	 */
	public static AddressEntry[] parsePegasus(File[] filesP, File[] filesN)
			throws java.io.IOException {
		// First, open the Pegasus Address Book files
		BufferedReader[] abfiles = new BufferedReader[filesP.length];

		for (int i = 0; i < filesP.length; i++) {
			abfiles[i] = new BufferedReader(new FileReader(filesP[i]));
		}

		// Then, open the Pegasus Nickname files
		BufferedReader[] nicknamefiles = null;

		if (filesN != null) {
			nicknamefiles = new BufferedReader[filesN.length];

			for (int i = 0; i < filesN.length; i++) {
				nicknamefiles[i] = new BufferedReader(new FileReader(filesN[i]));
			}
		} else {
			nicknamefiles = new BufferedReader[0];
			filesN = new File[0];
		}
		return parsePegasus(filesP, abfiles, filesN, nicknamefiles);
	}

	/**
	 * parsePegasus
	 */
	public static AddressEntry[] parsePegasus(File[] abookNames,
			BufferedReader[] abookfiles, File[] nicknameNames,
			BufferedReader[] nicknamefiles) throws java.io.IOException {
		// Address-book files hold "Field: value" lines, and a line starting with "--" or whose
		// field contains "--" ends a record, which becomes an entry when it has a name and an
		// address with '@'. Each nickname file then becomes one group entry whose addresses are
		// gathered from its lines.
		Pattern crPattern = Pattern.compile("\r|\r");
		Pattern quotePattern = Pattern.compile("^\\s*\"|\"\\s*$");
		Pattern cesPattern = Pattern.compile(":\\s*");
		Pattern pmlPattern = Pattern.compile("\\.PML");
		Pattern emailPattern = Pattern
				.compile("([\\w\\-\\+\\.\\_]+)@([\\w\\-\\+\\.]+)");
		ArrayList entryList = new ArrayList();
		int entryFound = 0;
		HashMap newgroups = new HashMap();
		HashMap aliases = new HashMap();
		String currLine = null;
		String currField[] = null;
		String currAlias = null;
		String key = null;
		String currNone = null;
		String currName = null;
		String currEmail = null;
		String currOrg = null;

		for (int j = 0; j < abookfiles.length; j++) {
			int linecount = 0;
			while ((currLine = abookfiles[j].readLine()) != null) {
				linecount++;
				currLine = crPattern.matcher(currLine).replaceAll("");
				// ": " is collapsed to ":" before splitting, so the value is the text between the
				// first and second colon.
				currLine = cesPattern.matcher(currLine).replaceAll(":");
				String token[] = StringHelper.split(currLine, ":");

				String currValue;
				if (token.length > 0) {
					currNone = token[0];
				} else {
					currNone = "";
				}
				if (token.length > 1) {
					currValue = token[1];
				} else {
					currValue = "";
				}
				currNone = quotePattern.matcher(currNone).replaceAll("");
				currValue = quotePattern.matcher(currValue).replaceAll("");
				if (!currLine.startsWith("--") && currNone.indexOf("--") == -1) {
					// Fields are picked by substring, so any field name containing "Name" sets the
					// name; the Notes value becomes the entry's note.
					if (currNone.indexOf("Name") != -1) {
						currName = quotePattern.matcher(currValue).replaceAll("");
					} else if (currNone.indexOf("Key") != -1) {
						key = currValue;
					} else if (currNone.indexOf("E-mail") != -1) {
						currEmail = currValue;
					} else if (currNone.indexOf("Notes") != -1) {
						currOrg = currValue;
					}
					continue;
				}

				// A separator line ends the current record
				if (key != null) {
					currAlias = key;
				} else {
					currAlias = currName;
				}
				// The record key, or the name when no key was seen, becomes the unique alias, and
				// aliases maps the name to it so nickname lines can refer to people by name.
				if (currAlias != null) {
					currAlias = makeAliasUnique(currAlias);
				}
				aliases.put(currName, currAlias);
				if (currName == null || currEmail == null
						|| currEmail.indexOf('@') == -1) {
					ApplicationModel.getInstance().debug(
							"parsePegasus didn't find anything in: "
									+ currLine);
				} else {
					AddressEntry tempAddress = new AddressEntry(
							"", currName, StringHelper.split(
									currEmail, " ,"), null, null, null,
							null, null, null, null, null, null, null, null,
							null, null, null, currOrg, null, -1);

					// If the email entry has multiple email addresses save
					// it as a group
					if (tempAddress.getEmailsCount() > 1) {
						AddressGroup tmpAddressGroup = new AddressGroup(
								currName, "", "", tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(
										tmpAddressGroup);
					}
					tempAddress.setAlias(currAlias);
					entryList.add(tempAddress);
				}
				currName = null;
				key = null;
				currEmail = null;
				currOrg = null;
			}
		}

		for (int j = 0; j < nicknamefiles.length; j++) {
			/*
			 * Collect the lines of the nickname file and the group alias from
			 * its TITLE line, then resolve each line to addresses or aliases
			 */
			currLine = null;
			ArrayList nicknamelist = new ArrayList();
			HashMap groupalias = new HashMap();
			String currNickFile = nicknameNames[j].getName();

			while ((currLine = nicknamefiles[j].readLine()) != null) {
				currLine = crPattern.matcher(currLine).replaceAll("");
				if (currLine.indexOf("TITLE") != -1) {
					currField = StringHelper.split(currLine, " ");
					String title;
					if (currField.length > 1) {
						title = currField[1];
					} else {
						title = null;
					}
					// The second space-separated word of a TITLE line becomes the group alias,
					// stored under the upper-cased file name.
					currAlias = title != null ? makeAliasUnique(title) : null;
					currNickFile = currNickFile.toUpperCase();
					groupalias.put(currNickFile, currAlias);
				} else if (currLine.startsWith("@")) {
					// Lines starting with '@' refer to another nickname list; ".PML" is removed
					// from them.
					currLine = pmlPattern.matcher(currLine).replaceAll("");
				}
				nicknamelist.add(currLine);
			}

			StringBuffer tmpGroup = new StringBuffer();
			// A line matching the address pattern is added whole; an '@' line whose name is in
			// groupalias adds that group alias; a line equal to a known person name adds that
			// person's alias. The collected text becomes the group entry's address list, of which
			// the constructor keeps only tokens containing '@'.
			for (int i = 0; i < nicknamelist.size(); i++) {
				currLine = (String) nicknamelist.get(i);
				if (emailPattern.matcher(currLine).find()) {
					tmpGroup.append(currLine + ",");
				}
				if (currLine.startsWith("@")) {
					currLine = currLine.substring(1);
					if (groupalias.get(currLine) != null) {
						currLine = (String) groupalias.get(currLine);
						tmpGroup.append(currLine + ",");
					}
				}
				if (aliases.get(currLine) != null) {
					currLine = (String) aliases.get(currLine);
					tmpGroup.append(currLine + ",");
				}
			}
			AddressEntry tempAddress = new AddressEntry("",
					currAlias, StringHelper.split(tmpGroup.toString(), " ,"),
					null, null, null, null, null, null, null, null, null, null,
					null, null, null, null, null, null, -1);

			// If the email entry has multiple email addresses save it as a
			// group
			if (tempAddress.getEmailsCount() > 1) {
				AddressGroup tmpAddressGroup = new AddressGroup(currName, "",
						"", tempAddress.getEmails());
				ApplicationModel.getInstance().getAddressGroupManager().add(
						tmpAddressGroup);
			}
			tempAddress.setAlias(currAlias);
			entryList.add(tempAddress);
		}
		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}

	public static AddressEntry[] parseMailrc(File file)
			throws java.io.IOException {
		return parseMailrc(new BufferedReader(new FileReader(file)));
	}

	/**
	 * Only lines starting with "alias" after leading whitespace is removed are read; whitespace
	 * runs become single spaces and commas absorb surrounding spaces before the line is split on
	 * commas.
	 */
	public static AddressEntry[] parseMailrc(BufferedReader reader)
			throws java.io.IOException {
		Pattern spacePattern = Pattern.compile("\\s+");
		Pattern commaPattern = Pattern.compile("\\s*,\\s*");
		Pattern aliasPattern = Pattern.compile("^\\s+");
		Pattern quotePattern = Pattern.compile("^\\s*\"|\"\\s*$");
		ArrayList entryList = new ArrayList();
		int entryFound = 0;
		HashMap newgroups = new HashMap();
		String currLine = null;

		while ((currLine = reader.readLine()) != null) {
			currLine = aliasPattern.matcher(currLine).replaceAll("");
			if (currLine.startsWith("alias")) {
				String currLine2[] = StringHelper.fsplit(commaPattern.matcher(
						spacePattern.matcher(currLine).replaceAll(" "))
						.replaceAll(","), ",");
				// Strip surrounding quotes from each field
				for (int i = 0; i < currLine2.length; i++) {
					currLine2[i] = quotePattern.matcher(currLine2[i])
							.replaceAll("");

				}
				String currNone = currLine2[0];
				String currFName = null;
				String currNName = null;
				String currAlias = null;
				String currNote = null;
				if (currLine2.length > 1) {
					currFName = currLine2[1];
				}
				if (currLine2.length > 2) {
					currNName = currLine2[2];
				}
				if (currLine2.length > 3) {
					currAlias = currLine2[3];
				}
				if (currLine2.length > 4) {
					currAlias = currLine2[4];
				}
				String currAdd = currNone;

				// We must use the current email in place of an alias if no alias
				// is present
				if ((currAlias == null) || currAlias.length() == 0) {
					currAlias = StringHelper.split(currAdd, "@")[0];
				}

				if (currAlias.indexOf("\"") != -1) {
					String[] temp = StringHelper.split(currAlias, "\"");
					currAlias = temp[temp.length - 1];
					temp = StringHelper.split(currAdd, "\"");
					currAdd = temp[temp.length - 1];
				}

				if (currAlias.indexOf(">") != -1) {
					String[] temp = StringHelper.split(currAlias, "<>\"");
					currAlias = temp[0];

					temp = StringHelper.split(currAdd, "<>\"");
					currAdd = temp[0];

					if (currFName == null || currNName == null) {
						currFName = temp[0];
					}

				}

				// Try to make the alias unique and associate the aliases to
				// groups
				currAlias = makeAliasUnique(currAlias);
				String tmpName;

				// We must use the current email if no name is present
				if (currFName == null) {
					currFName = "";
				}
				if (currNName == null) {
					currNName = "";
				}
				// The name is fields 1 and 2 joined with a space and trimmed; with neither it is
				// "", and getName then shows the address.
				tmpName = new String(currFName + " " + currNName).trim();

				// If there is a valid email address, make a new object
				if (currAdd != null) {
					// Same merge rule as parseGenr: an earlier entry whose display name equals
					// this alias or name, ignoring case, gets the address added instead of a new
					// entry being made.
					AddressEntry tempAddress = null;

					// Try to match with existing entries by alias or name
					for (int i = 0; i < entryList.size(); i++) {
						AddressEntry e = (AddressEntry) entryList.get(i);
						if (e.getName().equalsIgnoreCase(currAlias)
								|| (e.getName().equalsIgnoreCase(tmpName))) {
							tempAddress = e;
							break;
						}
					}

					if (tempAddress != null) {
						// Add email address to the aliases
						tempAddress.addEmail(currAdd);
					} else {
						// Else, this is a new alias and we need to create a new
						// entry and add it to the group
						tempAddress = new AddressEntry("", tmpName,
								StringHelper.split(currAdd, " ,"), null, null,
								null, null, null, null, null, null, null, null,
								null, null, null, null, currNote, null, -1);

						// If the email entry has multiple email addresses save
						// it as a group
						if (tempAddress.getEmailsCount() > 1) {
							AddressGroup tmpAddressGroup = new AddressGroup(
									tmpName, "", "", tempAddress.getEmails());
							ApplicationModel.getInstance()
									.getAddressGroupManager().add(
											tmpAddressGroup);
						}
						tempAddress.setAlias(currAlias);
						entryList.add(tempAddress);
					}
				}
			}
		}

		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}

	public static AddressEntry[] parseJuno(File file) throws java.io.IOException {
		return parseJuno(new BufferedReader(new FileReader(file)));
	}

	/**
	 * Reads the input twice, keeping every line in tmpholder. The first pass gives each Entry
	 * address and each MList member a unique alias and maps each MList's address to its name; the
	 * second pass builds entries from the stored lines using those maps.
	 */
	public static AddressEntry[] parseJuno(BufferedReader reader)
			throws java.io.IOException {
		Pattern badaliasPattern = Pattern.compile("alias \"/ and !/<|,");

		Pattern emptyPattern = Pattern.compile("\\S");
		Pattern quotePattern = Pattern.compile("^\\s*\"|\"\\s*$");
		boolean entryFound = false;
		HashMap addressInfo = new HashMap();
		String currLine = null;
		String currEmail = null;
		String currName = null;
		String currAlias = null;
		String currNone = null;
		String currNote = null;
		ArrayList entryList = new ArrayList();
		int isEntry = 0;
		HashMap aliases = new HashMap();
		HashMap newgroups = new HashMap();
		ArrayList groupentries = new ArrayList();
		ArrayList tmpholder = new ArrayList();
		String tmpAlias = null;
		StringBuffer tmpGroup = new StringBuffer();

		while ((currLine = reader.readLine()) != null) {
			tmpholder.add(currLine);

			// A line containing "Type" anywhere opens a record and a blank line closes it; lines
			// of an open record are split on ':' into field and value.
			if (currLine.indexOf("Type") != -1) {
				isEntry = 1;
			}

			if (!emptyPattern.matcher(currLine).find()) {
				isEntry = 0;
			}

			// Check to see if we're parsing a mailbox in current structure...
			if (isEntry == 1) {
				String[] curLine = StringHelper.split(currLine, ":");

				if (curLine[0].indexOf("Type") != -1) {
					currNone = curLine[1];
				}
				if (curLine[0].indexOf("Name") != -1) {
					currName = curLine[1];
				}

				// "Last, First" is reordered, so "Smith, Bob" ends up as "Bob Smith" once the
				// constructor trims it.
				if (currName != null && currName.indexOf(",") != -1) {
					String[] nameParts = StringHelper.split(currName, ",");
					currName = nameParts[1] + " " + nameParts[0];
				}

				if (currName != null) {
					currName = quotePattern.matcher(currName).replaceAll("");
				}

				if (curLine[0].indexOf("Email") != -1) {
					currEmail = curLine[1];
				}

				if (curLine[0].indexOf("Alias") != -1) {
					String alias = curLine[1];
				}

				if (curLine[0].indexOf("Member") != -1) {
					groupentries.add(curLine[1]);
				}
			} else if (currNone != null && currNone.indexOf("Entry") != -1) {
				// Lines outside a record are handled by the last Type value: after an Entry record
				// the address's local part is made into a unique alias, once per address.
				if (currEmail != null) {
					tmpAlias = currEmail.substring(0, currEmail.indexOf("@"));

					String nalias = (String) aliases.get(currEmail);
					if (nalias == null) {
						aliases.put(currEmail, makeAliasUnique(tmpAlias));
					}
				}
			} else if (currNone != null && currNone.indexOf("MList") != -1) {
				// We must add addresses to aliases before we can do groups, so
				// add all of the members of the group to the global alias map
				for (int j = 0; j < groupentries.size(); j++) {
					String member = (String) groupentries.get(j);
					if (member.indexOf('@') == -1) {
						continue;
					} else if ((String) aliases.get(member) == null) {
						tmpAlias = member.substring(0, member.indexOf('@'));
						aliases.put(member, makeAliasUnique(tmpAlias));
					}
				}
				// Records the list's name under its own address for the second pass, then clears
				// the state.
				newgroups.put(currEmail, currName);
				groupentries.clear();
				currName = null;
				currEmail = null;
				currNote = null;
			}
		}

		isEntry = 0;

		// Now we can finish parsing - so clear all of the mapping arrays
		groupentries.clear();
		String g;
		ArrayList groupAliases = new ArrayList();
		for (int i = 0; i < tmpholder.size(); i++) {
			String curLine = (String) tmpholder.get(i);

			if ((curLine).indexOf("Type") != -1) {
				isEntry = 1;
			}

			if (!emptyPattern.matcher(curLine).find()) {
				isEntry = 0;
			}

			// Check to see if we're parsing a mailbox in current structure...
			if (isEntry == 1) {
				String[] currLine2 = StringHelper.split(curLine, ":");

				if (currLine2[0].indexOf("Type") != -1) {
					currNone = currLine2[1];
				}
				if (currLine2[0].indexOf("Email") != -1) {
					currEmail = currLine2[1];
				}
				if (currLine2[0].indexOf("Name") != -1) {
					currName = currLine2[1];
				}
				if (currLine2[0].indexOf("Member") != -1) {
					groupentries.add(currLine2[1]);
				}
				if (currLine2[0].indexOf("Member") != -1) {
					groupAliases.add(currLine2[1]);
				}
			} else {
				// In the second pass an Entry becomes an entry only when its address is also a key
				// of newgroups, that is the address of an MList record, and has an alias; its name
				// comes from newgroups.
				if (currNone != null && currNone.indexOf("Entry") != -1) {
					if (currEmail != null && currEmail.indexOf('@') != -1
							&& newgroups.get(currEmail) != null
							&& aliases.get(currEmail) != null) {
						String tmpName = (String) newgroups.get(currEmail);
						String tmpAlias2 = (String) aliases.get(currEmail);

						AddressEntry tempAddress = new AddressEntry(
								"", tmpName, StringHelper.split(
										currEmail, " ,"), null, null, null,
								null, null, null, null, null, null, null, null,
								null, null, null, currNote, null, -1);

						// If the email entry has multiple email addresses save
						// it as a group
						if (tempAddress.getEmailsCount() > 1) {
							AddressGroup tmpAddressGroup = new AddressGroup(
									tmpName, "", "", tempAddress.getEmails());
							ApplicationModel.getInstance()
									.getAddressGroupManager().add(
											tmpAddressGroup);
						}
						tempAddress.setAlias(currAlias);
						entryList.add(tempAddress);
					}
				} else if (currNone != null && currNone.indexOf("MList") != -1
						&& groupentries.size() > 0) {
					// This is a mail list
					tmpGroup = new StringBuffer();
					// Go through all of the members and put the alias in for
					// the ones we can match
					for (int j = 0; j < groupAliases.size(); j++) {
						// A member that is not already one of the alias values is looked up in
						// aliases and its alias appended; otherwise it is appended as is.
						currEmail = (String) groupAliases.get(j);

						if (!aliases.containsValue(currEmail)) {
							g = (String) aliases.get(currEmail);
							tmpGroup.append(g + ",");
						} else {
							tmpGroup.append(currEmail + ",");
						}
					}

					AddressEntry tempAddress = new AddressEntry("",
							currName, StringHelper.split(tmpGroup.toString(),
									" ,"), null, null, null, null, null, null,
							null, null, null, null, null, null, null, null,
							currNote, null, -1);

					// If the email entry has multiple email addresses save it
					// as a group
					if (tempAddress.getEmailsCount() > 1) {
						AddressGroup tmpAddressGroup = new AddressGroup(
								currName, "", "", tempAddress.getEmails());
						ApplicationModel.getInstance()
								.getAddressGroupManager().add(tmpAddressGroup);
					}
					tempAddress.setAlias(currAlias);
					entryList.add(tempAddress);
				}

				// Clear variables
				currNone = null;
				// Every line outside a record clears the type, address, name and member lists, so
				// later blank lines find no record to handle.
				currEmail = null;
				currName = null;
				groupentries.clear();
				groupAliases.clear();
			}
		}

		AddressEntry[] entryArray = new AddressEntry[entryList.size()];
		for (int i = 0; i < entryList.size(); i++) {
			entryArray[i] = (AddressEntry) entryList.get(i);
		}
		return entryArray;
	}
}
