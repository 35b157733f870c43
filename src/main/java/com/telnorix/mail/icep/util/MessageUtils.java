package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.AddressEntry;
import com.telnorix.mail.icep.AddressBook;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.EmailIDs;
import com.telnorix.mail.persist.PersistFolder;
import com.telnorix.mail.persist.PersistMessage;
import com.telnorix.util.holder.BooleanHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.URLName;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeMessage;
import javax.mail.search.AndTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.HeaderTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SizeTerm;

/**
 * Static helpers for reading, copying and storing messages. Address headers are read leniently:
 * an address that does not parse is left out instead of failing the whole header, since spam
 * often carries broken headers.
 */
public class MessageUtils {

	/**
	 * The sender addresses: those of the From header, then those of the Sender header not already
	 * given. Never null.
	 */
	public static Address[] getAllFrom(Message message) throws MessagingException {
		// From comes first, then Sender. A Sender already present in From is not repeated.
		// Example: From a@x, Sender a@x and b@y gives [a@x, b@y].
		ArrayList list = new ArrayList();
		addAddresses(list, message, "From");
		addAddresses(list, message, "Sender");
		return (Address[]) list.toArray(new Address[list.size()]);
	}

	/**
	 * The To, Cc and Bcc addresses. Never null.
	 */
	public static Address[] getRecipients(Message message) throws MessagingException {
		return getAllRecipients(message);
	}

	/**
	 * The addresses of one recipient header, or null if the message has none.
	 */
	public static Address[] getRecipients(Message message, Message.RecipientType type)
			throws MessagingException {
		ArrayList list = new ArrayList();
		addAddresses(list, message, headerName(type));
		// Returns null rather than an empty array when the header has no addresses.
		return list.size() == 0 ? null : (Address[]) list.toArray(new Address[list.size()]);
	}

	/**
	 * The To, Cc and Bcc addresses. Never null.
	 */
	public static Address[] getAllRecipients(Message message) throws MessagingException {
		ArrayList list = new ArrayList();
		addAddresses(list, message, "To");
		addAddresses(list, message, "Cc");
		addAddresses(list, message, "Bcc");
		return (Address[]) list.toArray(new Address[list.size()]);
	}

	/**
	 * The Reply-To addresses, or the senders if there is no Reply-To.
	 */
	public static Address[] getReplyTo(Message message) throws MessagingException {
		ArrayList list = new ArrayList();
		addAddresses(list, message, "Reply-To");
		// A Reply-To header with no parsable address counts as absent.
		if (list.size() == 0) {
			return getAllFrom(message);
		}
		return (Address[]) list.toArray(new Address[list.size()]);
	}

	/**
	 * The envelope recipient named in the first Received header with a "for" clause, or null.
	 */
	public static Address getForRecipient(Message message) throws MessagingException {
		String[] received = message.getHeader("Received");
		for (int i = 0; received != null && i < received.length; i++) {
			// Replacing CR and LF lets " for " be found across a folded line when the continuation
			// starts with a space.
			String r = received[i].replace('\r', ' ').replace('\n', ' ');
			int at = r.indexOf(" for ");
			if (at == -1) {
				continue;
			}
			// at + 5 skips " for ". The delimiters strip angle brackets and the ';' before the
			// date. Example: " for <u@h>; ..." gives "u@h".
			StringTokenizer st = new StringTokenizer(r.substring(at + 5), " \t;<>");
			if (st.hasMoreTokens()) {
				try {
					// An unparsable token moves the search on to the next Received header, not to
					// the next token.
					return new InternetAddress(st.nextToken());
				} catch (AddressException e) {
				}
			}
		}
		return null;
	}

	/**
	 * The address the message was delivered to: the Delivered-To or X-Original-To header, else
	 * the "for" clause of the Received headers, else the first recipient. Null if none is known.
	 */
	public static String getRecipient(Message message) throws MessagingException {
		String[] names = { "Delivered-To", "X-Original-To" };
		for (int i = 0; i < names.length; i++) {
			ArrayList list = new ArrayList();
			addAddresses(list, message, names[i]);
			if (list.size() > 0) {
				// addAddresses() adds only InternetAddress objects, so this cast holds.
				return ((InternetAddress) list.get(0)).getAddress();
			}
		}
		Address forRecipient = getForRecipient(message);
		if (forRecipient != null) {
			return ((InternetAddress) forRecipient).getAddress();
		}
		Address[] recipients = getAllRecipients(message);
		return recipients.length > 0 ? ((InternetAddress) recipients[0]).getAddress() : null;
	}

	/**
	 * When the message arrived: the date the store gives, else the date of the latest Received
	 * header, else the sent date. Null if none is known.
	 */
	public static Date getReceivedDate(Message message) throws MessagingException {
		Date date = message.getReceivedDate();
		if (date != null) {
			return date;
		}
		String[] received = message.getHeader("Received");
		if (received != null && received.length > 0) {
			// the first Received header is the one added last
			int semi = received[0].lastIndexOf(';');
			if (semi != -1) {
				try {
					return new MailDateFormat().parse(received[0].substring(semi + 1).trim());
				} catch (java.text.ParseException e) {
				}
			}
		}
		return message.getSentDate();
	}

	/**
	 * The date the message was sent, or when it arrived if it has no Date header.
	 */
	public static Date getSentDate(Message message) throws MessagingException {
		Date date = message.getSentDate();
		// getReceivedDate() ends with getSentDate(), which is already null here. Only the store's
		// date or a Received date can fill the gap.
		return date != null ? date : getReceivedDate(message);
	}

	public static void setReceivedDate(PersistMessage message, Date date) {
		message.setReceivedDate(date);
	}

	/**
	 * The text of every text part (plain and html) joined by newlines; never null.
	 */
	public static String getAllTextContent(Message message) throws MessagingException,
			IOException {
		StringBuffer sb = new StringBuffer();
		addText(sb, message);
		return sb.toString();
	}

	private static void addText(StringBuffer sb, Part part) throws MessagingException,
			IOException {
		if (part.isMimeType("text/*")) {
			Object content = part.getContent();
			if (content instanceof String) {
				// Each text part is followed by '\n'. Content that is not a String is skipped.
				sb.append((String) content).append('\n');
			}
		} else if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				addText(sb, mp.getBodyPart(i));
			}
		} else if (part.isMimeType("message/rfc822")) {
			// Text inside attached messages is included.
			addText(sb, (Part) part.getContent());
		}
	}

	/**
	 * Opens the folder for reading and writing, or for reading only if it cannot be written, unless
	 * it is open already. A null folder is given back as it is.
	 */
	public static Folder open(Folder folder) throws MessagingException {
		if (folder == null || folder.isOpen()) {
			return folder;
		}
		try {
			folder.open(Folder.READ_WRITE);
		} catch (MessagingException e) {
			// If the read-only open fails as well, the exception propagates.
			folder.open(Folder.READ_ONLY);
		}
		return folder;
	}

	/**
	 * A store for the mailbox URL, found by the URL's protocol among the session's providers.
	 */
	public static Store newMboxStore(Session session, URLName url) throws MessagingException {
		return session.getStore(url);
	}

	/**
	 * All messages of the open folder, with envelope, flags and UIDs fetched in one go.
	 */
	public static Message[] fetch(Folder folder) throws MessagingException {
		return fetch(folder, null, null, true, null, false, false, null);
	}

	/**
	 * The messages of the open folder to work on, with their envelope, flags and UIDs fetched in
	 * one go.
	 * 
	 * @param localFolder
	 *            the local copy of the folder, or null; messages it holds already are left out
	 * @param seen
	 *            IDs of messages handled before, or null; those messages are left out
	 * @param includeSeen
	 *            true to keep the messages of localFolder and seen too
	 * @param term
	 *            only messages matching it, or null for all
	 * @param unreadOnly
	 *            true to leave out messages flagged as seen
	 * @param includeDeleted
	 *            true to keep messages flagged as deleted
	 * @param profile
	 *            what to fetch, or null for envelope, flags and UID
	 */
	public static Message[] fetch(Folder folder, Folder localFolder, EmailIDs seen,
			boolean includeSeen, SearchTerm term, boolean unreadOnly,
			boolean includeDeleted, FetchProfile profile) throws MessagingException {
		// With a term, only matching messages are fetched and filtered.
		Message[] messages = term == null ? folder.getMessages() : folder.search(term);
		if (profile == null) {
			profile = new FetchProfile();
			profile.add(FetchProfile.Item.ENVELOPE);
			profile.add(FetchProfile.Item.FLAGS);
			profile.add(UIDFolder.FetchProfileItem.UID);
		}
		folder.fetch(messages, profile);
		ArrayList list = new ArrayList(messages.length);
		for (int i = 0; i < messages.length; i++) {
			Message m = messages[i];
			// Deleted and unread filtering apply even when includeSeen is true.
			if (!includeDeleted && m.isSet(Flags.Flag.DELETED)) {
				continue;
			}
			if (unreadOnly && m.isSet(Flags.Flag.SEEN)) {
				continue;
			}
			if (!includeSeen) {
				if (seen != null
						&& seen.match(ApplicationModel.getConfig().getMessageID(m)) != null) {
					continue;
				}
				// Only a PersistFolder is checked; any other local folder type is ignored.
				if (localFolder instanceof PersistFolder
						&& ((PersistFolder) localFolder).exists(m)) {
					continue;
				}
			}
			list.add(m);
		}
		return (Message[]) list.toArray(new Message[list.size()]);
	}

	/**
	 * A search term for the message with this Message-ID; the received date and the size narrow
	 * it down when given (null and -1 leave them out).
	 */
	public static SearchTerm makeMessageIDTerm(String messageID, Date received, int size) {
		SearchTerm term = new HeaderTerm("Message-ID", messageID);
		if (received != null) {
			term = new AndTerm(term, new ReceivedDateTerm(ComparisonTerm.EQ, received));
		}
		// A size of 0 is still matched; only a negative size leaves the size out.
		if (size >= 0) {
			term = new AndTerm(term, new SizeTerm(ComparisonTerm.EQ, size));
		}
		return term;
	}

	public static void appendMessages(Folder folder, Message[] messages)
			throws MessagingException {
		folder.appendMessages(messages);
	}

	/**
	 * Flags the message as deleted; it goes when its folder is expunged or closed with expunge.
	 */
	public static void delete(Message message) throws MessagingException {
		message.setFlag(Flags.Flag.DELETED, true);
	}

	/**
	 * Flags the message of the folder as deleted, opening the folder for writing first if needed.
	 */
	public static void deleteMessage(Folder folder, Message message) throws MessagingException {
		// A folder open read-only is reopened read-write. Closing without expunge keeps message
		// numbers stable, and the message is looked up again by number because the old Message
		// object belongs to the closed session.
		if (folder.isOpen() && folder.getMode() != Folder.READ_WRITE) {
			int number = message.getMessageNumber();
			folder.close(false);
			folder.open(Folder.READ_WRITE);
			message = folder.getMessage(number);
		}
		if (!folder.isOpen()) {
			folder.open(Folder.READ_WRITE);
		}
		delete(message);
	}

	/**
	 * A copy of the message that belongs to no folder, so changes to it stay local.
	 */
	public static Message duplicate(Session session, Message message) throws MessagingException,
			IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		// Writing out and parsing back gives a message tied to no folder.
		MimeMessage copy = new MimeMessage(session, new ByteArrayInputStream(out.toByteArray()));
		// The parsed copy starts with no flags, so the original's flags are set on it explicitly.
		copy.setFlags(message.getFlags(), true);
		return copy;
	}

	/**
	 * Adds the senders to the address book when the settings ask for received addresses to be
	 * added.
	 */
	public static void updateAddressBook(Message message) throws MessagingException, IOException {
		if (!ApplicationModel.getConfig().isAutoAddReceiveAddressesToAddressBook()) {
			return;
		}
		AddressBook book = ApplicationModel.getInstance().getAddressBook();
		AddressEntry[] entries = AddressEntry.parseFrom(message);
		for (int i = 0; i < entries.length; i++) {
			book.add(entries[i]);
		}
	}

	/**
	 * The whole message as it would be sent. gotError is set when the message could not be read
	 * in full (the headers are given then), anyAttachments when it has attachments.
	 */
	public static byte[] toBytes(Message message, BooleanHolder gotError,
			BooleanHolder anyAttachments) throws MessagingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// anyAttachments is left untouched if hasAttachment() fails. Either failure falls back
			// to writing headers only.
			anyAttachments.setValue(hasAttachment(message));
			message.writeTo(out);
		} catch (IOException e) {
			gotError.setValue(true);
			// Discards partial output so the result holds headers only.
			out.reset();
			// If reading the headers fails too, the MessagingException propagates.
			writeHeaders(out, message);
		} catch (MessagingException e) {
			gotError.setValue(true);
			out.reset();
			writeHeaders(out, message);
		}
		return out.toByteArray();
	}

	private static void writeHeaders(ByteArrayOutputStream out, Message message)
			throws MessagingException {
		for (Enumeration e = message.getAllHeaders(); e.hasMoreElements();) {
			Header h = (Header) e.nextElement();
			// getBytes() uses the platform default charset.
			byte[] line = (h.getName() + ": " + h.getValue() + "\r\n").getBytes();
			out.write(line, 0, line.length);
		}
	}

	/**
	 * True if the part is an attachment: it has a file name or an attachment disposition, or,
	 * when unnamed is true, it is any part that is not a container.
	 */
	public static boolean canBeAttached(Part part, boolean unnamed) throws MessagingException {
		if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			return true;
		}
		return unnamed && !part.isMimeType("multipart/*") && !part.isMimeType("message/rfc822");
	}

	public static boolean hasAttachment(Message message) throws MessagingException {
		// Only parts with a file name or an attachment disposition count, because unnamed is
		// false.
		return getAttachments(message).size() > 0;
	}

	/**
	 * The file names of the attachments.
	 */
	public static Object getAttachmentNames(Message message) throws MessagingException {
		ArrayList parts = getAttachments(message);
		String[] names = new String[parts.size()];
		for (int i = 0; i < names.length; i++) {
			String name = ((Part) parts.get(i)).getFileName();
			// "" keeps the positions aligned with getAttachmentDesc(); both follow the order of
			// getAttachments().
			names[i] = name != null ? name : "";
		}
		return names;
	}

	/**
	 * The descriptions (Content-Description) of the attachments.
	 */
	public static Object getAttachmentDesc(Message message) throws MessagingException {
		ArrayList parts = getAttachments(message);
		String[] descs = new String[parts.size()];
		for (int i = 0; i < descs.length; i++) {
			String desc = ((Part) parts.get(i)).getDescription();
			descs[i] = desc != null ? desc : "";
		}
		return descs;
	}

	/**
	 * True if the message shows nothing but images: it has at least one image part, and its text
	 * is shorter than the configured length.
	 */
	public static boolean onlyImages(Message message) throws MessagingException, IOException {
		ArrayList leaves = new ArrayList();
		addLeaves(leaves, message);
		boolean image = false;
		for (int i = 0; i < leaves.size(); i++) {
			Part p = (Part) leaves.get(i);
			// Any leaf that is neither image nor text gives false. This includes an attached
			// message, which addLeaves() lists as a leaf itself.
			if (p.isMimeType("image/*")) {
				image = true;
			} else if (!p.isMimeType("text/*")) {
				return false;
			}
		}
		// The comparison is strict. With a limit of 20, trimmed text of 19 characters passes and
		// 20 does not.
		return image
				&& getAllTextContent(message).trim().length() < ApplicationModel.getConfig()
						.getOnlyImagesTextLength();
	}

	/**
	 * The vCard the message carries (a text/x-vcard or text/directory part), or null.
	 */
	public static String getVcard(Message message) throws MessagingException, IOException {
		ArrayList leaves = new ArrayList();
		addLeaves(leaves, message);
		for (int i = 0; i < leaves.size(); i++) {
			Part p = (Part) leaves.get(i);
			if (p.isMimeType("text/x-vcard") || p.isMimeType("text/directory")) {
				Object content = p.getContent();
				if (content instanceof String) {
					return (String) content;
				}
			}
		}
		return null;
	}

	/**
	 * True if the text of the part holds a uuencoded block ("begin" line with mode and name);
	 * its file name is put in name.
	 * 
	 * @param text
	 *            the text of the part if already read, or null to read it from the part
	 */
	public static boolean hasUuAttachment(Part part, StringBuffer name, String text)
			throws MessagingException, IOException {
		if (text == null) {
			if (!part.isMimeType("text/plain")) {
				return false;
			}
			Object content = part.getContent();
			if (!(content instanceof String)) {
				return false;
			}
			text = (String) content;
		}
		StringTokenizer lines = new StringTokenizer(text, "\r\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			// "begin 644 pic.jpg" yields "pic.jpg". The name is read from index 10, which assumes
			// a three-digit mode. The length check needs at least one character after "begin 644
			// ".
			if (line.startsWith("begin ") && line.length() > 10
					&& Character.isDigit(line.charAt(6))) {
				// Appends to name without clearing it, so callers should pass an empty buffer.
				name.append(line.substring(10).trim());
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the folder is one of the program's own local mailboxes.
	 */
	public static boolean isPlexFolder(Folder folder) {
		return folder instanceof PersistFolder;
	}

	/**
	 * A globally unique value for a Message-ID: a random UUID at the session's mail host (or this
	 * host).
	 */
	public static String getGUID(Session session) {
		// The "mail.host" session property is preferred over the local host name.
		String host = session != null ? session.getProperty("mail.host") : null;
		if (host == null) {
			try {
				host = InetAddress.getLocalHost().getHostName();
			} catch (IOException e) {
				host = "localhost";
			}
		}
		return UUID.randomUUID().toString() + "@" + host;
	}

	/**
	 * A report on the message for spam complaints: its senders, the hosts it went through
	 * (Received headers, last hop first) and all its headers; with full, the text as well.
	 */
	public static String getAnalysisReport(Message message, boolean full)
			throws MessagingException, IOException {
		String nl = ConfigManager.lineSeparator;
		StringBuffer sb = new StringBuffer();
		sb.append(nl).append("----- Analysis -----").append(nl);
		Address[] from = getAllFrom(message);
		for (int i = 0; i < from.length; i++) {
			sb.append("Sender: ").append(from[i]).append(nl);
		}
		String[] received = message.getHeader("Received");
		for (int i = 0; received != null && i < received.length; i++) {
			// Hops are numbered from 1. The first Received header is the last hop.
			sb.append("Hop ").append(i + 1).append(": ")
					.append(received[i].replace('\r', ' ').replace('\n', ' ')).append(nl);
		}
		sb.append(nl).append("----- Headers -----").append(nl);
		for (Enumeration e = message.getAllHeaders(); e.hasMoreElements();) {
			Header h = (Header) e.nextElement();
			sb.append(h.getName()).append(": ").append(h.getValue()).append(nl);
		}
		if (full) {
			sb.append(nl).append("----- Text -----").append(nl);
			sb.append(getAllTextContent(message));
		}
		return sb.toString();
	}

	/**
	 * The parts of the message that are attachments, in order.
	 */
	private static ArrayList getAttachments(Message message) throws MessagingException {
		ArrayList leaves = new ArrayList();
		try {
			addLeaves(leaves, message);
		} catch (IOException e) {
			throw new MessagingException("Unable to read message", e);
		}
		ArrayList parts = new ArrayList();
		for (int i = 0; i < leaves.size(); i++) {
			Part p = (Part) leaves.get(i);
			// A single-part message is its own only leaf, and it never counts as its own
			// attachment.
			if (p != message && canBeAttached(p, false)) {
				parts.add(p);
			}
		}
		return parts;
	}

	/**
	 * Collects the parts that are not containers, going into multiparts and attached messages.
	 */
	private static void addLeaves(ArrayList leaves, Part part) throws MessagingException,
			IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				addLeaves(leaves, mp.getBodyPart(i));
			}
		} else if (part.isMimeType("message/rfc822")) {
			// The attached message is listed as well as its inner parts, so both can count as
			// attachments.
			leaves.add(part);
			addLeaves(leaves, (Part) part.getContent());
		} else {
			leaves.add(part);
		}
	}

	private static void addAddresses(ArrayList list, Message message, String header)
			throws MessagingException {
		String[] values = message.getHeader(header);
		if (values == null) {
			return;
		}
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			// Repeated occurrences of a header are joined with commas so they parse as one address
			// list.
			joined.append(i > 0 ? "," : "").append(values[i]);
		}
		String value = joined.toString();
		Address[] addresses;
		try {
			// false makes the parse lenient rather than strict.
			addresses = InternetAddress.parseHeader(value, false);
		} catch (AddressException e) {
			// parse each address alone and keep those that parse
			ArrayList good = new ArrayList();
			// This split also breaks a quoted display name that holds a comma. Pieces that do not
			// parse on their own are dropped.
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens()) {
				try {
					Address[] one = InternetAddress.parseHeader(st.nextToken(), false);
					for (int i = 0; i < one.length; i++) {
						good.add(one[i]);
					}
				} catch (AddressException bad) {
				}
			}
			addresses = (Address[]) good.toArray(new Address[good.size()]);
		}
		for (int i = 0; i < addresses.length; i++) {
			// InternetAddress.equals compares the address part ignoring case, so "A@x" and "a@x"
			// are kept once, at the first position seen.
			if (!list.contains(addresses[i])) {
				list.add(addresses[i]);
			}
		}
	}

	private static String headerName(Message.RecipientType type) {
		if (type == Message.RecipientType.TO) {
			return "To";
		} else if (type == Message.RecipientType.CC) {
			return "Cc";
		}
		// Any type other than TO or CC maps to "Bcc".
		return "Bcc";
	}
}
