package com.telnorix.mail.pipe;

import java.io.File;
import java.util.Hashtable;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * A Java Mail Store object implementation which represents access to double 
 * named pipeline.
 */

public class NamedPipeStore extends Store {

	/**
	 * These are static, so each new store's session properties overwrite the values for every
	 * store.
	 */
	static int fetchsize = 8192;

	static boolean attemptFallback = false;

	Hashtable folders;

	/**
	 * Constructor.
	 */

	public NamedPipeStore(Session session, URLName urlname) {
		super(session, urlname);
		// Create storage for the folders
		folders = new Hashtable();
		String tmp = session.getProperty("mailicep.namedpipe.fetchsize");
		if (tmp != null) {
			try {
				// The value is never below 8192; smaller or unparsable settings leave the default
				// or larger value in place.
				fetchsize = Math.max(Integer.parseInt(tmp), 8192);
			} catch (NumberFormatException nfe) {
			}
		}
		tmp = session.getProperty("mailicep.namedpipe.attemptFallback");
		if (tmp != null) {
			attemptFallback = Boolean.valueOf(tmp).booleanValue();
		}
	}

	protected boolean protocolConnect(String host, int port,
			String user, String password) throws MessagingException {
		// Nothing to connect to
		return true;
	}

	/*
	 * Get the Default Filesystem Folder.
	 */

	public Folder getDefaultFolder() throws MessagingException {
		// The URL's file part is made absolute by a leading separator, e.g. "var/mail/x" becomes
		// "/var/mail/x" on Unix.
		if (url != null) {
			String path = url.getFile();
			if (path != null && path.length() > 0) {
				path = path.replace('/', File.separatorChar);
				return getFolder(File.separator + path);
			}
		}

		if (!attemptFallback) {
			throw new MessagingException("No default folder");
		} else {
			try {
				// Use the user's home directory as a last resort
				return getFolder(System.getProperty("user.home"));
			} catch (SecurityException ex) {
				throw new MessagingException("Access denied", ex);
			}
		}
	}

	// Return the specified folder. Check if we've already cached and
	// use the cache value if we have, otherwise create a new folder ..

	public Folder getFolder(String filename) throws MessagingException {
		// Folders are cached by the exact string given, so different spellings of one path yield
		// separate folder objects.
		Folder folder = (Folder) folders.get(filename);
		if (folder == null) {
			folder = new NamedPipeFolder(this, filename);
			folders.put(filename, folder);
		}
		return folder;
	}

	// Return the specified folder. Check if we've already cached and
	// use the cache value if we have, otherwise create a new folder ..

	public Folder getFolder(URLName urlname) throws MessagingException {
      String pathname = urlname.getFile();
      pathname = pathname.replace('/', File.separatorChar);  
		return getFolder(File.separator+pathname);
	}

	Session getSession() {
		return this.session;
	}
}
