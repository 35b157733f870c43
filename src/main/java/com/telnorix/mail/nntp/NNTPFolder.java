/*
 * Presents one newsgroup as a read-only folder over the store's single shared connection; the
 * folder with the empty name is the root, whose list() builds a fresh folder for each subscribed
 * group name. open() selects the group with GROUP and keeps the reported low article number and
 * the derived count. getMessage() then sends ARTICLE for the matching number and caches the parsed
 * result in a slot per message number until close() drops the cache. Subscriptions live in the
 * store's set and are read under the store's lock.
 */
package com.telnorix.mail.nntp;

import dog.mail.nntp.Article;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;

/**
 * A newsgroup of an NNTPStore, read only; the folder with the empty name holds the subscribed
 * newsgroups. Message n is article number first + n - 1 of the group; an article is fetched when
 * it is first asked for.
 */
class NNTPFolder extends Folder {
	private final NNTPStore nntp;
	private final String name;
	private boolean open;
	private int first;
	private int count;
	private Message[] cache;

	NNTPFolder(NNTPStore store, String name) {
		super(store);
		this.nntp = store;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return name;
	}

	public Folder getParent() throws MessagingException {
		return name.length() == 0 ? null : nntp.getDefaultFolder();
	}

	public boolean exists() throws MessagingException {
		return true;
	}

	public Folder[] list(String pattern) throws MessagingException {
		ArrayList list = new ArrayList();
		if (name.length() == 0) {
			// NNTPStore.setSubscribed is synchronized on the store, so holding the same lock keeps
			// the set from changing while it is iterated.
			synchronized (nntp) {
				for (Iterator it = nntp.subscribed.iterator(); it.hasNext();) {
					list.add(new NNTPFolder(nntp, (String) it.next()));
				}
			}
		}
		return (Folder[]) list.toArray(new Folder[list.size()]);
	}

	public char getSeparator() throws MessagingException {
		return '.';
	}

	public int getType() throws MessagingException {
		return name.length() == 0 ? HOLDS_FOLDERS : HOLDS_MESSAGES;
	}

	public boolean create(int type) throws MessagingException {
		return false;
	}

	public boolean hasNewMessages() throws MessagingException {
		return false;
	}

	/**
	 * No GROUP or other server check is made, so any name yields a folder; exists() likewise
	 * always answers true.
	 */
	public Folder getFolder(String group) throws MessagingException {
		return new NNTPFolder(nntp, group);
	}

	public boolean delete(boolean recurse) throws MessagingException {
		return false;
	}

	public boolean renameTo(Folder f) throws MessagingException {
		return false;
	}

	public boolean isSubscribed() {
		synchronized (nntp) {
			return nntp.subscribed.contains(name);
		}
	}

	public void setSubscribed(boolean subscribe) throws MessagingException {
		nntp.setSubscribed(name, subscribe);
	}

	/**
	 * Selects the group: "211 count first last group".
	 */
	public synchronized void open(int mode) throws MessagingException {
		StringTokenizer reply = new StringTokenizer(nntp.connection.command("GROUP " + name));
		// The first two tokens are the status code and the server's estimated count, both skipped;
		// the count is derived from first and last instead.
		reply.nextToken();
		reply.nextToken();
		first = Integer.parseInt(reply.nextToken());
		int last = Integer.parseInt(reply.nextToken());
		// For example, first 100 and last 104 give 5 messages; an empty group reported with last
		// below first gives 0.
		count = last >= first ? last - first + 1 : 0;
		// Slots start empty; getMessage() must only be called while open, with msgnum between 1
		// and count.
		cache = new Message[count];
		this.mode = mode;
		open = true;
	}

	public synchronized void close(boolean expunge) throws MessagingException {
		open = false;
		cache = null;
	}

	public boolean isOpen() {
		return open;
	}

	public Flags getPermanentFlags() {
		return new Flags();
	}

	public synchronized int getMessageCount() throws MessagingException {
		// A closed folder reports -1, as javax.mail does for a message count it does not know.
		return open ? count : -1;
	}

	public synchronized Message getMessage(int msgnum) throws MessagingException {
		if (cache[msgnum - 1] == null) {
			NNTPConnection c = nntp.connection;
			byte[] article;
			// Locking the connection keeps the ARTICLE status line and its following block
			// together, so another thread's command cannot land between them.
			synchronized (c) {
				c.command("ARTICLE " + (first + msgnum - 1));
				article = c.readBlock();
			}
			cache[msgnum - 1] = new Article(this, new ByteArrayInputStream(article), msgnum);
		}
		return cache[msgnum - 1];
	}

	public void appendMessages(Message[] msgs) throws MessagingException {
		throw new MethodNotSupportedException("Newsgroups are read only");
	}

	public Message[] expunge() throws MessagingException {
		throw new MethodNotSupportedException("Newsgroups are read only");
	}
}
