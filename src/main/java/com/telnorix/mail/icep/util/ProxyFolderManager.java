/*
 * Keeps one ProxyFolder per account and folder in a map keyed by the account's email ID followed
 * by the folder name, using "INBOX" when no folder is given. A single instance is built lazily by
 * getInstance() and registers for account change events and a shutdown hook that runs clear().
 * add() and get() create missing entries, while find() and findInbox() only look them up. add and
 * remove report changes as "folder" property changes carrying the email ID.
 */
package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.AccountChangeEvent;
import com.telnorix.mail.icep.event.AccountChangeListener;
import com.telnorix.mail.icep.event.DispatcherSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;

public class ProxyFolderManager implements AccountChangeListener {
	/**
	 * Returns a new array of the current folders in map iteration order; changing the array does
	 * not touch the map.
	 */
	public synchronized ProxyFolder[] getAll() {
		ProxyFolder[] ret = new ProxyFolder[folders.size()];
		Iterator it = folders.values().iterator();
		int i = 0;
		while (it.hasNext()) {
			ret[i++] = (ProxyFolder) it.next();
		}
		return ret;
	}

	/**
	 * The values are copied first, so the loop runs over a snapshot and calls into each folder
	 * without holding the manager's lock.
	 */
	public void sendReceiveNow() {
		int i = 0;
		for (Iterator it = new ArrayList(folders.values()).iterator(); it
				.hasNext();) {
			ProxyFolder pf = (ProxyFolder) it.next();
			pf.sendReceiveNow();

		}
	}

	public synchronized ProxyFolder add(Account account, Folder folder)
			throws NoSuchProviderException, MessagingException {
		if (account == null) {
			throw new IllegalArgumentException(
					"FolderManager.add Null account");
		}
		String folderName = null;
		if (folder == null) {
			folderName = "INBOX";
		} else {
			folderName = folder.getName();
		}
		// Key example: an account with email ID "acct" and a null folder is stored under
		// "acctINBOX". An existing entry is returned as is, so repeated adds never replace a
		// folder.
		ProxyFolder ret = (ProxyFolder) folders.get(account.getEmailID()
				+ folderName);
		if (ret == null) {
			// Only NNTP accounts with the proxy option enabled get an NntpProxyFolder; all others
			// get a plain ProxyFolder.
			if (account.isNntp()) {
				if (ApplicationModel.getConfig().isNntpProxy()) {
					ret = new NntpProxyFolder(account, folder);
				} else {
					ret = new ProxyFolder(account, folder);
				}
			} else {
				ret = new ProxyFolder(account, folder);
			}
			folders.put(account.getEmailID() + folderName, ret);
			// The old value is null and the new value is the email ID, so listeners can tell an
			// addition from a removal.
			pcs.firePropertyChange("folder", null, account.getEmailID());
		}
		return ret;
	}

	public synchronized void remove(Account account, Folder folder) {
		if (account == null) {
			throw new IllegalArgumentException(
					"FolderManager.remove Null account");
		}
		String folderName = null;
		if (folder == null) {
			folderName = "INBOX";
		} else {
			folderName = folder.getName();
		}
		Folder ret = (Folder) folders.get(account.getEmailID() + folderName);
		if (ret != null) {
			// A folder that fails to close has its store closed instead; errors from that are
			// ignored, and the entry is removed and the change fired either way.
			try {
				if (ret.isOpen()) {
					ret.close(true);
				}
			} catch (Throwable t) {
				try {
					ret.getStore().close();
				} catch (Throwable e) {

				}
			}
			folders.remove(account.getEmailID() + folderName);
			pcs.firePropertyChange("folder", account.getEmailID(), null);
		}
	}

	public synchronized ProxyFolder get(Account account, Folder folder)
			throws NoSuchProviderException, MessagingException {
		if (account == null) {
			throw new IllegalArgumentException("FolderManager.get Null account");
		}
		String folderName = null;
		if (folder == null) {
			folderName = "INBOX";
		} else {
			folderName = folder.getName();
		}
		ProxyFolder ret = (ProxyFolder) folders.get(account.getEmailID()
				+ folderName);
		// A missing entry is created through add(), which also fires the property change; the
		// monitor is reentrant, so calling the synchronized add() here is allowed.
		if (ret == null) {
			ret = add(account, folder);
		}
		return ret;
	}

	public synchronized ProxyFolder find(Account account, Folder folder) {
		if (account == null) {
			throw new IllegalArgumentException(
					"FolderManager.find Null account");
		}
		String folderName = null;
		if (folder == null) {
			folderName = "INBOX";
		} else {
			folderName = folder.getName();
		}
		// Unlike get(), this returns null for an unknown key and never creates a folder.
		return (ProxyFolder) folders
				.get(account.getEmailID() + folderName);
	}

	public synchronized ProxyFolder findInbox(Account account) {
		if (account == null) {
			throw new IllegalArgumentException(
					"FolderManager.find Null account");
		}
		return (ProxyFolder) folders.get(account.getEmailID() + "INBOX");
	}

	/**
	 * Closes open folders the same way remove() does, but fires no property change before emptying
	 * the map.
	 */
	public synchronized void clear() {
		for (Iterator it = folders.values().iterator(); it.hasNext();) {
			ProxyFolder pf = (ProxyFolder) it.next();
			try {
				if (pf.isOpen()) {
					pf.close(true);
				}
			} catch (Throwable t) {
				try {
					pf.getStore().close();
				} catch (Throwable t2) {
				}
			}
		}
		folders.clear();
	}

	public synchronized int size() {
		return folders.size();
	}

	public static synchronized void reset() {
		instance = null;
	}

	public synchronized Iterator iterator() {
		return folders.values().iterator();
	}

	public synchronized void addPropertyChangeListener(
			PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	public synchronized void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	public synchronized void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}

	public synchronized boolean hasListeners(String propertyName) {
		return pcs.hasListeners(propertyName);
	}

	public synchronized void accountChanged(AccountChangeEvent event) {
		// the account was removed: drop all of its folders
		if (event.type == AccountChangeEvent.ACCOUNT_REMOVED) {
			String account = event.account.getEmailID();
			// Matching folders are collected first and removed in a second loop, because remove()
			// deletes map entries and would otherwise disturb the key iterator; keys are matched
			// by prefix against the email ID.
			Iterator it = folders.keySet().iterator();
			Vector vect = new Vector();
			while (it.hasNext()) {
				String acc = (String) it.next();
				if (acc.startsWith(account)) {
					vect.addElement(folders.get(acc));
				}
			}
			for (int i = 0; i < vect.size(); i++) {
				Folder folder = (Folder) vect.elementAt(i);
				remove(event.account, folder);
			}
		}
	}

	public static synchronized ProxyFolderManager getInstance() {
		if (instance == null) {
			instance = new ProxyFolderManager();
		}
		return instance;
	}

	private ProxyFolderManager() {
		folders = new HashMap();
		try {
			// The shutdown hook runs clear() so open folders are closed when the JVM exits; a
			// failure to register it is ignored.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					clear();
				}
			});
		} catch (Throwable t) {
		}
		DispatcherSupport.getInstance().addAccountChangeListener(this);
	}

	private HashMap folders;
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private static ProxyFolderManager instance;
}
