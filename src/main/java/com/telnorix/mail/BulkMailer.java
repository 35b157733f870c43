package com.telnorix.mail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * Sends a message to many recipients over SMTP, either through given servers or straight to the
 * mail exchanger of each recipient's domain. Each send returns the recipients that failed, as
 * String[] {recipient, reason}. The SMTP port is the session's mail.smtp.port (25 if unset).
 */
public class BulkMailer {
	/**
	 * Delivers the message straight to the mail exchangers of each recipient's domain.
	 */
	public static ArrayList sendMessage(String[] recipients, Message message,
			Session session, PasswordAuthentication auth) {
		return sendMessage(recipients, null, message, null, session, auth);
	}

	/**
	 * Delivers the message to the recipients, one SMTP session per recipient domain.
	 * 
	 * @param from
	 *            the envelope sender, or null for the message's From address
	 * @param mxServers
	 *            the servers to hand the message to, or null for each domain's mail exchangers
	 * @param auth
	 *            the login for the servers, or null to send without one
	 */
	public static ArrayList sendMessage(String[] recipients, String from,
			Message message, String[] mxServers, Session session,
			PasswordAuthentication auth) {
		// recipients by domain, in the order given
		Map byDomain = new LinkedHashMap();
		for (int i = 0; i < recipients.length; i++) {
			// Everything after the first '@' is the domain. An address without '@' is used whole
			// as its domain. Grouping is by exact string, so differently cased domains form
			// separate groups.
			String domain = recipients[i].substring(recipients[i].indexOf('@') + 1);
			ArrayList list = (ArrayList) byDomain.get(domain);
			if (list == null) {
				list = new ArrayList();
				byDomain.put(domain, list);
			}
			list.add(recipients[i]);
		}
		ArrayList failed = new ArrayList();
		for (Iterator it = byDomain.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String domain = (String) entry.getKey();
			ArrayList list = (ArrayList) entry.getValue();
			String[] to = (String[]) list.toArray(new String[list.size()]);
			String[] servers = mxServers;
			if (servers == null) {
				try {
					// A failed lookup fails only this domain's recipients; the remaining domains
					// are still sent.
					servers = MxHelper.lookup(domain);
				} catch (RuntimeException e) {
					failed.addAll(failAll(to, e));
					continue;
				}
			}
			// Given servers are used for every domain, but each domain still gets its own SMTP
			// session.
			failed.addAll(send(domain, servers, to, from, message, session, auth));
		}
		return failed;
	}

	/**
	 * Hands the message for all recipients to the given SMTP servers (the first that answers) in
	 * one session; domain is the mail domain of those servers.
	 */
	public static ArrayList sendEmails(String[] recipients, String domain,
			String[] smtpServers, Message message, Session session,
			PasswordAuthentication auth) {
		return send(domain, smtpServers, recipients, null, message, session, auth);
	}

	protected static ArrayList send(String domain, String[] servers,
			String[] recipients, String from, Message message,
			Session session, PasswordAuthentication auth) {
		// A non-numeric mail.smtp.port throws NumberFormatException here, before the try below, so
		// it leaves this method instead of becoming a failure entry.
		int port = SmtpClient.SMTP_PORT;
		if (session != null) {
			port = Integer.parseInt(session.getProperties().getProperty(
					"mail.smtp.port", String.valueOf(SmtpClient.SMTP_PORT)));
		}
		// SmtpClient logs in only when its session asks for it
		if (auth != null) {
			// The given session's properties act as defaults underneath. That session itself is
			// left unchanged.
			Properties props = new Properties(session != null ? session
					.getProperties() : null);
			props.setProperty("mail.smtp.auth", "true");
			session = Session.getInstance(props);
		}
		try {
			return new SmtpClient(domain, servers, port, session, auth).send(
					recipients, from, message);
		} catch (Exception e) {
			// Any failure, such as connecting or a rejected MAIL FROM or DATA, fails every
			// recipient of this group with the same reason.
			return failAll(recipients, e);
		}
	}

	/**
	 * Every recipient failed for the same reason.
	 */
	protected static ArrayList failAll(String[] recipients, Exception e) {
		ArrayList failed = new ArrayList();
		for (int i = 0; i < recipients.length; i++) {
			// toString() gives the exception class name followed by its message.
			failed.add(new String[] { recipients[i], e.toString() });
		}
		return failed;
	}
}
