package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.event.InboxRetrieveEvent;
import com.telnorix.mail.icep.filters.AccountFilter;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Store;

/**
 * Stands for an account's server folder (inbox) and downloads it on its own thread: first after
 * firstTime ms, then every periodicity ms, or at once when sendReceiveNow() is called. A download
 * runs the account's filters over the folder. Folder calls pass through to inbox.
 */
public class ProxyFolder extends Folder {
	/**
	 * Downloads closer together than this many milliseconds are skipped.
	 */
	protected static long MIN_DOWNLOAD_INTERVAL = 60 * 1000;
	/**
	 * This may be null. open() then looks the folder up by name.
	 */
	protected Folder inbox;
	protected Account account;
	protected String name;
	protected long lastDownload;
	protected boolean downloading;
	// Set once the account is known, so the first nap after that does not wait.
	protected boolean firstDownloadDue;
	protected TaskAborter aborter;
	protected AccountFilter filter;

	/**
	 * The proxy of the account's folder (INBOX if null), downloaded every new-messages check
	 * interval.
	 */
	public ProxyFolder(Account account, Folder inbox) throws NoSuchProviderException,
			MessagingException {
		// MailerManager and getStore() are called before this() runs, so if they throw, no polling
		// thread is started.
		this(MailerManager.getInstance().get(account).getStore(), 0, (int) ApplicationModel
				.getConfig().getNewMessagesCheckInterval());
		synchronized (this) {
			this.account = account;
			this.inbox = inbox;
			this.name = inbox != null ? inbox.getName() : "INBOX";
			// This handles both orders. If the thread already waits in nap(), notifyAll() wakes
			// it; if it has not reached nap() yet, the flag makes that nap return at once. Either
			// way the first download does not wait a full interval.
			firstDownloadDue = true;
			notifyAll();
		}
	}

	public ProxyFolder(Store store, final int firstTime, final int periodicity) {
		super(store);
		// The loop never exits, so this thread runs as long as the process does.
		ApplicationModel.newThread(new Runnable() {
			public void run() {
				nap(firstTime);
				for (;;) {
					try {
						download();
					} catch (Throwable t) {
						ApplicationModel.getInstance().log("ProxyFolder download failed", t);
					}
					nap(periodicity);
				}
			}
		});
	}

	/**
	 * Waits the given milliseconds, or until sendReceiveNow() is called.
	 */
	protected synchronized void nap(long millis) {
		try {
			// wait(0) would block until notified, so an interval of 0 must skip the wait instead.
			if (millis > 0 && !firstDownloadDue) {
				wait(millis);
			}
		} catch (InterruptedException e) {
		}
		firstDownloadDue = false;
	}

	/**
	 * Downloads at once, on the folder's own thread.
	 */
	public synchronized void sendReceiveNow() {
		// Zero makes the MIN_DOWNLOAD_INTERVAL check in download() pass on the next call.
		lastDownload = 0;
		notifyAll();
	}

	/**
	 * Runs the account's filters over the server folder, announcing the start (101) and end (102)
	 * of the retrieval.
	 */
	public void download() {
		long now = System.currentTimeMillis();
		synchronized (this) {
			// The polling thread starts before account is set, so a null account means the proxy
			// is not ready yet. The downloading flag keeps the polling thread and direct callers
			// from downloading at the same time.
			if (downloading || account == null || now - lastDownload < MIN_DOWNLOAD_INTERVAL) {
				return;
			}
			downloading = true;
			lastDownload = now;
		}
		try {
			DispatcherSupport.getInstance().fireInboxRetrieveEvent(this,
					InboxRetrieveEvent.RETRIEVE_STARTED, aborter, null, -1);
			if (filter == null) {
				filter = new AccountFilter(account);
			}
			// The mode applies only when the folder is not open already.
			open(Folder.READ_WRITE);
			filter.handle(inbox);
		} catch (Throwable e) {
			ApplicationModel.getInstance().log(
					"ProxyFolder.download() for " + account.getEmailID() + ":" + name
							+ " failed", e);
		} finally {
			synchronized (this) {
				downloading = false;
			}
			DispatcherSupport.getInstance().fireInboxRetrieveEvent(this,
					InboxRetrieveEvent.RETRIEVE_STOPPED, aborter, null, -1);
		}
	}

	/**
	 * Looks the server folder up again when it is missing or the mailer lost its connection.
	 */
	public void open(int mode) throws MessagingException {
		Mailer mailer = MailerManager.getInstance().get(account);
		if (inbox == null || !mailer.isConnected()) {
			inbox = mailer.getStore().getDefaultFolder().getFolder(name);
		}
		if (!inbox.isOpen()) {
			inbox.open(mode);
		}
	}

	public Account getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return inbox.getFullName();
	}

	public Folder getParent() throws MessagingException {
		return inbox.getParent();
	}

	public boolean exists() throws MessagingException {
		return inbox.exists();
	}

	public Folder[] list(String pattern) throws MessagingException {
		return inbox.list(pattern);
	}

	public char getSeparator() throws MessagingException {
		return inbox.getSeparator();
	}

	public int getType() throws MessagingException {
		return inbox.getType();
	}

	public boolean create(int type) throws MessagingException {
		return inbox.create(type);
	}

	public boolean hasNewMessages() throws MessagingException {
		return inbox.hasNewMessages();
	}

	public Folder getFolder(String folderName) throws MessagingException {
		return inbox.getFolder(folderName);
	}

	public boolean delete(boolean recurse) throws MessagingException {
		return inbox.delete(recurse);
	}

	public boolean renameTo(Folder folder) throws MessagingException {
		return inbox.renameTo(folder);
	}

	public void close(boolean expunge) throws MessagingException {
		inbox.close(expunge);
	}

	public boolean isOpen() {
		return inbox != null && inbox.isOpen();
	}

	public Flags getPermanentFlags() {
		return inbox.getPermanentFlags();
	}

	public int getMessageCount() throws MessagingException {
		return inbox.getMessageCount();
	}

	public Message getMessage(int number) throws MessagingException {
		return inbox.getMessage(number);
	}

	public void appendMessages(Message[] messages) throws MessagingException {
		inbox.appendMessages(messages);
	}

	public Message[] expunge() throws MessagingException {
		return inbox.expunge();
	}

	public String toString() {
		return account.getEmailID() + ":" + name;
	}
}
