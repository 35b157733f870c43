/*
 * Maps a javax.mail folder onto a directory under the store's root path, where each numerically
 * named regular file is one message and each subdirectory is a child folder. The constructor
 * splits the given path into a parent path and a last segment, and getFullPath joins the store
 * root, parent and name. checkCacheLoaded scans the directory once, filling fileCache with message
 * file names and msgCache with parsed messages, loaded lazily, at the same indices, where index i
 * is message number i+1. getMessage, appendMessages and expunge keep both caches the same length
 * and order, and the scan only runs while fileCache is null.
 */
package com.telnorix.mail.mh;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

public class MHFolder extends Folder {
	public static final String DELIM = "/";
	public static final char DELIM_CHAR = '/';
	private boolean debug = false;
	private boolean isOpen = false;
	private int mode = Folder.READ_ONLY;
	/**
	 * Highest numeric file name seen in the scan, raised once per appended message so new files
	 * get the next unused number; e.g. files 3 and 7 give 7, and one append writes file 8.
	 */
	private int maxMsgNum = 0;
	private String name = null;
	private String path = null;
	/**
	 * Message file names in scan order; entry i is message number i+1.
	 */
	private String[] fileCache = null;
	private String[] dirCache = null;
	/**
	 * One entry per fileCache entry, null until getMessage or appendMessages parses that message.
	 */
	private Vector msgCache = null;

	public MHFolder(Store store, String path) {
		super(store);
		if (debug)
			System.err.println("NEW MHFolder: path = '" + path + "'");

		this.path = path;
		if (path.endsWith(DELIM))
			this.path = this.path.substring(0, path.length() - 1);
		// Splits at the last slash: "inbox/work/" becomes name "work" and path "inbox"; a path
		// with no slash, including "", leaves the parent path empty.
		int p = this.path.lastIndexOf(DELIM);
		if (p < 0) {
			this.name = this.path;
			this.path = "";
		} else {
			this.name = this.path.substring(p + 1);
			this.path = this.path.substring(0, p);
		}

		if (debug) {
			System.err.println("NEW MHFolder: name = '" + this.name + "'");
			System.err.println("NEW MHFolder: path = '" + this.path + "'");
		}

	}

	public void setDebug(boolean b) {
		debug = b;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		if (debug)
			System.err.println("getFullName: '" + name + "'");

		// An empty parent path means a top-level folder, so no leading slash is added.
		if (path.length() == 0)
			return name;
		return path + DELIM + name;
	}

	private String getFullPath() {
		if (debug)
			System.err.println("getFullPath: '" + name + "'");
		// With root "/mail" and full name "inbox/work" this gives "/mail/inbox/work".
		return ((MHStore) store).getPath() + DELIM + getFullName();
	}

	public int getType() throws MessagingException {
		if (debug)
			System.err.println("getType: '" + name + "'");
		return Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS;
	}

	public boolean exists() throws MessagingException {
		if (debug)
			System.err.println("exists: '" + name + "'");

		File f = new File(getFullPath());
		return (f.exists());
	}

	public boolean hasNewMessages() throws MessagingException {

		return false;
	}

	public void open(int mode) throws MessagingException {
		if (debug)
			System.err.println("open: '" + name + "' mode " + mode);
		isOpen = true;
		this.mode = mode;
		// Scans the directory now so counts and lookups work right after opening.
		checkCacheLoaded();
	}

	public void close(boolean expunge) throws MessagingException {
		if (debug)
			System.err.println("close: '" + name + "'");
		if (expunge)
			expunge();
		store.close();
		isOpen = false;
	}

	public Message[] expunge() throws MessagingException {
		if (debug)
			System.err.println("expunge: '" + name + "'");
		// Reads fileCache directly, so the cache must already be loaded by open or another call
		// that loads it.
		Vector deleted = new Vector(fileCache.length);
		Vector kept = new Vector(fileCache.length);
		Vector keptName = new Vector(fileCache.length);
		Vector deletedName = new Vector(fileCache.length);

		// Collect particulars about deleted and undeleted messages
		for (int i = 0; i < fileCache.length; i++) {
			Message m;
			// Never-loaded entries cannot carry the DELETED flag, so they are kept as null
			// placeholders, which keeps msgCache aligned with keptName.
			if ((m = (Message) msgCache.elementAt(i)) == null) {
				kept.addElement(null);
				keptName.addElement(fileCache[i]);
				continue;
			}

			if (m.getFlags().contains(Flags.Flag.DELETED)) {
				deleted.addElement(m);
				deletedName.addElement(fileCache[i]);
			} else {
				kept.addElement(m);
				keptName.addElement(fileCache[i]);
			}

		}
		Message[] delMsgs = new Message[deleted.size()];
		deleted.copyInto(delMsgs);
		String[] newFileCache = new String[keptName.size()];
		for (int i = 0; i < newFileCache.length; i++)
			newFileCache[i] = (String) keptName.elementAt(i);

		// Files are deleted by the names recorded above, before fileCache is replaced.
		for (int i = 0; i < delMsgs.length; i++) {
			// Only files of deleted messages are removed; kept files keep their names on disk, so
			// the file numbering is not compacted.
			File f = new File(getFullPath() + DELIM + (String) deletedName.elementAt(i));
			if (f.exists() && f.isFile())
				f.delete();
		}
		// Afterwards number i+1 refers to the i-th surviving file; e.g. expunging message 2 of 3
		// makes the old message 3 become number 2.
		fileCache = newFileCache;
		msgCache = kept;

		return delMsgs;
	}

	public boolean isOpen() {
		if (debug)
			System.err.println("isOpen: '" + name + "' is '" + isOpen + "'");
		return isOpen;
	}

	public Store getStore() {
		if (debug)
			System.err.println("getStore: '" + name + "'");
		return store;
	}

	public Flags getPermanentFlags() {
		if (debug)
			System.err.println("getPermanentFlags: '" + name + "'");
		return new Flags();
	}

	public int getMessageCount() throws MessagingException {
		checkCacheLoaded();
		if (debug)
			System.err.println("getMsgCount: '" + getFullName()
					+ "' has " + fileCache.length + " messages.");
		return fileCache.length;
	}

	public File getMessageFile(int msgNum) throws MessagingException {
		if (debug)
			System.err.println("getMessageFile: '" + name + "'");

		checkCacheLoaded();
		// Message numbers are 1-based, so number 1 maps to fileCache[0].
		String fullName = getFullPath() + DELIM + fileCache[msgNum - 1];
		return new File(fullName);
	}

	public Message getMessage(int msgNum) throws MessagingException {
		if (debug)
			System.err.println("getMessage: MsgNum = " + msgNum
					+ " cache.length = " + fileCache.length);
		checkCacheLoaded();

		Message m = null;
		// Returns the cached parse if there is one; otherwise the file is read once and the result
		// stored at the same index.
		if ((m = (Message) msgCache.elementAt(msgNum - 1)) != null)
			return m;

		File file = getMessageFile(msgNum);
		// A missing or non-regular file, or a read failure, yields null instead of an exception.
		if (file.exists() && file.isFile()) {
			try {
				FileInputStream fstream = new FileInputStream(file);
				m = new MHMessage(this, fstream, msgNum);
				msgCache.setElementAt(m, msgNum - 1);
				fstream.close();
			} catch (IOException e) {
				m = null;
			}
		}
		return m;
	}

	public void appendMessages(Message m[]) throws MessagingException {
		if (m == null || m.length == 0)
			return;
		checkCacheLoaded();
		if (debug)
			System.err.println("appendMessages: msgs '" + m.length + "'");

		// The enlarged array is filled during the loop but only installed after every message has
		// been written.
		String[] newFileCache = new String[fileCache.length + m.length];
		System.arraycopy(fileCache, 0, newFileCache, 0, fileCache.length);
		int idx = fileCache.length;
		try {
			for (int i = 0; i < m.length; i++) {
				// Each message gets the next number after the highest seen; e.g. maxMsgNum 7 gives
				// file "8".
				maxMsgNum++;
				String newFileName = "" + maxMsgNum;
				String fullPath = getFullPath() + DELIM
						+ newFileName;
				if (m[i] instanceof MimeMessage) {
					File file = new File(fullPath);
					if (debug)
						System.err.println("APPEND: write '" + file.getPath()
								+ "'");
					FileOutputStream fostream = new FileOutputStream(file);
					((MimeMessage) m[i]).writeTo(fostream);
					fostream.close();
					newFileCache[idx++] = newFileName;
					// The written file is read back so the cached message is built from what is on
					// disk.
					FileInputStream fstream = new FileInputStream(file);
					// message numbers are 1-based
					MHMessage mh = new MHMessage(this, fstream, msgCache.size() + 1);
					fstream.close();
					msgCache.addElement(mh);
				} else
					throw new MessagingException("can only process MimeMessages, not '"
									+ m[i].getClass().getName() + "'");
			}
		} catch (IOException e) {
			throw new MessagingException("while writing message, " + e.getMessage());
		}
		fileCache = newFileCache;
	}

	public void fetch(Message[] m, FetchProfile p) throws MessagingException {
		if (debug)
			System.err.println("fetch: '" + name + "'");

	}

	public Folder getParent() throws MessagingException {
		if (debug)
			System.err.println("getParent: '" + name + "'");

		// Looks up the parent by the stored parent path, which is the empty string for a top-level
		// folder.
		return (store.getFolder(path));
	}

	public Folder[] list(String name) throws MessagingException {
		if (debug)
			System.err.println("list: '" + this.name + "' nameSpace '" + name
					+ "'");

		Vector v = new Vector();
		checkCacheLoaded();
		// Child folders come from the scanned subdirectory names, each checked again on disk
		// before it is returned.
		for (int i = 0; i < dirCache.length; i++) {
			File f = new File(getFullPath() + DELIM + dirCache[i]);
			if (f.exists() && f.isDirectory())
				v.addElement(getFullName() + DELIM + dirCache[i]);
		}

		Folder[] folders = new Folder[v.size()];
		for (int i = 0; i < v.size(); i++) {
			String fullname = (String) v.elementAt(i);
			MHFolder fol = new MHFolder(store, fullname);
			// Children inherit this folder's debug setting.
			fol.debug = debug;
			folders[i] = fol;
		}
		return folders;

	}

	private void checkCacheLoaded() {
		if (debug)
			System.err.println("checkCacheLoaded: '" + name + "'");

		// Runs only once per folder instance, the first time the caches are needed.
		if (fileCache == null) {
			maxMsgNum = 0;
			File f = new File(getFullPath());
			if (debug)
				System.err.println("CHECKCACHE cache '" + getFullPath() + "'");
			String[] list = f.list();
			// A missing or unreadable directory lists as null and is treated as empty.
			if (list == null)
				list = new String[0];
			Vector dirs = new Vector(list.length);
			Vector files = new Vector(list.length);
			msgCache = new Vector(list.length);

			// numerically named files are messages, subdirectories are folders
			for (int i = 0; i < list.length; i++) {
				File fsub = new File(f, list[i]);
				if (fsub.exists() && fsub.isFile()) {
					try {
						// Names that are not integers are skipped, so those files never enter the
						// caches.
						int n = Integer.parseInt(list[i]);
						files.addElement(list[i]);
						msgCache.addElement((MHMessage) null);
						if (n > maxMsgNum)
							maxMsgNum = n;
					} catch (NumberFormatException e) {
					}
				} else if (fsub.exists() && fsub.isDirectory())
					dirs.addElement(list[i]);
			}
			dirCache = new String[dirs.size()];
			dirs.copyInto(dirCache);
			fileCache = new String[files.size()];
			files.copyInto(fileCache);
			if (debug)
				System.err.println("CHECKCACHE loaded " + fileCache.length
						+ " files, " + dirCache.length + " dirs.");
		}
	}

	public char getSeparator() {
		return DELIM_CHAR;
	}

	public boolean create(int arg0) throws MessagingException {
		if (debug)
			System.err.println("create: '" + name + "' type = " + arg0);
		String fullName = getFullPath();
		// mkdirs also creates missing parent directories and returns false if the directory
		// already exists.
		return (new File(fullName)).mkdirs();
	}

	public boolean delete(boolean flag) throws MessagingException {
		if (debug)
			System.err.println("delete: '" + name + "' flag " + flag);
		checkCacheLoaded();
		// Refuses to remove a folder that still holds message files.
		if (fileCache.length > 0)
			return false;
		String fullName = getFullPath();
		return (new File(fullName)).delete();
	}

	public boolean renameTo(Folder f) throws MessagingException {
		if (debug)
			System.err.println("renameTo: '" + name + "' folder " + f);
		String oldName = ((MHStore) store).getPath() + DELIM
				+ getFullName();
		String newName = ((MHStore) store).getPath() + DELIM
				+ f.getFullName();
		System.err.println("renameTo: old '" + oldName + "' new '" + newName
				+ "'");
		// Both paths start from the same store root, so the rename moves the directory within that
		// root.
		return new File(oldName).renameTo(new File(newName));
	}

	public Folder getFolder(String fullName) throws MessagingException {
		if (debug)
			System.err.println("getFolder: '" + name + "' folder " + fullName);
		// The argument is taken relative to this folder; e.g. "work" under "inbox" becomes
		// "inbox/work".
		return store.getFolder(getFullName() + DELIM + fullName);
	}
}
