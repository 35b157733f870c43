/*
 * Represents one message record of a mailbox index: its number, message ID, start and content
 * offsets, size, receive time in epoch milliseconds, a unique ID and its flags. The constructor
 * rejects out-of-range values, while setters store whatever they are given. toXml writes each
 * field as a child attribute under a MessageIndex element, and newIndexEntry reads the same tags
 * back; both sides go through flagsToString and stringToFlags for the flags text. Three
 * comparators order entries by message ID, unique ID or number, and the static getUniqueID derives
 * a hex digest from message headers plus offset and size.
 */
package com.telnorix.mail.persist;

import com.telnorix.crypto.MD5;
import com.telnorix.util.StringHelper;
import com.telnorix.xml.XmlMetaData;

import java.util.Comparator;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * An entry (record) in the mailbox index.
 */
public class IndexEntry implements Cloneable {
	// XML tags
	public static final String TAG_INDEX = "MessageIndex";

	/**
	 * Child tag names under TAG_INDEX; toXml writes and newIndexEntry reads the same constants, so
	 * renaming one means indexes written before the change can no longer be read back for that
	 * field.
	 */
	public static final String TAG_MESSAGE_NUMBER = "MessageNumber";

	public static final String TAG_RAW_ID = "RawID";

	public static final String TAG_MESSAGE_ID = "MessageID";

	public static final String TAG_START_OFFSET = "StartOffset";

	public static final String TAG_CONTENT_OFFSET = "ContentOffset";

	public static final String TAG_SIZE = "Size";

	public static final String TAG_RECEIVE_DATE = "ReceiveDate";

	public static final String TAG_UNIQUE_ID = "UniqueID";

	public static final String TAG_FLAGS = "Flags";

	public static final String MESSAGE_ID = "Message-ID";

	/**
	 * Must be positive at construction; MessageNumberComparator sorts by it.
	 */
	private int messageNumber;

	private String messageID;

	private long startOffset;

	/**
	 * Must be strictly greater than startOffset at construction, so a start of 100 needs a content
	 * offset of at least 101.
	 */
	private long contentOffset;

	private int size;

	/**
	 * Epoch milliseconds, as passed to new Date in toSimpleString; must be positive at
	 * construction.
	 */
	private long receiveDate;

	/**
	 * Never null when set through the constructor or setUniqueID, which store an empty string
	 * instead, so comparisons and equals can call methods on it without a null check.
	 */
	private String uniqueID;

	private Flags flags;

	/**
	 * Casts both arguments, so a list holding anything other than IndexEntry throws
	 * ClassCastException; orders by String.compareTo of the message IDs.
	 */
	public static class MessageIDComparator implements Comparator {
		public int compare(Object o1, Object o2) throws ClassCastException {
			IndexEntry one = (IndexEntry) o1;
			IndexEntry two = (IndexEntry) o2;
			return one.getMessageID().compareTo(two.getMessageID());
		}
	}

	public static class UniqueIDComparator implements Comparator {
		public int compare(Object o1, Object o2) throws ClassCastException {
			IndexEntry one = (IndexEntry) o1;
			IndexEntry two = (IndexEntry) o2;
			return one.getUniqueID().compareTo(two.getUniqueID());
		}
	}

	/**
	 * Sorts ascending by message number, e.g. entries numbered 3 and 7 compare as 3 - 7 = -4.
	 */
	public static class MessageNumberComparator implements Comparator {
		public int compare(Object o1, Object o2) throws ClassCastException {
			IndexEntry one = (IndexEntry) o1;
			IndexEntry two = (IndexEntry) o2;
			return one.getMessageNumber() - two.getMessageNumber();
		}
	}

	public IndexEntry(int messageNumber, String messageID, long startOffset,
			long contentOffset, int size, long receiveDate, String uniqueID,
			Flags flags) {
		if (messageNumber <= 0) {
			throw new IllegalArgumentException("Illegal message number "
					+ messageNumber);
		}
		if (messageID == null || messageID.length() == 0) {
			throw new IllegalArgumentException("Empty message ID " + messageID);
		}
		if (startOffset < 0) {
			throw new IllegalArgumentException("Illegal startOffset "
					+ startOffset);
		}
		// Equal offsets are rejected as well, e.g. start 100 with content 100 throws.
		if (contentOffset <= startOffset) {
			throw new IllegalArgumentException("Illegal contentOffset "
					+ contentOffset);
		}
		if (size <= 0) {
			throw new IllegalArgumentException("Illegal size " + size);
		}
		if (receiveDate <= 0) {
			throw new IllegalArgumentException("Illegal receiveDate "
					+ receiveDate);
		}
		if (flags == null) {
			throw new IllegalArgumentException("Null flags");
		}

		this.messageNumber = messageNumber;
		this.messageID = messageID;
		this.startOffset = startOffset;
		this.contentOffset = contentOffset;
		this.size = size;
		this.receiveDate = receiveDate;
		// Goes through the setter so a null unique ID becomes an empty string; it is the only
		// argument accepted as null or empty.
		setUniqueID(uniqueID);
		this.flags = flags;
	}

	/**
	 * Returns a constant, since equals matches on either the message ID or the unique ID and no
	 * field-based hash agrees with both.
	 */
	public int hashCode() {
		return 0;
	}

	/**
	 * Two entries are equal when either their message IDs or their unique IDs match, so records
	 * with different message IDs but the same unique ID still count as one. A null argument passes
	 * the cast and fails on the field access inside the try, which yields false.
	 */
	public boolean equals(Object e) {
		IndexEntry entry = (IndexEntry) e;
		try {
			return this.messageID.equals(entry.messageID)
					|| this.uniqueID.equals(entry.uniqueID);
		} catch (RuntimeException ex) {
			return false;
		}
	}

	public String toString() {
		return toXml().toString(2);
	}

	/**
	 * Shows receiveDate through Date.toString in the default time zone, unlike toString, which
	 * gives the XML form.
	 */
	public String toSimpleString() {
		return "IndexEntry(messageNumber=" + messageNumber + ",messageID="
				+ messageID + ",startOffset=" + startOffset
				+ ",contentOffset=" + contentOffset + ",size=" + size
				+ ",receiveDate=" + new Date(receiveDate)
				+ ",uniqueID=" + uniqueID + ",flags=" + flagsToString(flags);
	}

	public String flagsToString() {
		return flagsToString(this.flags);
	}

	/**
	 * Each tag is read in its own try, so one missing or unparsable value does not stop the
	 * others; a failed read leaves the -1 or null placeholder, which the constructor then rejects
	 * with IllegalArgumentException. Only the unique ID and the flags have usable fallbacks: an
	 * empty string and an empty Flags.
	 */
	public static IndexEntry newIndexEntry(XmlMetaData.Attribute attribute) {
		if (attribute == null) {
			throw new IllegalArgumentException("null attribute");
		}
		try {
			int messageNumber = -1;
			String messageID = null;
			long startOffset = -1;
			long contentOffset = -1;
			int size = -1;
			long receiveDate = -1;
			String uniqueID = "";
			Flags flags = null;

			try {
				messageNumber = attribute
						.getInteger(IndexEntry.TAG_MESSAGE_NUMBER);
			} catch (Exception ex) {
			}
			try {
				messageID = attribute.getString(IndexEntry.TAG_MESSAGE_ID);
			} catch (Exception ex) {
			}
			try {
				startOffset = attribute.getLong(IndexEntry.TAG_START_OFFSET);
			} catch (Exception ex) {
			}
			try {
				contentOffset = attribute
						.getLong(IndexEntry.TAG_CONTENT_OFFSET);
			} catch (Exception ex) {
			}
			try {
				size = attribute.getInteger(IndexEntry.TAG_SIZE);
			} catch (Exception ex) {
			}
			try {
				receiveDate = attribute.getLong(IndexEntry.TAG_RECEIVE_DATE);
			} catch (Exception ex) {
			}
			try {
				uniqueID = attribute.getString(IndexEntry.TAG_UNIQUE_ID);
			} catch (Exception ex) {
			}
			try {
				String s = attribute.getString(IndexEntry.TAG_FLAGS);
				flags = IndexEntry.stringToFlags(s);
			} catch (Exception ex) {
				// Covers both a missing Flags tag and a failure while parsing it, so such a record
				// loads with no flags set.
				flags = new Flags();
			}
			return new IndexEntry(messageNumber, messageID, startOffset,
					contentOffset, size, receiveDate, uniqueID, flags);
		} catch (RuntimeException e) {
			// Lets the constructor's IllegalArgumentException through unchanged; only checked
			// exceptions are wrapped.
			throw e;
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.toString());
		}
	}

	// getXXX()/setXXX() methods
	public int getMessageNumber() {
		return this.messageNumber;
	}

	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	public String getMessageID() {
		return this.messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public long getStartOffset() {
		return this.startOffset;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public long getContentOffset() {
		return this.contentOffset;
	}

	public void setContentOffset(long contentOffset) {
		this.contentOffset = contentOffset;
	}

	public int getSize() {
		return this.size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getReceiveDate() {
		return this.receiveDate;
	}

	public void setReceiveDate(long receiveDate) {
		this.receiveDate = receiveDate;
	}

	public String getUniqueID() {
		return this.uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = (uniqueID != null) ? uniqueID : "";
	}

	public Flags getFlags() {
		return this.flags;
	}

	public void setFlags(Flags flags) {
		this.flags = flags;
	}

	/**
	 * Shallow copy from Object.clone: the copy shares the same Flags instance, so adding or
	 * removing a flag on one shows up in the other unless setFlags is given a new Flags.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(
					"Unexpected CloneNotSupportedException: " + ex);
		}
	}

	/**
	 * Message number, offsets, size and date are always written; message ID, unique ID and flags
	 * are written only when non-null, and newIndexEntry looks up exactly these tags.
	 */
	public XmlMetaData.Attribute toXml() {
		XmlMetaData.Attribute attribute = new XmlMetaData.Attribute(
				TAG_INDEX, "");
		attribute.addAttribute(new XmlMetaData.Attribute(
				IndexEntry.TAG_MESSAGE_NUMBER, String
						.valueOf(this.messageNumber)));
		if (this.messageID != null) {
			attribute.addAttribute(new XmlMetaData.Attribute(
					IndexEntry.TAG_MESSAGE_ID, this.messageID));
		}
		attribute.addAttribute(new XmlMetaData.Attribute(
				IndexEntry.TAG_START_OFFSET, String.valueOf(this.startOffset)));
		attribute.addAttribute(new XmlMetaData.Attribute(
				IndexEntry.TAG_CONTENT_OFFSET, String
						.valueOf(this.contentOffset)));
		attribute.addAttribute(new XmlMetaData.Attribute(IndexEntry.TAG_SIZE,
				String.valueOf(this.size)));
		attribute.addAttribute(new XmlMetaData.Attribute(
				IndexEntry.TAG_RECEIVE_DATE, String.valueOf(this.receiveDate)));
		if (this.uniqueID != null) {
			attribute.addAttribute(new XmlMetaData.Attribute(
					IndexEntry.TAG_UNIQUE_ID, this.uniqueID));
		}
		if (this.flags != null) {
			attribute.addAttribute(new XmlMetaData.Attribute(
					IndexEntry.TAG_FLAGS, flagsToString(this.flags)));
		}
		return attribute;
	}

	// translate flags to string
	protected static String flagsToString(Flags flags) {
		// Writes known system flags as backslash names first, then user flags verbatim, joined by
		// commas with no spaces; e.g. SEEN plus user flag work gives \Seen,work, and an empty
		// Flags gives an empty string. System flags other than the six listed, such as USER, are
		// skipped. A null argument throws NullPointerException at getSystemFlags, and toXml checks
		// for null before calling.
		StringBuffer buffer = new StringBuffer(128);
		boolean first = true;

		// system flags first
		final Flags.Flag[] sysFlags = flags.getSystemFlags();
		for (int i = 0; i < sysFlags.length; i++) {
			String flagString;
			Flags.Flag flag = sysFlags[i];

			if (flag == Flags.Flag.ANSWERED) {
				flagString = "\\Answered";
			} else if (flag == Flags.Flag.DELETED) {
				flagString = "\\Deleted";
			} else if (flag == Flags.Flag.DRAFT) {
				flagString = "\\Draft";
			} else if (flag == Flags.Flag.FLAGGED) {
				flagString = "\\Flagged";
			} else if (flag == Flags.Flag.RECENT) {
				flagString = "\\Recent";
			} else if (flag == Flags.Flag.SEEN) {
				flagString = "\\Seen";
			} else {
				continue;
			}
			// first holds back the comma before the first flag actually written, even when no
			// system flag was written and a user flag comes first.
			if (first) {
				first = false;
			} else {
				buffer.append(',');
			}
			buffer.append(flagString);
		}

		// user flags next
		final String[] userFlags = flags.getUserFlags();
		for (int i = 0; i < userFlags.length; i++) {
			String flag = userFlags[i];
			if (first) {
				first = false;
			} else {
				buffer.append(',');
			}
			buffer.append(flag);
		}
		return buffer.toString();
	}

	// translate string to flags
	protected static Flags stringToFlags(String s) {
		Flags flags = new Flags();
		if (s == null || s.length() == 0) {
			return flags;
		}

		// Names match case-insensitively, so \seen reads as SEEN; every other token becomes a user
		// flag. The comma-joined output of flagsToString parses back into the same flags.
		String[] tokens = StringHelper.split(s, ",;: \t\n");
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equalsIgnoreCase("\\Answered")) {
				flags.add(Flags.Flag.ANSWERED);
			} else if (tokens[i].equalsIgnoreCase("\\Deleted")) {
				flags.add(Flags.Flag.DELETED);
			} else if (tokens[i].equalsIgnoreCase("\\Draft")) {
				flags.add(Flags.Flag.DRAFT);
			} else if (tokens[i].equalsIgnoreCase("\\Flagged")) {
				flags.add(Flags.Flag.FLAGGED);
			} else if (tokens[i].equalsIgnoreCase("\\Recent")) {
				flags.add(Flags.Flag.RECENT);
			} else if (tokens[i].equalsIgnoreCase("\\Seen")) {
				flags.add(Flags.Flag.SEEN);
			} else {
				flags.add(tokens[i]);
			}
		}
		return flags;
	}

	/**
	 * Joins subject, sender addresses, all recipients, offset and size with | separators and
	 * returns the hex MD5 digest of that text, e.g. subject Hi, no recipients, offset 0 and size
	 * 42 give Hi|<from>||0|42 before hashing. A header that cannot be read leaves its slot empty,
	 * and a null subject appends the text null, so unchanged headers at the same offset and size
	 * give the same ID.
	 */
	public static String getUniqueID(Message message, long offset,
			int size) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(message.getSubject());
		} catch (MessagingException me) {
		} catch (RuntimeException re) {
		}
		buffer.append("|");
		try {
			final Address[] addresses = message.getFrom();
			// Addresses are concatenated with no separator between them; a null array appends
			// nothing.
			for (int i = 0; addresses != null && i < addresses.length; i++) {
				buffer.append(addresses[i].toString());
			}
		} catch (MessagingException e) {

		}
		buffer.append("|");
		try {
			final Address[] addresses = message
					.getAllRecipients();
			for (int i = 0; addresses != null && i < addresses.length; i++) {
				buffer.append(addresses[i].toString());
			}
		} catch (MessagingException e) {

		}
		buffer.append("|");
		buffer.append(offset);
		buffer.append("|");
		buffer.append(size);
		MD5 md5 = new MD5();
		md5.Update(buffer.toString());
		return md5.asHex();
	}
}
