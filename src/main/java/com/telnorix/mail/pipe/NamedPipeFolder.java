/*
 * Presents one local file as a read-only mail folder whose text is split into messages. Opening
 * the folder creates an empty message list, and each call to getMessageCount, getMessage or
 * getMessages runs loadMessages first. loadMessages parses the file only when its modification
 * time differs from the one recorded at the last load, and hasNewMessages compares that same
 * timestamp without reading. Related folders come from the owning store by absolute path, and a
 * shutdown hook closes the folder if it is still open.
 */
package com.telnorix.mail.pipe;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.FolderEvent;

/**
 * A Java Mail Folder object implementation which represents file(s) in the
 * filesystem.
 */

public class NamedPipeFolder extends Folder {
	/**
	 * Starts as HOLDS_MESSAGES and is changed only by create. list runs only when this equals
	 * HOLDS_FOLDERS, while getType reports HOLDS_MESSAGES whatever this holds.
	 */
	protected int _type;

	/**
	 * The path this folder stands for; its name, absolute path and parent give the folder's names.
	 */
	protected File _file;

	/**
	 * Parsed messages in file order, where index i holds message number i + 1. It is created by
	 * open and emptied by close and expunge, and stays null until the first open.
	 */
	protected ArrayList _messages;

	protected boolean _open;

	/**
	 * File modification time seen at the last load. It starts at 0, which File.lastModified also
	 * returns for a file that does not exist.
	 */
	protected long lastModified;

	/**
	 * Matches child names against a pattern with at most one wildcard honoured: '*' keeps names
	 * with the text before it as prefix and the text after it as suffix, so "in*.txt" accepts
	 * "inbox.txt". '%' does the same but also requires the listed directory to be this folder's
	 * file. A pattern with neither wildcard must match the name exactly.
	 */
	public class NamedPipeFilenameFilter implements FilenameFilter {
		String pattern;

		int asteriskIndex;

		int percentIndex;

		NamedPipeFilenameFilter(String pattern) {
			this.pattern = pattern;
			this.asteriskIndex = pattern.indexOf('*');
			this.percentIndex = pattern.indexOf('%');
		}

		public boolean accept(File dir, String name) {
			// '*' is checked first, so a pattern containing both wildcards is treated as a '*'
			// pattern and its '%' is matched literally.
			if (asteriskIndex > -1) {
				String prefix = pattern.substring(0, asteriskIndex);
				String suffix = pattern.substring(asteriskIndex + 1, pattern
						.length());
				return (name.startsWith(prefix) && name.endsWith(suffix));

			} else if (percentIndex > -1) {
				String prefix = pattern.substring(0, percentIndex);
				String suffix = pattern.substring(percentIndex + 1, pattern
						.length());
				return (dir.equals(_file) && name.startsWith(prefix) && name
						.endsWith(suffix));
			} else {
				return name.equals(pattern);
			}
		}
	}

	/**
	 * The name is used as a file path as given; it is neither checked for existence nor made
	 * absolute here.
	 */
	protected NamedPipeFolder(Store store, String name) {
		super(store);
		if ((name == null) || (name.length() == 0)) {
			throw new IllegalArgumentException("Filename is not specified");
		}
		_file = new File(name);
		_type = Folder.HOLDS_MESSAGES;
		_open = false;

		// Add a shutdown hook to guarantee that we'll close all
		// files ...
		try {
			// One hook is registered for each folder instance. Errors from close inside the hook
			// are ignored, and a Throwable from registering it, such as when the JVM is already
			// shutting down, is swallowed.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						if (_open)
							close(true);
					} catch (Exception ex) {
					}
				}
			});
		} catch (Throwable t) {
		}
	}

	public synchronized String getName() {
		return _file.getName();
	}

	public synchronized String getFullName() {
		return _file.getAbsolutePath();
	}

	public synchronized Folder getParent() throws MessagingException {
		return store.getFolder(_file.getParent());
	}

	public synchronized boolean exists() throws MessagingException {
		return _file.exists();
	}

	public Folder[] list(String pattern) throws MessagingException {
		if (!_file.exists()) {
			throw new FolderNotFoundException("Folder " + _file
					+ " does not exist", this);
		} else if (_type != HOLDS_FOLDERS) {
			throw new MessagingException("This folder cannot store subfolders");
		}

		try {
			String[] filenames = _file
					.list(new NamedPipeFilenameFilter(pattern));
			// Each accepted child name becomes a folder path by joining it to this folder's
			// absolute path with the platform separator.
			Folder[] result = new Folder[filenames.length];
			for (int i = 0; i < filenames.length; i++) {
				result[i] = store
						.getFolder(_file.getAbsolutePath() + File.separator
								+ filenames[i]);
			}
			return result;
		} catch (SecurityException ex) {
			throw new MessagingException("Security violation", ex);
		}
	}

	/**
	 * Get separator character between folder. We'll use the local file path
	 * separator.
	 */

	public char getSeparator() throws MessagingException {
		if (!_file.exists()) {
			throw new FolderNotFoundException("Folder " + _file
					+ " does not exist", this);
		}
		return File.separatorChar;
	}

	/**
	 * Get type of folder. Since we do not support folders, return messages
	 */

	public synchronized int getType() throws MessagingException {
		if (!_file.exists()) {
			throw new FolderNotFoundException("Folder " + _file
					+ " does not exist", this);
		}
		return HOLDS_MESSAGES;
	}

	/**
	 * Only HOLDS_MESSAGES creates anything: an empty file. The method returns false when the file
	 * could not be made, and CREATED is fired only on success.
	 */
	public synchronized boolean create(int type) throws MessagingException {
		if (_file.exists()) {
			throw new MessagingException("Folder already exists");
		}
		switch (type) {
		case HOLDS_MESSAGES:
			try {
				// The type is recorded before the file is created, so it changes even if creation
				// fails.
				_type = type;
				boolean result = _file.createNewFile();
				if (result) {
					notifyFolderListeners(FolderEvent.CREATED);
				}
				return result;
			} catch (SecurityException ex) {
				throw new MessagingException("Security violation", ex);
			} catch (Exception ex) {
				throw new MessagingException(
						"I/O error while storing messages", ex);
			}

		case HOLDS_FOLDERS:
			// Not supported
			throw new MessagingException("type " + " of HOLDS_FOLDERS"
					+ " not supported!");

		default:
			throw new IllegalArgumentException("Illegal folder type" + " "
					+ type);
		}
	}

	public boolean hasNewMessages() throws MessagingException {
		if (!_file.exists()) {
			throw new FolderNotFoundException("Folder " + _file
					+ " does not exist", this);
		}
		// Before any load, lastModified is 0, so an existing file reports new messages.
		return _file.lastModified() != lastModified;
	}

	public Folder getFolder(String name) throws MessagingException {
		return store.getFolder(_file.getAbsolutePath() + File.separator + name);
	}

	public synchronized boolean delete(boolean recurse)
			throws MessagingException {
		// Not supported
		throw new MessagingException("delete" + " not supported!");
	}

	public synchronized boolean renameTo(Folder folder)
			throws MessagingException {
		// Not supported
		throw new MessagingException("renameTo" + " is not supported");

	}

	public synchronized void open(int mode) throws MessagingException {
		if (_open) {
			throw new IllegalStateException("Folder " + this
					+ " is already opened");
		} else if (!_file.exists()) {
			throw new FolderNotFoundException("Folder " + _file
					+ " does not exist", this);
		}

		// READ_WRITE is refused. Any other mode, including READ_ONLY, opens the folder when the
		// file is readable.
		switch (mode) {
		case Folder.READ_WRITE:
			throw new MessagingException("Folder is read-only");

		default: {
			if (_file.canRead()) {
				_messages = new ArrayList();
				_open = true;

				// Notify the delegates that we've now opened this folder ..
				notifyConnectionListeners(ConnectionEvent.OPENED);

				return; // Successfullly opened
			}

			throw new MessagingException("Unable to read folder" + " " + _file);
		}
		}
	}

	/**
	 * The expunge flag is ignored. Closing a folder that is not open throws IllegalStateException,
	 * runtime exceptions pass through unchanged, and others are wrapped.
	 */
	public synchronized void close(boolean expunge) throws MessagingException {
		if (_open) {
			try {
				_open = false;
				_messages.clear();

				// Notify the delegates that we've now closed this folder ..
				notifyConnectionListeners(ConnectionEvent.CLOSED);
			} catch (RuntimeException re) {
				throw re;
			} catch (Exception ex) {
				throw new MessagingException("Unable to close folder" + " "
						+ _file, ex);
			}
		} else {
			throw new IllegalStateException("Folder " + _file
					+ " is not open");
		}
	}

	public synchronized boolean isOpen() {
		return _open;
	}

	public Flags getPermanentFlags() {
		// We don't support flags, so return an empty set of flags.
		return new Flags();
	}

	public synchronized int getMessageCount() throws MessagingException {
		if (!_open) {
			// Returns -1 for a closed folder instead of throwing.
			return -1;
		} else if (!_file.exists()) {
			throw new FolderNotFoundException("Folder " + _file
					+ " does not exist", this);
		}
		this.loadMessages();
		return _messages.size();
	}

	public synchronized Message getMessage(int messageNumber)
			throws MessagingException {
		if (!_open) {
			throw new IllegalStateException("Folder " + _file
					+ " is not open");
		} else if (!_file.exists()) {
			throw new FolderNotFoundException("Folder " + _file
					+ " does not exist", this);
		}
		this.loadMessages();
		if ((messageNumber < 1) || (messageNumber > _messages.size())) {
			throw new IndexOutOfBoundsException(
					"Message with specified number "+messageNumber+" does not exist");
		}
		
		// Messages are built with their zero-based list index as number, so the first one carries
		// 0. Requesting number 1 rewrites it to 1, giving each message a 1-based number once it is
		// fetched here.
		NamedPipeMessage mex = (NamedPipeMessage) _messages.get(
				messageNumber - 1);
		if (mex != null) {
			if (mex.getMessageNumber() != messageNumber)
				mex.setMessageNumber(messageNumber);
		}
		return mex;
	}

	public synchronized Message[] getMessages() throws MessagingException {
		if (!_open) {
			throw new IllegalStateException("Folder " + _file
					+ " is not open");
		} else if (!_file.exists()) {
			throw new FolderNotFoundException("Folder " + _file
					+ " does not exist", this);
		}

		this.loadMessages();
		
		// Copies the list into an array so the caller cannot change the folder's own list.
		Message[] result = new Message[_messages.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (Message) _messages.get(i);
		}
		return result;
	}

	// Not supported
	public synchronized void appendMessages(Message msgs[])
			throws MessagingException {
		throw new MessagingException("appendMessages() is not supported");
	}

	public synchronized Message[] expunge() throws MessagingException {
		_messages.clear();
		return new Message[0]; // no messages left in the folder ...
	}

	/**
	 * A new message begins at a line that starts with "From " and contains '@', but only once more
	 * than five lines of the current message are buffered. For example, a "From a@b" line arriving
	 * as the fourth line stays in the current message, while one arriving as the seventh line
	 * closes it. The separator line becomes the first line of the next message.
	 */
	protected synchronized void loadMessages() throws MessagingException {
		long curLastModified = _file.lastModified();
		if (curLastModified == lastModified) return;
		// The timestamp is stored before reading, so a read that fails is not retried until the
		// file changes again.
		lastModified = curLastModified;
		try (BufferedReader in = new BufferedReader(new FileReader(
					_file))) {
			String line;
			int counter = 0;
			StringBuffer sb = new StringBuffer();
			NamedPipeMessage _message = null;
			while ((line = in.readLine()) != null) {
				// A "From " line containing an address starts a new message
				if (counter > 5 && line.startsWith("From ")
						&& line.indexOf('@') != -1) {
					if (sb.length() > 0) {
						// Text is converted to bytes with the platform default charset. The
						// current list size becomes the message number passed to the constructor.
						_message = new NamedPipeMessage(this,
								new ByteArrayInputStream(sb.toString()
										.getBytes()), this._messages.size());
						this._messages.add(_message);
						System.out.println("Loaded #" + this._messages.size()
								+ " at " + new Date()
								+ ": message with subject "
								+ _message.getSubject());
						// The counter resets to 0, and the separator line appended just below
						// brings it to 1 for the new message.
						counter = 0;
						sb.setLength(0);
					}
				}
				sb.append(line + '\n');
				counter++;
			}
			// Process the last message
			if (sb.length() > 0) {
				// Text left in the buffer after the last line becomes the final message. A file
				// with no separator yields one message, and an empty file yields none.
				_message = new NamedPipeMessage(this, new ByteArrayInputStream(
						sb.toString().getBytes()), this._messages.size());
				this._messages.add(_message);
				System.out.println("Loaded #" + this._messages.size() + " at "
						+ new Date() + ": message with subject "
						+ _message.getSubject());
			}
		} catch (IOException ioex) {
			throw new MessagingException("Unable to load message from " + _file,
					ioex);
		}
	}

}
