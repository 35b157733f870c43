/*
 * Presents a news account's folder as a read-only javax.mail Folder that wraps the store folder
 * held in inbox. Reads, searches and listener registration are forwarded to that folder, while
 * appends, copies, flag changes and structural changes throw MessagingException. While inbox is
 * null, most forwarding methods answer null, false, -1 or an empty string, and open() looks the
 * folder up again by name. download() opens the folder and prefetches headers for all articles;
 * when this folder is selected, it announces them through the dispatcher as a MESSAGE_ADDED folder
 * change. receiveNow, sendAndReceive and the inner ArticlesFetcher all lead to download(), and
 * selectedFolder together with the dispatcher's own selection decides whether a download is
 * announced or, in the fetcher loop, attempted at all.
 */
package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.event.FolderChangeEvent;
import com.telnorix.mail.icep.event.FolderChangeListener;
import com.telnorix.mail.icep.event.InboxRetrieveEvent;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.event.ConnectionListener;
import javax.mail.event.FolderListener;
import javax.mail.event.MessageChangedEvent;
import javax.mail.event.MessageChangedListener;
import javax.mail.event.MessageCountEvent;
import javax.mail.event.MessageCountListener;
import javax.mail.search.SearchTerm;

public class NntpProxyFolder extends ProxyFolder {
	static int DOWNLOAD_INTERVAL = 900000;
	/**
	 * Last folder reported by a FOLDER_SELECTED event, cleared on FOLDER_DESELECTED; the fetcher
	 * loop, folderChanged and download() each compare it with this folder.
	 */
	protected Folder selectedFolder;
	protected ArticlesFetcher fetcher;

	/**
	 * Runnable that downloads on a timer and on selection changes; its message changed and message
	 * count handlers are empty, so only folder change events reach it.
	 */
	class ArticlesFetcher implements Runnable, MessageChangedListener,
			MessageCountListener, FolderChangeListener {
		long firstTime;
		long periodicity;
		boolean shutdown;

		public void run() {
			// Waits firstTime before the first pass. Each pass then downloads only when the
			// dispatcher's current selection or selectedFolder is this outer folder, and waits
			// periodicity afterwards.
			nap(firstTime);
			while (!this.shutdown) {
				try {
					if (DispatcherSupport.getInstance().getSelectedFolder() == NntpProxyFolder.this
							|| selectedFolder == NntpProxyFolder.this) {
						download();
					}
					nap(periodicity);
				} catch (Throwable e) {
					ApplicationModel.getInstance().debug(
							"NntpProxyFolder.ArticlesFetcher.run("
									+ account.getEmailID() + ") failed", e);
				}
			}
		}

		void shutdown() {
			shutdown = true;
		}

		public void messageChanged(MessageChangedEvent event) {
		}

		public void messagesAdded(MessageCountEvent event) {
		}

		public void messagesRemoved(MessageCountEvent event) {
		}

		/**
		 * Records the selection so later passes and download() can see it, and on a selection
		 * downloads at once when this folder is the one chosen; other event types are ignored.
		 */
		public void folderChanged(FolderChangeEvent event) {
			if (event.getType() == FolderChangeEvent.FOLDER_SELECTED) {
				selectedFolder = event.getFolder();
				if (DispatcherSupport.getInstance().getSelectedFolder() == NntpProxyFolder.this
						|| selectedFolder == NntpProxyFolder.this) {
					download();
				}
			} else if (event.getType() == FolderChangeEvent.FOLDER_DESELECTED) {
				selectedFolder = null;
			}
		}
	}

	public NntpProxyFolder(Account account, Folder inbox)
			throws NoSuchProviderException, MessagingException {
		// The superclass gets the account's store from MailerManager. inbox may be null, in which
		// case name is not assigned here and open() must later find the folder by that name.
		super(MailerManager.getInstance().get(account).getStore(), 2
				* 60 * 1000, 5 * 60 * 1000);
		this.account = account;
		this.inbox = inbox;
		if (this.inbox != null) {
			this.name = inbox.getName();
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (this.inbox != null) {
			this.inbox.addConnectionListener(listener);
		}
	}

	public void addFolderListener(FolderListener listener) {
		if (this.inbox != null) {
			this.inbox.addFolderListener(listener);
		}
	}

	public void addMessageChangedListener(MessageChangedListener listener) {
		if (this.inbox != null) {
			this.inbox.addMessageChangedListener(listener);
		}
	}

	public void addMessageCountListener(MessageCountListener listener) {
		if (this.inbox != null) {
			this.inbox.addMessageCountListener(listener);
		}
	}

	/**
	 * Changes are refused: appends, copies, create, delete, expunge, rename, listing and every
	 * setFlags variant throw MessagingException instead of reaching the wrapped folder.
	 */
	public void appendMessages(Message[] messages) throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public void close(boolean expunge) throws MessagingException {
		if (this.inbox != null)
			this.inbox.close(expunge);
	}

	public void copyMessages(Message[] messages, Folder folder)
			throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public boolean create(int type) throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public boolean delete(boolean recurse) throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public boolean exists() throws MessagingException {
		if (this.inbox != null) {
			return inbox.exists();
		}
		return false;
	}

	public Message[] expunge() throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public void fetch(Message[] messages, FetchProfile profile)
			throws MessagingException {
		if (this.inbox != null) {
			inbox.fetch(messages, profile);
		}
	}

	public Folder getFolder(String folderName) throws MessagingException {
		if (inbox != null) {
			return inbox.getFolder(folderName);
		}
		return null;
	}

	public String getFullName() {
		if (inbox != null) {
			return inbox.getFullName();
		}
		return "";
	}

	public Message getMessage(int number) throws MessagingException {
		if (inbox != null) {
			return inbox.getMessage(number);
		}
		return null;
	}

	public int getMessageCount() throws MessagingException {
		if (inbox != null) {
			return inbox.getMessageCount();
		}
		// -1 rather than 0 tells callers there is no folder at all, as opposed to an empty one;
		// getMode, getType, getNewMessageCount and getUnreadMessageCount follow the same
		// convention.
		return -1;
	}

	public Message[] getMessages() throws MessagingException {
		if (inbox != null) {
			return inbox.getMessages();
		}
		return null;
	}

	public Message[] getMessages(int[] indexes) throws MessagingException {
		if (inbox != null) {
			return inbox.getMessages(indexes);
		}
		return null;
	}

	public Message[] getMessages(int start, int end) throws MessagingException {
		if (inbox != null) {
			return inbox.getMessages(start, end);
		}
		return null;
	}

	public int getMode() {
		if (inbox != null) {
			return inbox.getMode();
		}
		return -1;
	}

	public String getName() {
		if (inbox == null) {
			return "";
		}
		// The cached name is filled from the inbox on first use, but it is returned only when the
		// inbox's name contains a slash. For example, an inbox named "INBOX" yields "INBOX" even
		// if name holds something else, while an inbox name containing "/" yields the cached
		// value.
		if (name == null) {
			name = inbox.getName();
		}
		if (inbox.getName().indexOf("/") != -1) {
			return name;
		}
		return inbox.getName();
	}

	public int getNewMessageCount() throws MessagingException {
		if (inbox == null) {
			return -1;
		}
		return inbox.getNewMessageCount();
	}

	@Override
	public Folder getParent() throws MessagingException {
		return null;
	}

	public Flags getPermanentFlags() {
		if (inbox != null) {
			return inbox.getPermanentFlags();
		}
		return null;
	}

	public char getSeparator() throws MessagingException {
		if (inbox != null) {
			return inbox.getSeparator();
		}
		return 0;
	}

	public Store getStore() {
		if (inbox != null) {
			return inbox.getStore();
		}
		return null;
	}

	public int getType() throws MessagingException {
		if (inbox != null) {
			return inbox.getType();
		}
		return -1;
	}

	public int getUnreadMessageCount() throws MessagingException {
		if (inbox != null) {
			return inbox.getUnreadMessageCount();
		}
		return -1;
	}

	public URLName getURLName() throws MessagingException {
		if (inbox != null) {
			return inbox.getURLName();
		}
		return null;
	}

	public boolean hasNewMessages() throws MessagingException {
		if (inbox != null) {
			return inbox.hasNewMessages();
		}
		return false;
	}

	public boolean isOpen() {
		if (inbox != null) {
			return inbox.isOpen();
		}
		return false;
	}

	public boolean isSubscribed() {
		if (inbox != null) {
			return inbox.isSubscribed();
		}
		return false;
	}

	public Folder[] list() throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public Folder[] list(String pattern) throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public Folder[] listSubscribed() throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public Folder[] listSubscribed(String pattern) throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	/**
	 * The mode argument is never read: download() passes -1, and the folder is still opened
	 * READ_ONLY.
	 */
	public void open(int mode) throws MessagingException {
		Mailer mailer = MailerManager.getInstance().get(account);
		// The folder is looked up again by name from the store's default folder when there is none
		// yet or the account's mailer reports it is not connected, replacing any earlier inbox.
		if (inbox == null || !mailer.isConnected()) {
			inbox = mailer.getStore().getDefaultFolder().getFolder(name);
		}
		if (!inbox.isOpen()) {
			inbox.open(Folder.READ_ONLY);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		if (inbox != null) {
			inbox.removeConnectionListener(listener);
		}
	}

	public void removeFolderListener(FolderListener listener) {
		if (inbox != null) {
			inbox.removeFolderListener(listener);
		}
	}

	public void removeMessageChangedListener(MessageChangedListener listener) {
		if (inbox != null) {
			inbox.removeMessageChangedListener(listener);
		}
	}

	public void removeMessageCountListener(MessageCountListener listener) {
		if (inbox != null) {
			inbox.removeMessageCountListener(listener);
		}
	}

	public boolean renameTo(Folder folder) throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public Message[] search(SearchTerm term) throws MessagingException {
		if (inbox != null) {
			return inbox.search(term);
		}
		return null;
	}

	public Message[] search(SearchTerm term, Message[] messages)
			throws MessagingException {
		if (inbox != null) {
			return inbox.search(term, messages);
		}
		return null;
	}

	public void setFlags(int start, int end, Flags flags, boolean value)
			throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public void setFlags(int[] indicies, Flags flags, boolean value)
			throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public void setFlags(Message[] messages, Flags flags, boolean value)
			throws MessagingException {
		throw new MessagingException("Illegal method");
	}

	public void setSubscribed(boolean value) throws MessagingException {
		if (inbox != null) {
			inbox.setSubscribed(value);
		}
	}

	public String toString() {
		if (inbox != null) {
			return account.getEmailID() + ":" + getFullName();
		}
		return account.getEmailID() + "?";
	}

	public Account getAccount() {
		return account;
	}

	@Override
	public int hashCode() {
		// The hash uses only the account's email ID, matching equals, so every NntpProxyFolder of
		// one account hashes alike and compares equal whatever its folder name.
		return account.getEmailID().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Any other type, or a null argument, is never equal.
		if (!(other instanceof NntpProxyFolder)) {
			return false;
		}
		NntpProxyFolder otherFolder = (NntpProxyFolder) other;
		return account.getEmailID().equals(otherFolder.account.getEmailID());
	}

	/**
	 * receiveNow and sendAndReceive both just run download(); nothing is sent from this class.
	 */
	public void receiveNow() {
		download();
	}

	public void sendAndReceive() {
		download();
	}

	/**
	 * Fetches headers for every article and announces them as added, but only when the exec mode
	 * is EXEC_MODE_EMAIL and this folder is selected. Calls closer together than
	 * MIN_DOWNLOAD_INTERVAL are skipped.
	 */
	public void download() {
		long now = System.currentTimeMillis();
		try {
			// In any other exec mode nothing is fetched, yet the finally block still clears
			// downloading and fires RETRIEVE_STOPPED.
			if (ApplicationModel.getConfig().getExecMode() == ConfigManager.EXEC_MODE_EMAIL) {
				// Skipping here still runs the finally block, so an end event is fired without
				// any start event.
				if (now - lastDownload < MIN_DOWNLOAD_INTERVAL) {
					ApplicationModel.getInstance()
							.debug(
									"NntpProxyFolder.download("
											+ account.getEmailID() + ":"
											+ getName()
											+ ") returning because, we just "
											+ "downloaded " + (now - lastDownload) + 
											" ago" );
											return;
				}
				// Stamped before opening and fetching, so a download that fails later still holds
				// off the next attempt for the minimum interval.
				lastDownload = now;
				DispatcherSupport.getInstance().fireInboxRetrieveEvent(this,
						InboxRetrieveEvent.RETRIEVE_STARTED, aborter, null, -1);
				open(-1);
				Message[] messages = inbox.getMessages();
				// The envelope plus the listed header fields are requested for all messages in one
				// fetch call, letting the provider load them together rather than one message at a
				// time.
				FetchProfile fp = new FetchProfile();
				fp.add(FetchProfile.Item.ENVELOPE);
				fp.add("Path");
				fp.add("From");
				fp.add("Subject");
				fp.add("Newsgroups");
				fp.add("Reply-To");
				fp.add("MIME-Version");
				fp.add("Content-Type");
				fp.add("Content-Transfer-Encoding");
				fp.add("Message-ID");
				fp.add("Date");
				fp.add("Xref");
				fp.add("References");
				inbox.fetch(messages, fp);
				// Selection is tested after the fetch, so it reflects the state at the end of a
				// possibly long download; when this folder is no longer selected, the headers are
				// fetched but only logged.
				if (selectedFolder == this
						|| this == DispatcherSupport.getInstance()
								.getSelectedFolder()) {
					ApplicationModel
							.getInstance()
							.debug(
									"*******************************************NntpProxyFolder.download: "
											+ getName()
											+ " got "
											+ messages.length
											+ ", NOTIFYING NOW...");
					// All fetched messages, not just new ones, go out as a single ADDED
					// MessageCountEvent with this proxy as its source, wrapped in a MESSAGE_ADDED
					// folder change for the dispatcher's listeners.
					MessageCountEvent event = new MessageCountEvent(this,
							MessageCountEvent.ADDED, false, messages);
					DispatcherSupport.getInstance().fireFolderChangeEvent(
							new FolderChangeEvent(this, FolderChangeEvent.MESSAGE_ADDED,
									event));
				} else {
					ApplicationModel
							.getInstance()
							.debug(
									"*******************************************NntpProxyFolder.download: "
											+ getName()
											+ " got "
											+ messages.length
											+ ", NOT NOTIFYING.");
				}
			}
		} catch (Throwable e) {
			// Any failure, including a failed open or fetch, is logged and swallowed, so callers
			// such as the fetcher loop never see it.
			ApplicationModel.getInstance().log(
					this.getClass().getName() + ".download() for "
							+ account.getEmailID() + ":" + getName()
							+ " failed::::::", e);
		} finally {
			// downloading is cleared under this object's monitor before the stop event is fired.
			synchronized (this) {
				downloading = false;
			}
			DispatcherSupport.getInstance().fireInboxRetrieveEvent(this,
					InboxRetrieveEvent.RETRIEVE_STOPPED, aborter, null, -1);
		}
	}
}
