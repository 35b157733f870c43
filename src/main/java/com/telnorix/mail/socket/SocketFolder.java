/*
 * Exposes the data received by a SocketStore as one read-only folder of messages, named after the
 * listening port. Opening creates an empty list. Each call that counts or returns messages first
 * calls loadMessages, which drains the store's pending byte arrays and wraps each one as a
 * SocketMessage, so messages appear lazily as connections finish. Closing, expunging or reopening
 * discards the list. Hierarchy, creation, renaming, deletion and appending are refused with
 * MessagingException, and a JVM shutdown hook closes the folder if it is still open.
 */
package com.telnorix.mail.socket;

import java.util.ArrayList;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.event.ConnectionEvent;

/**
 * This class represents a message folder of single email message.
 */
public class SocketFolder extends Folder {
    /**
     * Index i holds message number i+1 once accessed through getMessage. Each open replaces this
     * with a fresh list, so it is null until the first open.
     */
    protected ArrayList _messages;
    protected boolean _open;
    protected SocketStore _store;

    protected SocketFolder(SocketStore store) {
        super(store);
        _store = store;
        _open = false;
        // make sure we call close when JVM exits...
        try {
            // The hook closes the folder at JVM exit only if it is still open, because close
            // throws IllegalStateException on a closed folder; any failure inside the hook is
            // swallowed.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        if (_open)
                            close(true);
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Throwable ignore) {
        }
    }

    public synchronized String getName() {
        // The name is the store's listening port, e.g. port 2525 gives "2525"; getFullName returns
        // the same string because the folder has no parent.
        return String.valueOf(_store.getPort());
    }

    /**
     * Returns the fully qualified name of this Folder.
     * 
     */
    public synchronized String getFullName() {
        return String.valueOf(_store.getPort());
    }

    /**
     * This method returns the parent folder.
     * 
     */
    public synchronized Folder getParent() throws MessagingException {
        return null;
    }

    /**
     * Indicates whether this Folder really exists in the Store.
     * 
     */
    public synchronized boolean exists() throws MessagingException {
        return true;
    }

    public Folder[] list(String pattern) throws MessagingException {
        throw new MessagingException("list method is not supported");
    }

    public char getSeparator() throws MessagingException {
        // There is no folder hierarchy, so the zero char is returned instead of a real separator.
        return 0;
    }

    public synchronized int getType() throws MessagingException {
        return HOLDS_MESSAGES;
    }

    public synchronized boolean create(int type) throws MessagingException {
        throw new MessagingException("create method is not supported");
    }

    /**
     * Indicates whether this folder contains any new messages.
     * 
     */
    public synchronized boolean hasNewMessages() throws MessagingException {
        try {
            // True while the store holds received data that loadMessages has not yet drained;
            // messages already pulled into the folder do not count. Any failure is printed and
            // reported as false.
            return this._store.hasData();
        } catch (Exception e) {
            System.out.println("hasNewMessages() failed: " + e);
        }
        return false;
    }

    public Folder getFolder(String name) throws MessagingException {
        // Delegates to the store, which hands back its single default folder whatever the name.
        return store.getFolder(name);
    }

    /**
     * Deleting this folder is not supported.
     * 
     */
    public synchronized boolean delete(boolean recurse)
            throws MessagingException {
        // can't delete single email...
        throw new MessagingException("delete not supported!");
    }

    public synchronized boolean renameTo(Folder f) throws MessagingException {
        throw new MessagingException("renameTo is not supported");
    }

    public synchronized void open(int mode) throws MessagingException {
        if (_open)
            throw new IllegalStateException("Folder " + this
                    + " is already opened");
        // Only READ_WRITE is rejected; READ_ONLY or any other mode value opens the folder.
        switch (mode) {
        case READ_WRITE:
            throw new MessagingException("Folder is read-only");

        default:
            break;
        }

        // Each open starts an empty list. Data drained into an earlier list is not returned to the
        // store, so it is not seen again.
        this._messages = new ArrayList();
        this._open = true;
        notifyConnectionListeners(ConnectionEvent.OPENED);
    }

    /**
     * Closes the open state of this Folder.
     * 
     */
    public synchronized void close(boolean expunge) throws MessagingException {
        if (!_open)
            throw new IllegalStateException("Folder is not open");
        try {

            // The expunge flag is ignored: closing always drops the loaded messages, and the open
            // flag is cleared before listeners are notified.
            _open = false;
            _messages.clear();
            notifyConnectionListeners(ConnectionEvent.CLOSED);
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new MessagingException("Unable to close folder", e);
        }
    }

    public synchronized boolean isOpen() {
        return _open;
    }

    public Flags getPermanentFlags() {
        return new Flags();
    }

    public synchronized int getMessageCount() throws MessagingException {
        // A closed folder reports -1 instead of throwing; an open one first drains pending store
        // data, so the count includes everything received so far.
        if (!_open)
            return -1;
        else {
            loadMessages();
            return _messages.size();
        }
    }

    public synchronized Message getMessage(int index) throws MessagingException {
        // check that folder is open
        if (!_open)
            throw new java.lang.IllegalStateException("Folder not open");

        // load the messages
        loadMessages();

        // check that the index is in range
        if (index < 1 || index > _messages.size())
            throw new IndexOutOfBoundsException(
                    "Message with specified number " + index
                            + " does not exist");

        // get the message
        SocketMessage msg = (SocketMessage) _messages.get(index - 1);
        // Messages are built with their zero-based list position, so the first access renumbers
        // each to its one-based index, e.g. the first message is created as 0 and becomes 1 on
        // getMessage(1).
        if (msg != null && msg.getMessageNumber() != index)
            msg.setMessageNumber(index);
        return msg;
    }

    /**
     * Returns all the messages in this Folder.
     * 
     */
    public synchronized Message[] getMessages() throws MessagingException {
        // check that folder is open
        if (!_open)
            throw new java.lang.IllegalStateException("Folder is not open");

        // load the messages
        loadMessages();
        // create and fill the array of messages
        Message msgs[] = new Message[_messages.size()];
        // The array holds the same objects as the list, in list order; unlike getMessage, this
        // does not renumber them.
        for (int i = 0; i < msgs.length; i++)
            msgs[i] = (Message) _messages.get(i);

        return msgs;
    }

    public synchronized void appendMessages(Message[] msgs)
            throws MessagingException {
        throw new MessagingException("appendMessages() is not supported");
    }

    public synchronized Message[] expunge() throws MessagingException {
        // Every loaded message is dropped regardless of flags, and none is reported back as
        // expunged.
        _messages.clear();
        return new Message[0];
    }

    protected synchronized void loadMessages() throws MessagingException {
        // Drains the store until it is empty or yields a null or empty array, appending one
        // message per array. The store pops a stack, so within one drain the most recently
        // received data is appended first.
        while (_store.hasData()) {
            byte[] data = _store.getData();
            if (data == null || data.length == 0)
                break;
            SocketMessage message = new SocketMessage(this, data,
                    _messages.size());
            _messages.add(message);
        }
    }
}
