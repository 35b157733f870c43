/*
 * Keeps its own NNTPConnection, apart from any store's, and posts each message as a whole. The
 * message is serialized into memory first, so a failure to read it aborts before anything is sent.
 */
package com.telnorix.mail.nntp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;

/**
 * Posts messages to a news server (POST command); the newsgroups come from the message's
 * Newsgroups header, so the addresses given are not used.
 */
public class NNTPTransport extends Transport {
	private NNTPConnection connection;

	public NNTPTransport(Session session, URLName url) {
		super(session, url);
	}

	protected boolean protocolConnect(String host, int port, String user, String password)
			throws MessagingException {
		connection = new NNTPConnection(host, port, user, password);
		return true;
	}

	public void sendMessage(Message message, Address[] addresses) throws MessagingException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			message.writeTo(data);
		} catch (IOException e) {
			throw new MessagingException("Unable to read message", e);
		}
		// Holding the connection lock keeps POST and its article block together; a 4xx or 5xx
		// answer to POST throws before any data goes out.
		synchronized (connection) {
			connection.command("POST");
			// writeBlock throws if the server rejects the posted article.
			connection.writeBlock(data.toByteArray());
		}
	}

	public synchronized void close() throws MessagingException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
		super.close();
	}
}
