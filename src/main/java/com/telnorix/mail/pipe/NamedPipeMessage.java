/*
 * Turns one message's raw text into a read-only MIME message: the headers are parsed from the
 * stream, then the remaining body is stored as content. Address getters read headers directly,
 * falling back from From to Sender and from Reply-To to the From result. When an address fails to
 * parse with a complaint about "@domain", the code retries by appending "@localhost" to addresses
 * that lack a domain. Every setter throws IllegalWriteException, so the only value that can change
 * is the message number, through the public setMessageNumber.
 */
package com.telnorix.mail.pipe;

import com.telnorix.util.IOHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.IllegalWriteException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.NewsAddress;

/**
 * An implementation of a MimeMessage which stores data in a file.
 */

public class NamedPipeMessage extends MimeMessage {

	/**
	 * Read a message from the stream. We should either get the headers, or
	 * the headers, followed by an empty line, followed by the message's
	 * content.
	 */

	protected NamedPipeMessage(Folder folder, InputStream is, int msgno)
			throws MessagingException {
		// The headers must be read first: InternetHeaders consumes the stream up to the blank
		// line, so IOHelper.loadUntilFrom then reads only the body that remains.
		super(folder, msgno);
		// Now for the tricky part: read in the headers and message
		this.headers = new InternetHeaders(is);
		try {
			this.content = IOHelper.loadUntilFrom(is);
		} catch (IOException ioex) {
			throw new MessagingException("I/O error", ioex);
		}
	}

	/**
	 * Get the addresses in the From header, or in the Sender header if not
	 * present.
	 */

	public Address[] getFrom() throws MessagingException {
		// Returns null when neither From nor Sender is present.
		Address[] result = getAddressHeader("From");
		if (result == null) {
			result = getAddressHeader("Sender");
		}
		return result;
	}

	/**
	 * Get the specified recipient(s) of this message's headers.
	 */

	public Address[] getRecipients(MimeMessage.RecipientType type)
			throws MessagingException {
		// Several Newsgroups headers are joined with commas before being parsed as news addresses.
		if (type == MimeMessage.RecipientType.NEWSGROUPS) {
			String h = getHeader("Newsgroups", ",");
			if (h == null) {
				return null;
			} else {
				return NewsAddress.parse(h);
			}
		} else {
			return getAddressHeader(getHeaderKey(type));
		}
	}

	/**
	 * Entry point for the standard message API; applies the handling above.
	 */

	public Address[] getRecipients(Message.RecipientType type)
			throws MessagingException {
		// NEWSGROUPS is a MimeMessage.RecipientType, so it is routed to the overload above. TO, CC
		// and BCC are Message.RecipientType constants and reach the branches below instead.
		if (type instanceof MimeMessage.RecipientType) {
			return getRecipients((MimeMessage.RecipientType) type);
		} else if (type == Message.RecipientType.TO) {
			return getAddressHeader("To");
		} else if (type == Message.RecipientType.CC) {
			return getAddressHeader("Cc");
		} else if (type == Message.RecipientType.BCC) {
			return getAddressHeader("Bcc");
		} else {
			return super.getRecipients(type);
		}
	}

	/**
	 * Get the addresses in the Reply-To header, or the From addresses if not
	 * present. May return null.
	 */

	public Address[] getReplyTo() throws MessagingException {
		// May still be null when Reply-To, From and Sender are all absent.
		Address[] result = getAddressHeader("Reply-To");
		if (result == null) {
			result = getFrom();
		}
		return result;
	}

	/**
	 * Convert a given header into a array of Addresses.
	 */

	protected Address[] getAddressHeader(String headerName)
			throws MessagingException {
		// Repeated headers of the same name are joined with "," and parsed as one list.
		String h = getHeader(headerName, ",");
		if (h == null) {
			return null;
		}
		try {
			return InternetAddress.parse(h);
		} catch (AddressException ex) {
			String message = ex.getMessage();
			// The localhost retry happens only when the parser's message mentions "@domain". Any
			// other AddressException is rethrown as is.
			if ((message != null) && (message.indexOf("@domain") > -1)) {
				// try parsing this on as a local address
				try {
					return parseAddress(h, "localhost"); // don't internationalize!!
				} catch (AddressException e2) {
					throw new MessagingException("Invalid address: " + h, ex);
				}
			} else
				throw ex;
		}
	}

	/**
	 * Splits on commas and parses each trimmed token as it stands. On failure, "@" plus the host
	 * is inserted before '>' or else before " (", or is appended at the end. For example, "Ann
	 * <ann>" becomes "Ann <ann@localhost>", "bob (Bob)" becomes "bob@localhost (Bob)" and "carol"
	 * becomes "carol@localhost". A token that still fails makes the whole call throw.
	 */
	protected Address[] parseAddress(String input, String localhost)
			throws AddressException {
		Vector list = new Vector();
		for (StringTokenizer tk = new StringTokenizer(input, ","); tk.hasMoreTokens();) {
			String token = tk.nextToken().trim();
			try {
				list.addElement(new InternetAddress(token));
			} catch (AddressException ex) {
				// Add the localhost if lacking domain ..
				int endOfEmail = token.indexOf('>');
				if (endOfEmail > -1) {
					StringBuffer str = new StringBuffer();
					str.append(token.substring(0, endOfEmail));
					str.append('@').append(localhost);
					str.append(token.substring(endOfEmail));
					list.addElement(new InternetAddress(str.toString()));
				} else {
					endOfEmail = token.indexOf(" (");
					if (endOfEmail > -1) {
						StringBuffer str = new StringBuffer();
						str.append(token.substring(0, endOfEmail));
						str.append('@').append(localhost);
						str.append(token.substring(endOfEmail));
						list.addElement(new InternetAddress(str.toString()));
					} else {
						list.addElement(new InternetAddress(token + "@"
								+ localhost));
					}
				}
			}
		}
		Address[] result = new Address[list.size()];
		list.copyInto(result);
		return result;
	}

	/**
	 * Compares by identity against the shared constants and throws for any other type.
	 */
	protected String getHeaderKey(MimeMessage.RecipientType type)
			throws MessagingException {
		if (type == Message.RecipientType.TO) {
			return "To";
		} else if (type == Message.RecipientType.CC) {
			return "Cc";
		} else if (type == Message.RecipientType.BCC) {
			return "Bcc";
		} else if (type == MimeMessage.RecipientType.NEWSGROUPS) {
			return "Newsgroups";
		} else {
			throw new MessagingException("Invalid recipient type: " + type);
		}
	}

	/**
	 * This and every mutator below reject changes with IllegalWriteException, so the text loaded
	 * by the constructor is never altered.
	 */
	public void setFrom(Address address) throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void addFrom(Address[] addresses) throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void setRecipients(Message.RecipientType type, Address[] addresses)
			throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void addRecipients(Message.RecipientType type, Address[] addresses)
			throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void setReplyTo(Address[] addresses) throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void setSubject(String subject, String charset)
			throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void setSentDate(Date d) throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void setDisposition(String disposition) throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void setContentID(String cid) throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void setContentMD5(String md5) throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void setDescription(String description, String charset)
			throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	public void setDataHandler(DataHandler content) throws MessagingException {
		throw new IllegalWriteException("NamedPipeMessage["
				+ getMessageNumber() + "]" + " is read-only");
	}

	// Provide access to this internal field ...

	public void setMessageNumber(int msgnum) {
		// Widened to public so the folder can renumber a message when it is fetched.
		super.setMessageNumber(msgnum);
	}

}
