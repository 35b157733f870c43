/*
 * Loads an address book from an XML document found on the classpath or on disk, keeps its
 * AddressEntry objects in a list sorted by primary email, and writes them back through the same
 * XmlMetaData. The constructor reads the version tag first, because books tagged with the encoded
 * version hold MIME base64 values that must be decoded before each entry is built. Mutators fire
 * "addressEntry" property changes carrying the toString of the old and new entry. Lookups by email
 * try a case-insensitive match, then RegMatcher, against each stored email and return the first
 * hit in sort order. Most public methods synchronize on the book.
 */
package com.telnorix.mail.icep;

import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.RegMatcher;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.SortedList;
import com.telnorix.xml.XmlMetaData;
import com.telnorix.xml.XmlMetaData.Attribute;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import java.util.Base64;

/**
 * This class manages address book for message.
 */
public class AddressBook extends AbstractManager {

	/**
	 * Orders entries by primary email using String.compareTo, so the order is case-sensitive:
	 * "Zed@x" sorts before "amy@x". Anything other than an AddressEntry throws ClassCastException.
	 */
	public static class AddressComparator implements Comparator {

		public int compare(Object lhs, Object rhs) throws ClassCastException {
			AddressEntry left = (AddressEntry) lhs;
			AddressEntry right = (AddressEntry) rhs;
			return left.getEmail().compareTo(right.getEmail());
		}
	}

	/**
	 * The parsed document is kept for the life of the book. save strips and rewrites its entry and
	 * version children rather than building a new document.
	 */
	private XmlMetaData xmldata;
	private SortedList addressbook;
	/**
	 * Holds the version tag read at load time. It only steers decoding in the constructor and is
	 * then reset to DEFAULT_TAG_VERSION, which save writes out.
	 */
	private String version;

	/* Constructs address book from name */
	public AddressBook(String name) throws Exception {
		if (name == null) {
			throw new IllegalArgumentException("null name");
		}
		// The classpath is tried first. Only when no resource has that name is the name opened as
		// a plain file, and a missing file leaves reader null instead of failing.
		InputStreamReader reader = null;
		InputStream is = getClass().getClassLoader().getResourceAsStream(name);
		if (is == null) {
			try {
				reader = new FileReader(name);
			} catch (IOException e) {
			}
		} else {
			reader = new InputStreamReader(is);
			// For a resource that lives on the file system, the name is swapped for its real path,
			// so XmlMetaData receives a file-system path instead of the resource name.
			java.net.URL url = getClass().getClassLoader().getResource(name);
			if (url != null && "file".equals(url.getProtocol())) {
				name = new File(url.toURI()).getPath();
			}
		}
		try {
			xmldata = new XmlMetaData(name, reader, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			xmldata = new XmlMetaData(name, null, null);
		}

		addressbook = new SortedList(new AddressComparator());

		// A missing or unreadable version tag leaves version null, which makes every entry load
		// without base64 decoding.
		try {
			version = xmldata.getString(TAG_ADDRESSBOOK_VERSION);
		} catch (Throwable t) {
			version = null;
		}
		Attribute attrs[] = xmldata.getAttributes("AddressEntry");
		for (int i = 0; i < attrs.length; i++) {
			// One bad entry, a value that does not decode included, is logged and skipped so the
			// rest of the book still loads.
			try {
				// Only books tagged TAG_ENCODED_VERSION have their child values decoded. Each
				// value is replaced in place before AddressEntry.newAddressEntry reads the
				// attribute.
				if (version != null && version.equals(TAG_ENCODED_VERSION)) {
					Enumeration atrs = attrs[i].attributes();
					while (atrs.hasMoreElements()) {
						Attribute atr = (Attribute) atrs.nextElement();
						atr.value = unformat(atr.value);
					}
				}
				AddressEntry entry = AddressEntry.newAddressEntry(attrs[i]);
				addressbook.add(entry);
			} catch (Exception e) {
				ApplicationModel.getInstance().log(
						"Address Book: Unable to add address entry (" + attrs[i]
								+ ") because: " + e);
			}
		}
		// From here on the book is treated as the default version, so a later save writes "1.1"
		// with CDATA-wrapped plain values and never base64.
		version = DEFAULT_TAG_VERSION;
	}

	/* Clears address book */
	public synchronized void clear() {
		addressbook.clear();
	}

	/* Returns address book size */
	public synchronized int size() {
		return addressbook.size();
	}

	/* Adds address entry to the address book */
	public synchronized void add(AddressEntry entry) {
		// When indexOf finds a stored entry, that entry's non-empty fields win over the incoming
		// ones, and the incoming entry only fills fields the stored one has empty. For example, a
		// stored name "Ann" stays even if the new entry says "Anne", while an empty stored mobile
		// takes the new entry's mobile. Addresses count as set only when their street is
		// non-empty.
		AddressEntry old = null;
		int idx = addressbook.indexOf(entry);
		if (idx != -1) {
			old = (AddressEntry) addressbook.get(idx);
		}
		if (old != null) {
			if (old.getType().length() > 0) {
				entry.setType(old.getType());
			}
			if (old.getName().length() > 0) {
				entry.setName(old.getName());
			}
			if (old.getEmail().length() > 0) {
				// A non-empty stored primary email carries over the stored entry's whole email
				// list, not just its primary address.
				entry.setEmails(old.getEmails());
			}
			if (old.getGroup().length() > 0) {
				entry.setGroup(old.getGroup());
			}
			if (old.getTitle().length() > 0) {
				entry.setTitle(old.getTitle());
			}
			if (old.getOrganization().length() > 0) {
				entry.setOrganization(old.getOrganization());
			}
			if (old.getDepartment().length() > 0) {
				entry.setDepartment(old.getDepartment());
			}
			if (old.getWorkURL().length() > 0) {
				entry.setWorkURL(old.getWorkURL());
			}
			if (old.getWorkPhone().length() > 0) {
				entry.setWorkPhone(old.getWorkPhone());
			}
			if (old.getWorkFax().length() > 0) {
				entry.setWorkFax(old.getWorkFax());
			}
			if (old.getWorkAddress().getStreet().length() > 0) {
				entry.setWorkAddress(old.getWorkAddress());
			}
			if (old.getHomeURL().length() > 0) {
				entry.setHomeURL(old.getHomeURL());
			}
			if (old.getHomePhone().length() > 0) {
				entry.setHomePhone(old.getHomePhone());
			}
			if (old.getHomeFax().length() > 0) {
				entry.setHomeFax(old.getHomeFax());
			}
			if (old.getHomeAddress().getStreet().length() > 0) {
				entry.setHomeAddress(old.getHomeAddress());
			}
			if (old.getPager().length() > 0) {
				entry.setPager(old.getPager());
			}
			if (old.getMobile().length() > 0) {
				entry.setMobile(old.getMobile());
			}
			if (old.getNote().length() > 0) {
				entry.setNote(old.getNote());
			}
			if (old.getSendFormat().length() > 0) {
				entry.setSendFormat(old.getSendFormat());
			}

			// The stored entry is removed and the merged one re-added, so the list stays sorted by
			// the merged entry's email and holds it once.
			addressbook.remove(idx);
			addressbook.add(entry);
			firePropertyChange("addressEntry", old.toString(), entry.toString());
		} else {
			try {
				// Debug tracing is limited to the book that ApplicationModel returns from
				// getAddressBook. Any failure while checking the config is ignored, so adding
				// never fails on it.
				if (ApplicationModel.getConfig().isDebug()) {
					if (this == ApplicationModel.getInstance().getAddressBook()) {
						ApplicationModel.getInstance().debug(
								"Address Book adding " + entry,
								new Exception("ST"));
					}
				}
			} catch (Exception e) {
			}
			addressbook.add(entry);
			firePropertyChange("addressEntry", null, entry.toString());
		}
	}

	/* Removes address entry from address book */
	public synchronized boolean remove(AddressEntry entry) {
		int idx = addressbook.indexOf(entry);
		if (idx != -1) {
			addressbook.remove(idx);
			firePropertyChange("addressEntry", entry.toString(), null);
			return true;
		}
		return false;
	}

	/*
	 * Returns first address entry for matching email address from the message
	 */
	public synchronized AddressEntry getByEmail(Message message)
			throws MessagingException {
		// Each sender address is tried in turn. An address that throws during lookup is logged and
		// the next one is tried, and null comes back when none match.
		Address[] addressArray = MessageUtils.getAllFrom(message);
		if (addressArray == null) {
			return null;
		}
		for (int i = 0; i < addressArray.length; i++) {
			String address = null;
			try {
				if (addressArray[i] instanceof InternetAddress) {
					address = ((InternetAddress) addressArray[i]).getAddress();
				} else {
					// A non-Internet address is reduced by SmtpUtil.getEmail from its text form.
					address = SmtpUtil.getEmail(addressArray[i].toString());
				}

				if (address != null) {
					AddressEntry entry = getByEmail(address);
					if (entry != null) {
						return entry;
					}
				}
			} catch (Exception e) {
				ApplicationModel.getInstance().log(
						"AddressBook.getByEmail failed", e);
			}
		}
		return null;
	}

	/* Returns address entry with matching email address */
	public synchronized AddressEntry getByEmail(String email) {
		SmtpUtil.getEmail(email);
		AddressEntry entry;
		// The first entry in sort order whose email equals the argument, ignoring case, wins.
		// Otherwise RegMatcher is asked, with the stored email as the first argument.
		for (Iterator iterator = addressbook.iterator(); iterator.hasNext();) {
			entry = (AddressEntry) iterator.next();
			if (entry.getEmail().equalsIgnoreCase(email)) {
				return entry;
			} else if (RegMatcher.matches(entry.getEmail(), email)) {
				return entry;
			}
		}
		return null;
	}

	/* Removes address entry with matching email address */
	public synchronized boolean removeByEmail(String email) {
		SmtpUtil.getEmail(email);
		AddressEntry entry;
		// Uses the same matching as getByEmail and removes at most one entry through the iterator.
		// Unlike remove, it fires no property change.
		for (Iterator iterator = addressbook.iterator(); iterator.hasNext();) {
			entry = (AddressEntry) iterator.next();
			if (entry.getEmail().equalsIgnoreCase(email)) {
				iterator.remove();
				return true;
			} else if (RegMatcher.matches(entry.getEmail(), email)) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	/* Updates address entry */
	public synchronized void update(AddressEntry original, AddressEntry replacement) {
		// The replacement is added even when original is not in the book, so update also works as
		// an insert. The event still names original as the old value.
		int idx = addressbook.indexOf(original);
		if (idx != -1) {
			addressbook.remove(idx);
		}
		addressbook.add(replacement);
		firePropertyChange("addressEntry", original.toString(), replacement.toString());
	}

	public synchronized AddressEntry get(int index) {
		return (AddressEntry) addressbook.get(index);
	}

	/* returns emails of single-address entries in the given group */
	public synchronized String[] getEmailsWithGroup(AddressGroup group) {
		ArrayList filtered = new ArrayList();
		ArrayList matchList = group == null ? new ArrayList() : group
				.getMemberEmailList();

		for (Iterator iterator = addressbook.iterator(); iterator.hasNext();) {
			AddressEntry entry = (AddressEntry) iterator.next();

			String email = entry.getEmail();
			// Only entries with exactly one email qualify. A null group or the All group takes
			// them all; otherwise the primary email must appear in the group's member list by
			// exact, case-sensitive equality.
			if (entry.getEmails().length == 1) {
				if (group == null || group.isAll()
						|| matchList.indexOf(email) != -1) {
					filtered.add(email);
				}
			}
		}
		String list[] = new String[filtered.size()];
		for (int i = 0; i < filtered.size(); i++) {
			list[i] = (String) filtered.get(i);
		}
		return list;
	}

	/* returns all address entries in the given group */
	public synchronized AddressEntry[] getAllWithGroup(AddressGroup group, boolean singleWithoutGroup) {
		ArrayList filtered = new ArrayList();
		ArrayList matchList = group == null ? new ArrayList() : group
				.getMemberEmailList();

		for (Iterator iterator = addressbook.iterator(); iterator.hasNext();) {
			AddressEntry entry = (AddressEntry) iterator.next();

			String email = entry.getEmail();
			// With singleWithoutGroup set, entries holding several emails are dropped before the
			// group test, which otherwise matches as in getEmailsWithGroup.
			if (singleWithoutGroup && entry.getEmails().length != 1) {
				continue;
			}
			if ((group == null || group.isAll()
					|| matchList.indexOf(email) != -1)) {
				filtered.add(entry);
			}
		}
		AddressEntry list[] = new AddressEntry[filtered.size()];
		for (int i = 0; i < filtered.size(); i++) {
			list[i] = (AddressEntry) filtered.get(i);
		}
		return list;
	}

	/* returns all addresses without dummy entries */
	public synchronized AddressEntry[] getAllWithoutDummy() {
		ArrayList filtered = new ArrayList();

		for (Iterator iterator = addressbook.iterator(); iterator.hasNext();) {
			AddressEntry entry = (AddressEntry) iterator.next();
			// Entries whose isDummyGroup returns true are left out, and the rest keep their sort
			// order.
			if (!entry.isDummyGroup()) {
				filtered.add(entry);
			}
		}
		AddressEntry list[] = new AddressEntry[filtered.size()];
		for (int i = 0; i < filtered.size(); i++) {
			list[i] = (AddressEntry) filtered.get(i);
		}
		return list;
	}

	/* returns all addresses in the address book */
	public synchronized AddressEntry[] getAllAddresses() {
		// The array is sized from the list up front and filled in iteration order, which is sorted
		// by email.
		AddressEntry list[] = new AddressEntry[addressbook.size()];

		Iterator iterator = addressbook.iterator();
		for (int i = 0; iterator.hasNext(); i++) {
			list[i] = (AddressEntry) iterator.next();
		}
		return list;
	}

	/* Exports addresse book as SIF file */
	public void exportAsSIF(File exportFile) throws IOException {
		// Writes one toSIF line per entry in sort order, replacing any existing content of the
		// file.
		PrintWriter writer = new PrintWriter(new FileWriter(exportFile));
		for (Iterator iterator = addressbook.iterator(); iterator.hasNext();) {
			AddressEntry entry = (AddressEntry) iterator.next();
			writer.println(entry.toSIF());
		}
		writer.close();
	}

	/* Returns true if email address exists in the address book */
	public boolean exists(String email) {
		if (email == null) {
			return false;
		}

		// The raw argument is compared ignoring case, while RegMatcher receives the form returned
		// by SmtpUtil.getEmail.
		String smtpEmail = SmtpUtil.getEmail(email);
		for (Iterator iterator = addressbook.iterator(); iterator.hasNext();) {
			AddressEntry entry = (AddressEntry) iterator.next();
			if (entry.getEmail().equalsIgnoreCase(email)) {
				return true;
			} else if (RegMatcher.matches(entry.getEmail(), smtpEmail)) {
				return true;
			}
		}
		return false;
	}

	/* Returns true if any of the email addresses matches in address book */
	public boolean match(Address[] addressArray) {
		if (addressArray == null) {
			return false;
		}
		String addresses[] = new String[addressArray.length];
		for (int i = 0; i < addressArray.length; i++) {
			// Each address is passed as its toString text, so it goes through exists and its
			// SmtpUtil extraction as a string.
			addresses[i] = addressArray[i].toString();
		}
		return match(addresses);
	}

	/* Returns true if any of the email addresses matches in address book */
	public boolean match(String addresses[]) {
		if (addresses == null) {
			return false;
		}
		// Stops at the first address that exists; an empty array yields false.
		for (int i = 0; addresses != null && i < addresses.length; i++) {
			if (exists(addresses[i])) {
				return true;
			}
		}
		return false;
	}

	/* returns iterator to go through address book */
	public Iterator iterator() {
		// Hands out the sorted list's own iterator rather than a copy like getAllAddresses, so a
		// remove through it changes the book, as removeByEmail relies on.
		return addressbook.iterator();
	}

	/* Saves address book */
	public synchronized void save() throws Exception {
		// exit is inherited from AbstractManager; when it is set, nothing is written.
		if (exit) {
			return;
		}
		Attribute root = xmldata.getRoot();
		// Old entry and version children are removed first, so repeated saves replace them rather
		// than pile them up. A failed removal is only printed.
		Attribute ats[] = root.getAttributes("AddressEntry");
		for (int i = 0; ats != null && i < ats.length; i++) {
			if (!xmldata.removeAttribute(ats[i])) {
				System.out
						.println("#### AddressBook.save unable to remote attr "
								+ ats[i]);
			}
		}
		ats = root.getAttributes(TAG_ADDRESSBOOK_VERSION);
		for (int i = 0; ats != null && i < ats.length; i++) {
			if (!xmldata.removeAttribute(ats[i])) {
				System.out
						.println("#### AddressBook.save unable to remote attr "
								+ ats[i]);
			}
		}
		Attribute verAttr = new Attribute(TAG_ADDRESSBOOK_VERSION, version);
		xmldata.addAttribute(verAttr);

		for (Iterator iterator = addressbook.iterator(); iterator.hasNext();) {
			AddressEntry entry = (AddressEntry) iterator.next();
			Attribute attr = entry.toXml();
			Enumeration atrs = attr.attributes();
			while (atrs.hasMoreElements()) {
				Attribute atr = (Attribute) atrs.nextElement();
				// Each child value is wrapped in a CDATA section, so "a<b" is stored as
				// "<![CDATA[a<b]]>".
				atr.value = CDATA_PRE + atr.value + CDATA_SUF;
			}
			xmldata.addAttribute(attr);
		}
		xmldata.save();
	}

	/* CDATA tags */
	public static final String CDATA_PRE = "<![CDATA[";

	public static final String CDATA_SUF = "]]>";

	/* XML address book version tag */
	public static final String TAG_ADDRESSBOOK_VERSION = "AddressEntryVersion";

	/* version whose entry values are base64 encoded */
	public static final String TAG_ENCODED_VERSION = "1.0c";

	/* default XML tag version */
	public static final String DEFAULT_TAG_VERSION = "1.1";

	/**
	 * Reverses the base64 encoding for books of the encoded version. A null input gives "",
	 * surrounding whitespace is trimmed, and the MIME decoder skips line separators. The bytes
	 * become text in the platform default charset, and invalid base64 throws
	 * IllegalArgumentException, which the constructor loop catches per entry.
	 */
	static String unformat(String data) throws IOException {
		if (data == null) {
			return "";
		}
		data = data.trim();
		Base64.Decoder decoder = Base64.getMimeDecoder();
		return new String(decoder.decode(data));
	}

	/**
	 * Trims the value and encodes its platform-default bytes as MIME base64, in lines of 76
	 * characters separated by "\n". A 60-byte value gives 80 characters, written as 76, a newline
	 * and 4. A null input yields "".
	 */
	static String format(String data) {
		if (data == null) {
			return "";
		}
		data = data.trim();
		byte bytes[] = data.getBytes();
		return encoder.encodeToString(bytes);
	}

	private static Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});

	public static void main(String args[]) {
		if (args.length == 0) {
			System.out
					.println("Usage: java " + AddressBook.class.getName()
							+ " emails-file");
			System.exit(1);
		}
		try {
			// Loads the book named by the first argument, prints each entry, then reports whether
			// ".*" and the second argument pass exists.
			AddressBook addressbook = new AddressBook(args[0]);
			for (Iterator iterator = addressbook.iterator(); iterator.hasNext();) {
				System.out.println("[" + iterator.next() + ']');
			}
			if (addressbook.exists(".*")) {
				System.out.println("Exists .*");
			} else {
				System.out.println("Does not exist .*");
			}
			if (addressbook.exists(args[1])) {
				System.out.println("Exists " + args[1]);
			} else {
				System.out.println("Does not Exist " + args[1]);
			}

		} catch (Throwable t) {
			System.out.println(t);
		}

	}
}
