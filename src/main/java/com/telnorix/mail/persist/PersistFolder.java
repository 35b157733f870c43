/*
 * Implements a JavaMail folder backed by one local file: a directory for a folder that holds
 * subfolders, or an mbox-style data file with a sibling ".ndx" index for a folder that holds
 * messages. Opening checks the data file, loads the index through IndexFile and rebuilds it by
 * scanning for "From " lines when it is missing, empty or reported modified. Messages are served
 * by number from a cache of soft references, loaded from the shared RandomAccessFile at offsets
 * taken from the index, and stored by add, which writes an escaped copy and records an IndexEntry.
 * Expunge rewrites the whole data file from the kept messages, and several load and write paths
 * recover from a stale index by closing and reopening the folder. Most state-changing and
 * message-access methods synchronize on the folder, and each instance registers a shutdown hook
 * that closes it on JVM exit.
 */
package com.telnorix.mail.persist;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.event.IndexCreationEvent;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.DebugTimer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.ProtocolException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.FolderEvent;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Folder that keeps its messages in a single mbox-style file, where each
 * message starts with a line beginning with "From ", together with an index
 * file for fast access to the messages.
 */
public class PersistFolder extends javax.mail.Folder implements Runnable {
    /**
     * Filename filter used by list(). A pattern with '*' matches names that start with the text
     * before the first '*' and end with the text after it, so "in*x" accepts "inbox". A pattern
     * with '%' applies the same prefix and suffix test, but only when the listed directory is this
     * folder's own file. Any other pattern must equal the name exactly.
     */
    public class PersistFilenameFilter implements FilenameFilter {
        String pattern;
        int asteriskIndex;
        int percentIndex;

        /**
         * Only the first '*' and the first '%' positions are recorded; -1 means the character is
         * absent.
         */
        PersistFilenameFilter(String pattern) {
            this.pattern = pattern;
            asteriskIndex = pattern.indexOf('*');
            percentIndex = pattern.indexOf('%');
        }

        @Override
        public boolean accept(File file, String filename) {
            // '*' is tested before '%', so a pattern holding both is treated as a '*' pattern, and
            // the '%' stays inside the prefix or suffix text.
            if (asteriskIndex > -1) {
                String prefix = pattern.substring(0, asteriskIndex);
                String suffix = pattern.substring(asteriskIndex + 1,
                        pattern.length());
                return filename.startsWith(prefix) && filename.endsWith(suffix);
            } else if (percentIndex > -1) {
                String prefix = pattern.substring(0, percentIndex);
                String suffix = pattern.substring(percentIndex + 1,
                        pattern.length());
                // file is the directory being listed; comparing it with _file limits '%' matches
                // to direct children of this folder.
                return file.equals(_file) && filename.startsWith(prefix)
                        && filename.endsWith(suffix);
            } else {
                // Without a wildcard the comparison is exact and case-sensitive.
                return filename.equals(pattern);
            }
        }
    }

    /**
     * Appended to the data file's absolute path to name the index, so "/mail/inbox" is indexed in
     * "/mail/inbox.ndx".
     */
    public static final String EXT = ".ndx";
    /**
     * Size in bytes (100 KiB) from which run() may drop a loaded message from the cache.
     */
    public static final int BIG_MESSAGE = 100 * 1024;
    /**
     * Milliseconds (one minute) a big message must go unaccessed before run() drops it.
     */
    public static final int BIG_TIMEOUT = 60 * 1000;
    /**
     * The folder's path on disk: the mbox data file for HOLDS_MESSAGES, the directory for
     * HOLDS_FOLDERS.
     */
    protected File _file;
    protected File _indexFile;
    /**
     * Folder.HOLDS_FOLDERS or HOLDS_MESSAGES, set by the constructor from what is on disk and
     * overwritten by create.
     */
    protected int _type;
    /**
     * Set only at the end of a successful open and cleared in close before the data file is
     * closed; run() and the shutdown hook poll it.
     */
    protected boolean _open;
    /**
     * Read/write handle on the data file, opened in open and used by _loadMessage, add, expunge
     * and sync. PersistMessage objects built in _loadMessage also read through it.
     */
    protected RandomAccessFile _data;
    /**
     * Slot i holds a SoftReference to message number i+1, or null. Every open replaces it with a
     * new empty list, so cached messages never survive a close/open cycle.
     */
    protected ArrayList _messages; // cache of Messages
    /**
     * Holds one IndexEntry per stored message, with its message ID, offsets, size and flags; its
     * size() is the folder's message count.
     */
    protected IndexFile _indexManager; // manages index file

    // date format for headers
    static final DateFormat df = new SimpleDateFormat(
            "EEE MMM d H:m:s yyyy");

    /**
     * Only builds paths; nothing is opened here. A name that is an existing directory becomes a
     * HOLDS_FOLDERS folder. Anything else, including a name not yet on disk, becomes a
     * HOLDS_MESSAGES folder. Every instance registers its own shutdown hook.
     */
    protected PersistFolder(Store store, String filename) {
        super(store);
        if (filename == null || filename.length() == 0) {
            throw new IllegalArgumentException("Filename is not specified");
        }
        _file = new File(filename);
        _indexFile = new File(_file.getAbsolutePath() + EXT);

        // is this a file or a directory?
        _type = (_file.exists() && _file.isDirectory()) ? HOLDS_FOLDERS
                : HOLDS_MESSAGES;

        _open = false;
        // Make sure that when the VM terminates, and the user forgot to call
        // close, then the folder is closed nicely.
        try {
            // Registration fails, for example, once the JVM is already shutting down; the error is
            // ignored and the folder works without a hook.
            Runtime.getRuntime().addShutdownHook(
                    new PersistFolderShutdownHook(this));
        } catch (Throwable ignore) {
        }
    }

    // return the name of this folder
    @Override
    public synchronized String getName() {
        // The last element of the path, without its directories.
        return _file.getName();
    }

    // return the full name of this folder
    @Override
    public synchronized String getFullName() {
        return _file.getAbsolutePath();
    }

    // return parent for this folder
    @Override
    public synchronized Folder getParent() throws MessagingException {
        // The parent is looked up in the store by path, so its type follows from what is on disk.
        return store.getFolder(_file.getParent());
    }

    // does the folder exist?
    @Override
    public synchronized boolean exists() throws MessagingException {
        // True for any existing path, whether file or directory.
        return _file.exists();
    }

    /**
     * check if message exists in folder
     * 
     * @param message
     * @return true if message exists in this folder
     */
    public boolean exists(Message message) {
        // Three lookups run in order and stop at the first hit. The first is the configured
        // message ID, generated when the config returns none. The second is the raw Message-ID
        // header, looked up in the index. The last is a search over the folder's messages for that
        // Message-ID. Any Throwable along the way makes the result false, including a folder that
        // was never opened and so has no index.
        try {
            if (message instanceof PersistMessage) {
                ((PersistMessage) message).retrieveContent();
            }
            String id = ApplicationModel.getConfig().getMessageID(message);
            if (id == null || id.length() == 0) {
                id = ApplicationModel.getConfig().makeMessageID(message);
            }
            boolean exists = _indexManager.exists(id);
            String messageID = null;
            try {
                // A message without a Message-ID header leaves messageID null; the resulting
                // failure is swallowed.
                messageID = message.getHeader("Message-ID")[0];
            } catch (Exception e) {
            }

            if (!exists) {
                exists = _indexManager.exists(messageID);
            }
            if (!exists) {
                Message messages[] = null;

                // Folder.search matches the term against this folder's messages, so this last step
                // loads them and is the costly path.
                messages = super.search(MessageUtils.makeMessageIDTerm(
                        messageID, null, -1));

                exists = (messages != null && messages.length > 0);
            }

            return exists;
        } catch (Throwable ignore) {
            if (ApplicationModel.getConfig().isDebug2()) {
                ApplicationModel.getInstance().debug2(
                        "PersistFolder(" + _file + ").exists() failed", ignore);
            }
        }
        return false;
    }

    // list subfolder with given pattern
    @Override
    public Folder[] list(String pattern) throws MessagingException {
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        // Only a folder typed HOLDS_FOLDERS may be listed; a message folder throws even for a
        // pattern that would match nothing.
        if ((_type & HOLDS_FOLDERS) == 0) {
            throw new MessagingException("This folder cannot "
                    + "store subfolders");
        }
        try {
            // File.list passes this folder's directory as the first argument to accept, which the
            // '%' branch relies on.
            String list[] = _file.list(new PersistFilenameFilter(pattern));
            Folder folders[] = new Folder[list.length];
            for (int i = 0; i < list.length; i++) {
                // Children are obtained from the store by absolute path rather than built here.
                folders[i] = store.getFolder(_file.getAbsolutePath()
                        + File.separator + list[i]);
            }
            return folders;
        } catch (SecurityException e) {
            throw new MessagingException("Security violation", e);
        }
    }

    // return folder separator
    @Override
    public char getSeparator() throws MessagingException {
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        // The platform separator, the same one getFolder and list use to join names.
        return File.separatorChar;
    }

    // type of folder (whether it contains messages or folders).
    @Override
    public synchronized int getType() throws MessagingException {
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        return _type;
    }

    // create this folder
    @Override
    public synchronized boolean create(int type) throws MessagingException {
        // create refuses any existing path, whatever its type.
        if (_file.exists()) {
            throw new MessagingException("Folder already exists");
        }
        switch (type) {
        case Folder.HOLDS_MESSAGES:
            try {
                // _type is set before the file system call, so it changes even when creation
                // reports false or throws.
                _type = type;
                // createNewFile makes an empty data file. open accepts an empty file because its
                // null first line passes the "From " check.
                boolean created = _file.createNewFile();
                if (created) {
                    notifyFolderListeners(FolderEvent.CREATED);
                }
                return created;
            } catch (SecurityException e) {
                throw new MessagingException("Security violation", e);
            } catch (Exception e) {
                throw new MessagingException(
                        "I/O error while storing messages", e);
            }
        case Folder.HOLDS_FOLDERS:
            try {
                _type = type;
                // mkdirs also creates missing parent directories; listeners hear CREATED only when
                // it returns true.
                boolean created = _file.mkdirs();
                if (created) {
                    notifyFolderListeners(FolderEvent.CREATED);
                }
                return created;
            } catch (SecurityException e) {
                throw new MessagingException("Security violation", e);
            }
        default:
            throw new IllegalArgumentException("Illegal folder type " + type);
        }
    }

    // check if folder contains new messages
    @Override
    public boolean hasNewMessages() throws MessagingException {
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        try {
            // Any RuntimeException from the count is reported as no new messages rather than
            // propagated.
            return getNewMessageCount() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // return a folder with given name
    @Override
    public Folder getFolder(String name) throws MessagingException {
        // The child is resolved through the store by appending the platform separator and the
        // name, so "/mail" with "work" gives "/mail/work".
        return store.getFolder(_file.getAbsolutePath() + File.separator + name);
    }

    // delete this folder
    @Override
    public synchronized boolean delete(boolean recurse)
            throws MessagingException {
        if (_open) {
            throw new IllegalStateException("Folder is not closed");
        }
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        // Recursive delete walks subfolders depth first. It returns false at the first child that
        // cannot be deleted, leaving this folder and any later children in place.
        if (recurse) {
            try {
                if ((_type & HOLDS_FOLDERS) != 0) {
                    Folder children[] = list();
                    // delete all my children
                    for (int i = 0; i < children.length; i++) {
                        if (!children[i].delete(recurse)) {
                            return false;
                        }
                    }
                }
                _file.delete();
                notifyFolderListeners(FolderEvent.DELETED);
                return true;
            } catch (SecurityException e) {
                throw new MessagingException("Security violation", e);
            }
        } else {
            try {
                // Non-recursive delete leaves a folder that still has subfolders and reports
                // false. Otherwise the data file is deleted first, and its index only if that
                // succeeded.
                if ((_type & HOLDS_FOLDERS) != 0 && list().length > 0) {
                    // can't be deleted because there still are subfolders
                    return false;
                } else {
                    boolean deleted = _file.delete();
                    if (deleted) {
                        _indexFile.delete();
                        notifyFolderListeners(FolderEvent.DELETED);
                    }
                    return deleted;
                }
            } catch (SecurityException e) {
                throw new MessagingException("Security violation", e);
            }
        }
    }

    // rename it to new folder
    @Override
    public synchronized boolean renameTo(Folder f) throws MessagingException {
        if (_open) {
            throw new IllegalStateException("Folder is not closed");
        }
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        if (f.exists()) {
            throw new MessagingException("New folder " + f + " already exists");
        }

        try {
            // The target's full name is used as a file path; the index moves with the data file to
            // that path plus EXT.
            String newFileName = f.getFullName();
            if (newFileName == null) {
                throw new MessagingException("Cannot rename to null filename");
            }
            File oldIndexFile = new File(_file.getAbsolutePath() + EXT);
            File newIndexFile = new File(newFileName + EXT);
            _file.renameTo(new File(newFileName));
            oldIndexFile.renameTo(newIndexFile);
            ((PersistStore) store).folders.clear();
            // now broadcast this to all folder listeners
            notifyFolderRenamedListeners(this);
            return true;
        } catch (SecurityException e) {
            throw new MessagingException("Security violation", e);
        }
    }

    /**
     * A second open throws. READ_WRITE also needs a writable file, but the data file is opened
     * "rw" whatever the mode. The first line is checked, then the index is loaded and rebuilt if
     * needed. Only after that are the cache reset and _open set, so a failed open leaves the
     * folder closed.
     */
    @Override
    public synchronized void open(int mode) throws MessagingException {
        // check if folder is already open
        if (_open) {
            throw new IllegalStateException("Folder " + this
                    + " is already opened");
        }
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }

        switch (mode) {
        case READ_WRITE:
            if (!_file.canWrite()) {
                throw new MessagingException("Folder is read-only " + _file);
            }
            break;
        default:
            break;
        }
        if (!_file.canRead()) {
            throw new MessagingException("Unable to read folder " + _file);
        }
        try {
            DebugTimer.getInstance().push(
                    "PersistFolder[" + getName() + "].open(" + mode + ")");
            _data = new RandomAccessFile(_file, "rw");
            String line = null;
            line = _data.readLine();

            // does the mailbox start with from?
            if (line != null && !line.startsWith("From ")) {
                // An empty file reads a null first line and is accepted; any other file must start
                // with an mbox "From " separator.
                throw new MessagingException("Mailbox \"" + getName()
                        + "\" is not Indexed-Mailer format (Missing From)",
                        new ProtocolException());
            }
            try {
                _indexManager = new IndexFile(_file.getAbsolutePath(),
                        _indexFile.getAbsolutePath());
            } catch (Exception e) {
                // An index that cannot be loaded is deleted and constructed again. If that also
                // throws, the error propagates and open fails.
                _indexFile.delete();
                _indexManager = new IndexFile(_file.getAbsolutePath(),
                        _indexFile.getAbsolutePath());
            }
            // Any one of the three tests forces a rebuild. For example, a 5000-byte data file with
            // an index of 0 entries counts as a corrupted index. Saving stays disabled until
            // createIndex re-enables it after its scan.
            if (!_indexFile.exists() || // the index file doesn't exist yet
                    (_file.length() != 0 && _indexManager.size() == 0)
                    // the index file is corrupted
                    || (_indexManager.isMailboxModified())) {
                // the data file has changed!
                _indexManager.disableSaving(); // don't let createIndex() save
                // createIndex rebuilds the index before it returns, so the folder opens with all
                // of its messages indexed.
                createIndex();
            }
        } catch (RuntimeException e) {
            // Runtime and messaging errors pass through unchanged; only other exceptions are
            // printed and wrapped.
            throw e;
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new MessagingException("Unable to open folder " + _file, e);
        } finally {
            DebugTimer.getInstance().pop();
        }
        // The cache is replaced after any rebuild, so no message object from before this open is
        // returned by number.
        _messages = new ArrayList();
        _open = true;
        notifyConnectionListeners(ConnectionEvent.OPENED);
    }

    /**
     * close this folder
     */
    @Override
    public synchronized void close(boolean expunge) throws MessagingException {
        if (!_open) {
            throw new IllegalStateException("Folder " + _file
                    + " is not open");
        }

        try {
            // Expunge runs while _open is still true, because expunge rejects a closed folder.
            if (expunge) { // also expunge (delete all messages marked delete)
                expunge();
            }
            // Clearing _open before the I/O lets run() stop at its next wake-up. If expunge
            // throws, the folder stays open.
            _open = false;
            sync();
            // close the stream to the physical file.
            _data.close();
            // force the latest update of the indexes to be saved.
            _indexManager.save();
            notifyConnectionListeners(ConnectionEvent.CLOSED);
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw new MessagingException("Unable to close folder " + _file, e);
        } catch (Exception e) {
            throw new MessagingException("Unable to close folder/index "
                    + _file, e);
        }
    }

    /**
     * return open state of the folder
     */
    @Override
    public synchronized boolean isOpen() {
        return _open;
    }

    /**
     * return flags supported by this folder
     */
    @Override
    public Flags getPermanentFlags() {
        return new Flags();
    }

    /**
     * return message count in mailbox
     */
    @Override
    public synchronized int getMessageCount() throws MessagingException {
        // A closed folder reports -1 instead of throwing. An open one reports the index size,
        // which may include messages that later fail to load.
        if (!_open) {
            return -1; // folder is not open
        }
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        return _indexManager.size();
    }

    /**
     * return message for given message number
     */
    @Override
    public synchronized Message getMessage(int number)
            throws MessagingException {
        // Numbers run from 1 to the index size; 0 or size+1 throws before the cache is consulted.
        if (!_open) {
            throw new IllegalStateException("Folder " + _file
                    + " is not open");
        }
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        // message numbers start at one
        if (number < 1 || number > _indexManager.size()) {
            throw new IndexOutOfBoundsException(
                    "Message with specified number " + number
                            + " does not exist");
        }
        // A cache slot holds a SoftReference, so a cleared reference, a slot set to null by run(),
        // or a slot not yet filled all end up in the IndexOutOfBounds path below.
        try {
            // get throws for a slot beyond the list's end, and that also reaches the loading path
            // below.
            SoftReference ref = (SoftReference) _messages.get(number - 1);
            PersistMessage message = ref == null ? null : (PersistMessage) ref.get();
            if (message == null) {
                throw new IndexOutOfBoundsException(
                        "Message with specified number " + number
                                + " does not exist");
            }
            // A cached message takes the requested number when its stored one differs.
            if (message != null && message.getMessageNumber() != number) {
                message.setMessageNumber(number);
            }
            return message;
        } catch (IndexOutOfBoundsException e) {
            Message msg = null;
            try {
                // If loading fails, the index is rebuilt and the original error is still
                // rethrown.
                msg = loadMessage(number);
            } catch (IndexOutOfBoundsException outex) {
                // createIndex runs only for its effect, and its failure is ignored; the caller
                // still gets the original IndexOutOfBoundsException.
                try {
                    createIndex();
                } catch (Exception ioex) {
                }
                throw outex;
            }
            return msg;
        }
    }

    /**
     * return message array for this folder
     */
    @Override
    public synchronized Message[] getMessages() throws MessagingException {
        if (!_open) {
            throw new IllegalStateException("Folder " + _file
                    + " is not open");
        }
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        // Messages that report removal or an out-of-range number are skipped. The array can
        // therefore be shorter than getMessageCount, and position i need not hold message i+1.
        ArrayList list = new ArrayList();
        for (int i = 0, n = _indexManager.size(); i < n; i++) {
            try {
                Message m = getMessage(i + 1);
                list.add(m);
            } catch (MessageRemovedException ex) {
            } catch (IndexOutOfBoundsException e) {
            }
        }
        Message messages[] = new Message[list.size()];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = (Message) list.get(i);
        }
        return messages;
    }

    /**
     * append new messages to this folder
     */
    @Override
    public synchronized void appendMessages(Message[] messages)
            throws MessagingException {
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }
        try {
            DebugTimer.getInstance().push(
                    "PersistFolder[" + getName() + "].appendMessages()");
            // A closed folder is opened READ_WRITE for the append and closed again with expunge at
            // the end; an open folder is left open.
            boolean wasOpen = _open;
            if (!_open) {
                // open it here and close it again when done
                open(READ_WRITE);
            }
            ArrayList successfullyAppendedMessages = new ArrayList(messages.length);
            // New messages are numbered after the current count. With 5 indexed and 3 appended,
            // they get 6, 7 and 8; a message that is skipped or rejected still uses up its number.
            int total = _indexManager.size();
            for (int i = 0; i < messages.length; i++) {
                // Only MimeMessage inputs are copied; other Message types are passed over without
                // notice.
                if (messages[i] instanceof MimeMessage) {
                    try {
                        PersistMessage message = new PersistMessage(this,
                                (MimeMessage) messages[i], total + i + 1);

                        try {
                            // These two headers are dropped from the stored copy; a failure to
                            // remove them is ignored.
                            message.removeHeader("X-Duplicate");
                            message.removeHeader("X-URLName");
                        } catch (Exception ingore) {
                        }
                        // add returns false for an already indexed message ID or unique ID. Only
                        // accepted copies get flags and are reported to listeners.
                        if (add(message)) {
                            // Source flags are copied, then DELETED is cleared, so an appended
                            // message never arrives marked for deletion.
                            message.setFlags(messages[i].getFlags(), true);
                            message.setFlag(Flags.Flag.DELETED, false);
                            successfullyAppendedMessages.add(message);
                        }
                    } catch (MessagingException e) {
                        // A "No such article in group" failure only skips that message. It may
                        // arrive as an IOException chained inside a MessagingException or thrown
                        // directly. Any other failure aborts the whole append.
                        Exception rootException = e.getNextException();
                        if ((rootException instanceof IOException)
                                && (rootException.toString().indexOf(
                                        "No such article in group") != -1)) {
                            ApplicationModel
                                    .getInstance()
                                    .debug("PersistFolder["
                                            + getName()
                                            + "].appendMessages: Unable to find article",
                                            e);
                        } else {
                            throw e;
                        }
                    } catch (IOException e) {
                        if (e.toString().indexOf("No such article in group") != -1) {
                            ApplicationModel
                                    .getInstance()
                                    .debug("PersistFolder["
                                            + getName()
                                            + "].appendMessages: Unable to find article",
                                            e);
                        } else {
                            ApplicationModel
                                    .getInstance()
                                    .debug("PersistFolder["
                                            + getName()
                                            + "].appendMessages: Unable to find article: "
                                            + e.toString());
                            // Other I/O failures are logged and rethrown, and the outer handler
                            // wraps them in a MessagingException.
                            throw e;
                        }
                    } catch (IllegalArgumentException e) {
                        // Messages rejected with IllegalArgumentException are logged and skipped.
                        ApplicationModel
                                .getInstance()
                                .log("PersistFolder["
                                        + getName()
                                        + "].appendMessages: Unable to add message",
                                        e);
                    }
                }
            }
            // Listeners get one MessageAdded event covering all accepted messages, after the loop.
            if (successfullyAppendedMessages.size() > 0) {
                Message added[] = new Message[successfullyAppendedMessages
                        .size()];
                for (int i = 0; i < successfullyAppendedMessages.size(); i++) {
                    added[i] = (Message) successfullyAppendedMessages.get(i);
                }
                notifyMessageAddedListeners(added);
            }
            // The data file is forced to disk before an implicit close; close with expunge then
            // also removes any messages flagged deleted.
            sync();
            if (!wasOpen) {
                close(true);
            }
        } catch (java.io.IOException e) {
            throw new MessagingException("Unable to append messages", e);
        } finally {
            DebugTimer.getInstance().pop();
        }
    }

    /**
     * expunge all messages flagged as deleted
     */
    @Override
    public synchronized Message[] expunge() throws MessagingException {
        if (!_open) {
            throw new IllegalStateException("Folder " + _file
                    + " is not open");
        }
        if (!_file.exists()) {
            throw new FolderNotFoundException("Folder " + _file
                    + " does not exist", this);
        }

        // Expunge logs and returns an empty array without removing anything when two things hold.
        // The integer quotient of total over free heap memory is below 0.2, and more than 100
        // messages are indexed.
        if (Runtime.getRuntime().totalMemory()
                / Runtime.getRuntime().freeMemory() < 0.2
                && _indexManager.size() > 100) {
            try {
                ApplicationModel.getInstance().debug(
                        "PersistFolder.expunge(" + _file + "), # "
                                + _indexManager.size() + ", size "
                                + _data.length()
                                + " returning because"
                                + " memory too low and too many messages. "
                                + "(We may scew up)");
            } catch (Exception ignore) {
            }
            return new Message[0]; // return early.
        }

        Message[] messages = null;
        boolean found = false;
        ArrayList not_deletedMessages = null;
        ArrayList deletedMessages = null;
        // The first pass stops at the first deleted message, so a folder with none returns before
        // the second pass loads every kept message's content.
        for (int i = 0; i < _indexManager.size(); i++) {
            Message m = getMessage(i + 1);
            Flags f = m.getFlags();
            // A message counts as deleted when either isSet or its Flags object reports DELETED.
            if (m.isSet(Flags.Flag.DELETED)
                    || f.contains(Flags.Flag.DELETED)) {
                found = true;
                break;
            }
        }
        // return early if there were no deleted message
        if (!found) {
            return new Message[0];
        }
        // prepare 2 lists, 1 of non-deleted and one of deleted messages
        not_deletedMessages = new ArrayList(_indexManager.size());
        deletedMessages = new ArrayList(2);
        for (int i = 0; i < _indexManager.size(); i++) {
            Message m = getMessage(i + 1);
            Flags f = m.getFlags();
            if (m.isSet(Flags.Flag.DELETED)
                    || f.contains(Flags.Flag.DELETED)) {
                // deleted message, add to deleted list
                deletedMessages.add(m);
            } else {
                // load the content now, the data file is rewritten below
                PersistMessage msg = (PersistMessage) m;
                try {
                    // A failure to load any kept message aborts the expunge before the data file
                    // is touched.
                    msg.retrieveContent();
                } catch (java.io.IOException ioe) {
                    throw new MessagingException(
                            "expunge: Unable to retrieve message", ioe);
                }
                not_deletedMessages.add(msg);
            }
        }
        // The returned array holds the removed messages in folder order.
        messages = new Message[deletedMessages.size()];
        for (int i = 0; i < deletedMessages.size(); i++) {
            messages[i] = (Message) deletedMessages.get(i);
        }
        // if the message list is empty, no need to load-dump files.
        if (messages.length > 0) {
            try {
                // Flags are saved by message ID, because the index entries are recreated when the
                // messages are added again. An entry with null flags saves none.
                HashMap map = new HashMap();
                IndexEntry[] oldones = _indexManager.getAll();
                for (int i = 0; i < oldones.length; i++) {
                    // store the flags so they can be recovered later
                    Flags keep = oldones[i].getFlags();
                    if (keep != null) {
                        map.put(oldones[i].getMessageID(), keep);
                    }
                }
                // The index, the message cache and the data file are all emptied, and the
                // truncation is forced to disk, before any message is written back.
                _indexManager.clear();
                _messages.clear();
                _data.setLength(0);
                sync();

                // Kept messages are renumbered from 1 in their old order. With message 2 of 4
                // deleted, the old 1, 3 and 4 become 1, 2 and 3.
                int counter = 1;
                // rewrite the data file with the remaining messages
                for (Iterator it = not_deletedMessages.iterator(); it
                        .hasNext();) {
                    PersistMessage temp_msg = (PersistMessage) it.next();
                    if (!temp_msg.isSet(Flags.Flag.DELETED)) {
                        // Offsets are reset before add writes the message again, at the end of the
                        // truncated file.
                        temp_msg.resetOffsets();
                        temp_msg.setMessageNumber(counter++);
                        // append the message
                        try {
                            add(temp_msg);
                        } catch (IllegalArgumentException e) {
                            ApplicationModel
                                    .getInstance()
                                    .log("PersistFolder["
                                            + getName()
                                            + "].expunge: Unable to add message",
                                            e);
                        }
                    }
                }
                // recover the flags of the copied messages
                IndexEntry[] newentries = _indexManager.getAll();
                // Entries whose message ID was saved get their old flags back; the rest keep the
                // flags add recorded.
                for (int i = 0; i < newentries.length; i++) {
                    Flags keep = (Flags) map
                            .get(newentries[i].getMessageID());
                    if (keep != null) {
                        newentries[i].setFlags(keep);
                    }
                }
            } catch (java.io.IOException ex) {
                throw new MessagingException("Unable to store message", ex);
            }

            // Listeners hear of the removal with explicit set to true, and only when something was
            // removed.
            notifyMessageRemovedListeners(true, messages);
        }
        return messages;
    }

    /**
     * Every 30 seconds, under the folder's lock, clears the cache slot of each loaded message of
     * at least BIG_MESSAGE bytes not accessed for BIG_TIMEOUT or more milliseconds. A cleared slot
     * makes the next getMessage load that message from the file again. The loop ends once _open is
     * false, and any Throwable ends it after being logged.
     */
    @Override
    public void run() {
        try {
            while (_open) {
                try {
                    // The sleep happens outside the lock, so other folder methods run between
                    // sweeps; an interrupt only shortens the wait.
                    Thread.sleep((long) 30 * 1000);
                } catch (InterruptedException ieex) {
                }
                synchronized (this) {
                    // _open is checked again under the lock because close may have run during the
                    // sleep.
                    if (!_open) {
                        break;
                    }
                    // drop big messages that have not been accessed for a
                    // while
                    long now = System.currentTimeMillis();
                    for (int i = 0; i < _messages.size(); i++) {
                        try {
                            PersistMessage m = (PersistMessage) ((SoftReference) _messages
                                    .get(i)).get();
                            if (m != null && m.isContentLoaded()) {
                                if (m.getSize() >= BIG_MESSAGE
                                        && (now - m.getLastAccessed()) >= BIG_TIMEOUT) {
                                    // The slot is set to null rather than removed, which keeps
                                    // positions aligned with message numbers.
                                    _messages.set(i, null);
                                }
                            }
                        } catch (IndexOutOfBoundsException ignoreIOOBex) {
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(
                    "PersistFolder[" + getName() + "].run failed", t);
        }
    }

    /**
     * Starts without the retry guard, so _loadMessage may rebuild the index and retry once.
     */
    protected synchronized Message loadMessage(int number)
            throws MessagingException {
        return _loadMessage(number, false);
    }

    /**
     * hiccup is true only on the single retry after an index rebuild, which blocks a second
     * rebuild and ends the recursion.
     */
    protected synchronized Message _loadMessage(int number, boolean hiccup)
            throws MessagingException {
        try {
            DebugTimer.getInstance().push(
                    "PersistFolder[" + getName() + "]._loadMessage("
                            + number + ")");
            String line = null;

            IndexEntry entry = null;
            // The entry's number is overwritten with the requested one before the message is
            // built.
            entry = _indexManager.get(number);
            // normalize message number in result
            entry.setMessageNumber(number);
            // Reading starts at the entry's start offset, which must point at the message's "From
            // " separator line.
            _data.seek(entry.getStartOffset());
            line = _data.readLine();
            if (line != null && line.startsWith("From ")) {
                PersistMessage message = new PersistMessage(this, _data,
                        number, entry.getStartOffset(), entry.getSize());
                // the cache grows to hold slot number-1, whose old content is replaced
                while (_messages.size() < number) {
                    // The cache is padded with nulls until slot number-1 exists. Loading message 7
                    // into a list of 3 adds 4 nulls, then sets slot 6.
                    _messages.add(null);
                }
                _messages.set(number - 1, new SoftReference(message));
                return message;
            }
            // No data at the indexed offset means the index points past the end of the file. The
            // index is thrown away and the folder reopened, which rebuilds it.
            if (line == null) {
                // nothing at the indexed offset, drop the index and reopen
                try {
                    // Clearing and deleting the index before the reopen makes open rebuild it,
                    // since open rebuilds when the index file is missing or empty while the data
                    // file is not. Failures in the reopen are ignored.
                    _indexManager.clear();
                    _indexFile.delete();
                    int mode = getMode();
                    close(false);
                    open(mode);
                } catch (Exception e) {
                }

                // The caller gets MessageRemovedException either way, and getMessages skips it.
                throw new MessageRemovedException(
                        "Folder contains no messages (" + number + ")");
            }
            // On the retry, or for message 1, a first line other than a "From " separator is
            // reported as a format error instead of triggering a rebuild.
            if (hiccup || number == 1) {
                throw new MessagingException(
                        "PersistFolder._loadMessage.("
                                + number
                                + ") of "
                                + _file
                                + " offset "
                                + entry.getStartOffset()
                                + " does not start with From line: "
                                + line, new ProtocolException());
            }
            // the index is out of date, rebuild it and try once more
            Exception rebuildError = null;
            // The reopen rebuilds the index, so the retry reads the new one.
            try {
                _indexManager.clear();
                _indexFile.delete();
                int mode = getMode();
                close(false);
                open(mode);
                Message m = null;
                // Recursion is limited to this one call because hiccup is now true.
                m = _loadMessage(number, true);
                return m;
            } catch (Exception e) {
                rebuildError = e;
            }
            // Reached only when the rebuild or the retry threw. The message carries the file and
            // index sizes and the captured error, and getMessage reacts by running createIndex
            // once more before rethrowing.
            throw new IndexOutOfBoundsException("****Message number "
                    + number + " does not exist in " + _file.getName()
                    + ", file size " + _file.length()
                    + ", index size " + entry.getSize()
                    + ", index file size " + _indexFile.length()
                    + "!!! rebuilt failed" + rebuildError);
        } catch (java.io.IOException e) {
            // I/O errors from seeking or reading are wrapped, and the timer entry is popped on
            // every path.
            throw new MessagingException("Unable to load message", e);
        } finally {
            DebugTimer.getInstance().pop();
        }
    }

    /**
     * Appends to the folder's own data file, with writing enabled and no retries used yet.
     */
    protected synchronized boolean add(PersistMessage message)
            throws java.io.IOException, MessagingException {
        return add(message, _data, true, 0);
    }

    /**
     * Shared by append, expunge and createIndex. With append true, the escaped message is written
     * to the given file; with append false, as in createIndex, nothing is written and only an
     * entry is made for data already in the file. Returns false when the message ID is already
     * indexed, checked before anything is written, or when the unique ID is already indexed;
     * returns true once an entry was added.
     */
    protected synchronized boolean add(PersistMessage message,
            RandomAccessFile indexFile, boolean append, int numOfTry)
            throws java.io.IOException, MessagingException {
        try {
            int contentSize = -1;
            long startOffset = -1;
            long size = -1;
            long contentStartOffset = -1;
            ByteArrayOutputStream buffer = null;

            // The size returned by retrieveContent is only the first estimate; appending replaces
            // it with the bytes actually written.
            contentSize = message.retrieveContent();

            // Same ID rule as exists(Message): the configured ID, or a generated one when that is
            // null or empty.
            String id = ApplicationModel.getConfig().getMessageID(message);
            if (id == null || id.length() == 0) {
                id = ApplicationModel.getConfig().makeMessageID(message);
            }
            if (_indexManager.exists(id)) {
                return false;
            }
            String fromHeader = null;
            Date d = null;

            try {
                d = MessageUtils.getReceivedDate(message);
            } catch (MessagingException e) {
                // A MessagingException while reading the received date falls back to the epoch for
                // the unique ID.
                d = new Date(0);
            }
            fromHeader = makeMboxFromHeader(message);

            // The buffer starts at the message's reported size when positive, else at 8 KiB, and
            // grows as needed.
            buffer = new ByteArrayOutputStream(
                    (((size = message.getSize()) > 0) ? (int) size : 8 * 1024));

            // The bytes pass through ISO-8859-1, which maps each byte to one char and back, so the
            // escaping below changes only the escaped line starts.
            message.writeTo(buffer);
            // A body line starting with "From " is written as ">From ", so that it is not read as
            // the start of a message when the index is rebuilt.
            byte msgData[] = buffer.toString("ISO-8859-1")
                    .replaceAll("(?m)^From ", ">From ").getBytes("ISO-8859-1");
            startOffset = message.getStartOffset();
            // A start offset of -1 marks a message not yet in the data file. It is placed at the
            // file's current end, and its content offset is computed from there.
            if (startOffset == -1) { // not yet stored in the data file
                startOffset = indexFile.length();
                message.calcContentOffset(indexFile.length(), msgData);
            }
            contentStartOffset = message.getContentOffset();

            if (append) {
                // A 40-byte separator plus 1000 bytes of message written at offset 5000 leave the
                // pointer at 6040, so contentSize becomes 1040.
                indexFile.seek(startOffset);
                // write message
                indexFile.write(fromHeader.getBytes());
                indexFile.write(msgData);
                // allow modified size
                contentSize = (int) (indexFile.getFilePointer() - startOffset);
            }

            // Without a written size or a positive retrieved size, the lengths of the separator
            // and the escaped data are used.
            if (contentSize <= 0) {
                contentSize = (fromHeader.length() + msgData.length);
                System.out
                        .println("Size of message with id "
                                + id
                                + " was not set because it was copied from other folder as "
                                + "MimeMessage so setting it to "
                                + contentSize);
            }

            // The unique ID combines the message, its received time and its size; it is checked
            // only after any write.
            String unique = IndexEntry.getUniqueID(message, d.getTime(),
                    contentSize);
            if (_indexManager.hasUniqueID(unique)) {
                return false;
            }
            // addIndex again skips an ID already present, logging it.
            addIndex(message, id, startOffset, contentStartOffset, contentSize,
                    unique);
            return true;
        } catch (java.io.IOException e) {
            // if bad file descriptor, it could be retriable
            if (numOfTry < 2
                    && e.toString().indexOf("Bad file descriptor") != -1) {
                // An IOException mentioning "Bad file descriptor" is retried at most twice, with
                // numOfTry 0 and 1. Each retry first drops the index and reopens the folder. If
                // the reopen or the retry throws, the original IOException is rethrown.
                try {
                    _indexManager.clear();
                    _indexFile.delete();
                    int mode = getMode();
                    close(false);
                    open(mode);
                    numOfTry++;
                    return add(message, indexFile, append, numOfTry);
                } catch (Exception ex) {
                }
            }
            throw e;
        }
    }

    /**
     * Does nothing but log when the ID is already indexed.
     */
    protected synchronized void addIndex(PersistMessage message, String id,
            long startOffset, long contentStartOffset, int contentSize,
            String unique) throws java.io.IOException, MessagingException {
        if (_indexManager.exists(id)) {
            ApplicationModel.getInstance().debug(
                    this.getClass().getName() + ".addIndex() message with id "
                            + id + " already exists");
            return;
        }
        IndexEntry entry = null;
        Date date = MessageUtils.getReceivedDate(message);
        // A missing or non-positive received date becomes the current time and is written back to
        // the message, so every entry gets a positive date.
        if (date == null || date.getTime() <= 0) {
            date = new Date();
            MessageUtils.setReceivedDate(message, date);
        }
        // The entry takes the message's number and current flags, together with the offsets and
        // size computed by add.
        entry = new IndexEntry(message.getMessageNumber(), id, startOffset,
                contentStartOffset, contentSize, date.getTime(), unique,
                message.getFlags());
        _indexManager.add(entry);
    }

    /**
     * Builds the mbox separator line "From <address> <date>\r\n" that add writes before each
     * message.
     */
    protected String makeMboxFromHeader(MimeMessage message)
            throws MessagingException {
        // The address is "-" when the message has no From address or it cannot be parsed.
        String address = "-";
        try {
            Address addresses[] = message.getFrom();
            if (addresses != null && addresses.length > 0) {
                if (addresses[0] instanceof InternetAddress) {
                    // For an InternetAddress only the bare address is used, without any personal
                    // name.
                    address = ((InternetAddress) addresses[0]).getAddress();
                } else {
                    address = addresses[0].toString();
                }
            }
        } catch (AddressException e) {
        }
        // Dates are tried in order: sent date, then received date, then the current time.
        Date d = message.getSentDate();
        if (d == null) {
            d = message.getReceivedDate();
        }
        if (d == null) {
            d = new Date();
        }

        // df does not zero-pad the day, hour, minute or second, and the line ends with CRLF on
        // every platform.
        return new StringBuffer("From ").append(address).append(" ").append(
                df.format(d)).append("\r\n").toString();
    }

    /**
     * Forces the data file's written bytes to the storage device through its file descriptor.
     */
    protected synchronized void sync() throws java.io.IOException,
            java.io.SyncFailedException {
        _data.getFD().sync();
    }

    /**
     * The rebuild fires START and END index-creation events around the scan. Every Throwable is
     * logged inside, so callers see no exception from createIndex even when the scan fails.
     */
    protected synchronized void createIndex() throws java.io.IOException,
            MessagingException {
        // the index is rebuilt before this returns
        new Runnable() {
            @Override
            public void run() {
                int counter = 0;
                try {
                    DebugTimer.getInstance().push(
                            "Creating index for " + _file);
                    ApplicationModel.getInstance().debug2(
                            "Creating index for " + _file);
                    // index creation started
                    DispatcherSupport.getInstance().fireIndexCreationEvent(
                            IndexCreationEvent.START, PersistFolder.this, _file.length(), -1);
                    // this is so I can do the flags backup
                    HashMap map = new HashMap();
                    // Flags of the old entries are saved by message ID so they survive the clear
                    // and the re-add.
                    IndexEntry[] oldones = _indexManager.getAll();
                    for (int i = 0; i < oldones.length; i++) {
                        // store the flags so they can be recovered later
                        Flags keep = oldones[i].getFlags();
                        if (keep != null) {
                            map.put(oldones[i].getMessageID(), keep);
                        }
                    }
                    _indexManager.clear();
                    // start at the beginning
                    long pos = 0;
                    // we are indexing the mailbox file itself
                    RandomAccessFile indexFile = new RandomAccessFile(_file,
                            "r");
                    String currentLine;
                    // The scan uses its own read-only handle on the data file, leaving _data's
                    // position untouched.
                    pos = indexFile.getFilePointer();
                    int messageCounter = 1;
                    // pos always holds the offset of the line just read, because it is updated
                    // after each line. A separator starting at byte 5000 creates a message with
                    // start offset 5000.
                    while ((currentLine = indexFile.readLine()) != null) {
                        // Every line starting with "From " begins a new message; add writes such
                        // body lines as ">From ".
                        if (currentLine.startsWith("From ")) {
                            // found line that is message start
                            PersistMessage message = new PersistMessage(
                                    PersistFolder.this, indexFile,
                                    messageCounter++, pos, -1);
                            // add determines the messageID for this message
                            try {
                                // With append false nothing is written; the start offset is
                                // already pos, so add only derives the IDs and size and makes the
                                // entry. Numbering follows file order from 1, and a rejected
                                // duplicate still uses up its number.
                                add(message, indexFile, false, 0);
                            } catch (IllegalArgumentException e) {
                                ApplicationModel
                                        .getInstance()
                                        .log("PersistFolder["
                                                + getName()
                                                + "].createIndex: Unable to add message",
                                                e);
                            } catch (java.io.IOException e) {
                                ApplicationModel.getInstance().log("PersistFolder[" + getName()
                                        + "].createIndex: Unable to add message", e);
                            }
                        }
                        // Offset of the next line, in case it is a separator.
                        pos = indexFile.getFilePointer();
                    }
                    indexFile.close();
                    // Reapply flags from backup
                    IndexEntry[] newentries = _indexManager.getAll();
                    // Restored flags overwrite those add recorded, for every entry whose message
                    // ID was saved.
                    for (int i = 0; i < newentries.length; i++) {
                        Flags keep = (Flags) map.get(newentries[i]
                                .getMessageID());
                        if (keep != null) {
                            // restore flags from backup
                            newentries[i].setFlags(keep);
                        }
                    }
                    // re enable saving
                    _indexManager.enableSaving();
                    // save file
                    _indexManager.update();
                    counter = 1;
                } catch (Throwable t) {
                    // A failure ends the scan early, leaves the index with what was added so far,
                    // and is only logged.
                    ApplicationModel.getInstance().log(
                            "PersistFolder[" + getName()
                                    + "].createIndex failed", t);
                } finally {
                    // The END event is fired even after a failure, carrying the data file length
                    // and the number of indexed messages.
                    DebugTimer.getInstance().pop();
                    // index creation finished
                    DispatcherSupport.getInstance().fireIndexCreationEvent(
                            IndexCreationEvent.END, PersistFolder.this, _file.length(),
                            _indexManager.size());
                }
            }
        }.run();
    }

    /**
     * Package-private access to the shared data file handle, which each open replaces and close
     * closes.
     */
    RandomAccessFile getDataFile() {
        return _data;
    }

    /**
     * Package-private access to the index, which each open replaces.
     */
    IndexFile getIndexManager() {
        return _indexManager;
    }
}
