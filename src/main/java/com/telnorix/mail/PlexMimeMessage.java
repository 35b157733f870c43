package com.telnorix.mail;

import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.mail.persist.IndexEntry;
import com.telnorix.util.SmtpUtil;

import java.io.InputStream;
import java.util.Date;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

/**
 * @see MimeMessage
 */
public class PlexMimeMessage extends MimeMessage {
	/**
	 * Creates the message from its position in a folder, as MimeMessage does.
	 */
	protected PlexMimeMessage(final Folder iFolder, final int iNth) throws MessagingException {
		super(iFolder, iNth);
	}

	protected PlexMimeMessage(final Folder iFolder, final InputStream iStream, final int iNth)
			throws MessagingException {
		super(iFolder, iStream, iNth);
	}

	protected PlexMimeMessage(final Folder iFolder, final InternetHeaders iHeaders, final byte[] iContent,
			final int iNth) throws MessagingException {
		super(iFolder, iHeaders, iContent, iNth);
	}

	public PlexMimeMessage(final MimeMessage iMessage) throws MessagingException {
		super(iMessage);
	}

	public PlexMimeMessage(final Session iSession) {
		super(iSession);
	}

	public PlexMimeMessage(final Session iSession, final InputStream iStream) throws MessagingException {
		super(iSession, iStream);
	}

	/**
	 * @return the unique id of this message, or null if it cannot be computed
	 * @throws MessagingException
	 */
	protected String getUniqueID() throws MessagingException {
		// First get the arrival date of the message
		Date aDate;
		try {
			// If the arrival date can't be read, the epoch (0 ms) is used instead, so a unique id
			// can still be computed from the other inputs.
			aDate = MessageUtils.getReceivedDate(this);
		} catch (final MessagingException aExp) {
			// No Arrival date ! Whack in the epoch.
			aDate = new Date(0);
		}

		// Now we calculate the Unique id.
		String aUniqID = null;
		try {
			// The id is built from the message, its arrival time in milliseconds and its size. Any
			// runtime failure here makes this method return null instead of throwing.
			aUniqID = IndexEntry.getUniqueID(this, aDate.getTime(), getSize());
		} catch (final RuntimeException e) {
			aUniqID = null;
		}

		return aUniqID;
	}

	/**
	 * Append X-Mailer identifiable string to headers or not.
	 */
	private boolean hideXMailer = true;

	/**
	 * @return Returns the flag indicating whether X-Mailer is appended to
	 *         headers or not.
	 */
	public boolean isHideXMailer() {
		return hideXMailer;
	}

	/**
	 * @param iHideXMailer
	 *            The flag indicating whether X-Mailer should be appended or not.
	 */
	public void setHideXMailer(final boolean iHideXMailer) {
		hideXMailer = iHideXMailer;
	}

	/**
	 * @see javax.mail.internet.MimeMessage#updateHeaders()
	 */
	protected void updateHeaders() throws MessagingException {
		// The superclass runs first so that its standard headers are in place. The Message-ID set
		// below then replaces whatever value it produced.
		super.updateHeaders();

		/*
		 * Let's create the valid unique Message ID. First some rubbish text
		 * that's unique to the mailer.
		 */
		final StringBuffer aBuffer = new StringBuffer();

		// The mailer tag is written only when hiding is switched off. The default is to hide it.
		if (!hideXMailer) {
			// XMailer
			aBuffer.append("PlexMailer6.4.7$");
		}

		// Now the current time in milliseconds.
		aBuffer.append(System.currentTimeMillis() + "$");

		/*
		 * Now a unique Id for the message, followed by the domain part of the
		 * sender address.
		 */
		final String aEmail = SmtpUtil.getEmail(getFrom());
		final int aPosAt = aEmail.indexOf("@");
		aBuffer.append(getUniqueID() + (aPosAt >= 0 ? aEmail.substring(aPosAt) : "@" + aEmail));

		/*
		 * The Message-ID header value is enclosed in < and >.
		 */
		setHeader("Message-ID", "<" + aBuffer.toString() + ">");
	}
}
