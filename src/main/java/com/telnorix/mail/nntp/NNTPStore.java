/*
 * Opens one NNTPConnection when connected and shares it with every NNTPFolder it hands out; each
 * folder lookup builds a new folder object. Subscriptions are kept only in the in-memory set.
 */
package com.telnorix.mail.nntp;

import java.util.HashSet;
import java.util.Set;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * Store of a news server: each newsgroup is a read-only folder of articles, and the default
 * folder lists the subscribed newsgroups.
 */
public class NNTPStore extends Store {
	/**
	 * Names of the subscribed newsgroups.
	 */
	protected Set subscribed = new HashSet();

	NNTPConnection connection;

	public NNTPStore(Session session, URLName url) {
		super(session, url);
	}

	protected boolean protocolConnect(String host, int port, String user, String password)
			throws MessagingException {
		connection = new NNTPConnection(host, port, user, password);
		return true;
	}

	public synchronized void close() throws MessagingException {
		if (connection != null) {
			try {
				// QUIT is sent politely, but the finally block closes the socket and clears the
				// field even when QUIT fails, so a later close() does nothing more.
				connection.command("QUIT");
			} finally {
				connection.close();
				connection = null;
			}
		}
		super.close();
	}

	public synchronized void setSubscribed(String newsgroup, boolean subscribe) {
		if (subscribe) {
			subscribed.add(newsgroup);
		} else {
			subscribed.remove(newsgroup);
		}
	}

	public Folder getDefaultFolder() throws MessagingException {
		return new NNTPFolder(this, "");
	}

	public Folder getFolder(String name) throws MessagingException {
		return new NNTPFolder(this, name);
	}

	public Folder getFolder(URLName url) throws MessagingException {
		// The URL's file part is taken as the newsgroup name.
		return new NNTPFolder(this, url.getFile());
	}
}
