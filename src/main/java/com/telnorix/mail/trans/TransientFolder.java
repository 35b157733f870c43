/*
 * Presents standard input as a single read-only mail folder with no subfolders. The first call to
 * getMessages reads System.in to its end, splits the text into messages at mbox-style "From "
 * lines, wraps each one as a TransientMessage and caches the array. getMessageCount and getMessage
 * both go through that cache. open accepts only read-only mode and close just clears the flag, and
 * both notify connection listeners; reading messages does not depend on that flag. Create, delete,
 * rename and append throw MessagingException.
 */
package com.telnorix.mail.trans;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.event.ConnectionEvent;

public class TransientFolder extends Folder {
    /**
     * Cached messages in input order; null until getMessages first runs, and getMessages never
     * rebuilds it once set.
     */
    protected Message[] _messages;
    protected boolean _open;

    protected TransientFolder(Store store) {
        super(store);
    }

    public synchronized String getName() {
        return "TransientFolder";
    }

    public synchronized String getFullName() {
        return "TransientFolder";
    }

    public synchronized Folder getParent() throws MessagingException {
        return null;
    }

    public synchronized boolean exists() throws MessagingException {
        return true;
    }

    public Folder[] list(String s) throws MessagingException {
        return (new Folder[0]);
    }

    public char getSeparator() throws MessagingException {
        return '\0';
    }

    public synchronized int getType() throws MessagingException {
        return HOLDS_MESSAGES;
    }

    public synchronized boolean create(int type)
            throws MessagingException {
        throw new MessagingException("create not supported!");
    }

    public boolean hasNewMessages() throws MessagingException {
        return false;
    }

    public Folder getFolder(String s) throws MessagingException {
        return null;
    }

    public synchronized boolean delete(boolean recurse)
            throws MessagingException {
        throw new MessagingException("delete not supported!");
    }

    public synchronized boolean renameTo(Folder newName)
            throws MessagingException {
        throw new MessagingException("renameTo is not supported");
    }

    /**
     * The parameter shadows the field, so the flag is set through this._open; any mode other than
     * READ_WRITE opens the folder.
     */
    public synchronized void open(int _open)
            throws MessagingException {
        switch (_open) {
            case READ_WRITE:
                throw new MessagingException("Folder is read-only");

            default: // READ_ONLY
                this._open = true;
        }

        // Listeners hear OPENED only when the mode check did not throw.
        notifyConnectionListeners(ConnectionEvent.OPENED);
    }

    public synchronized void close(boolean notImplemented)
            throws MessagingException {
        _open = false;
        notifyConnectionListeners(ConnectionEvent.CLOSED);
    }

    public synchronized boolean isOpen() {
        return _open;
    }

    public Flags getPermanentFlags() {
        return new Flags();
    }

    public synchronized int getMessageCount() throws MessagingException {
        return getMessages().length;
    }

    /**
     * Index is one-based, as for any Folder, so an out-of-range index throws
     * ArrayIndexOutOfBoundsException rather than MessagingException.
     */
    public synchronized Message getMessage(int index)
            throws MessagingException {
        return getMessages()[index - 1];
    }

    public synchronized Message[] getMessages()
            throws MessagingException {
        // Standard input can be consumed only once, so the parsed result must be cached; a second
        // read would find the stream already at its end.
        if (_messages == null) {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    System.in));
            ArrayList<TransientMessage> messages = new ArrayList<TransientMessage>();
            StringBuffer message = new StringBuffer();

            String line = null;
            int lineCount = 0;
            try {
                while ((line = in.readLine()) != null) {
                    if (lineCount > 5
                            && // only split once the current message has more than five lines
                            line.startsWith("From ")
                            && line.indexOf('@') != -1
                            && message.length() > 0) {
                        // The buffered text is encoded with the platform default charset.
                        messages.add(new TransientMessage(this,
                                new ByteArrayInputStream(message.toString()
                                        .getBytes())));
                        lineCount = 0;
                        message.setLength(0);
                    }
                    // readLine strips line endings, so every line, the last included, is stored
                    // with a single '\n'.
                    message.append(line + '\n');
                    lineCount++;
                }
            } catch (IOException ex) {
                throw new MessagingException("Unable to read message", ex);
            }

            // Flush the final message at end of input; empty input gives an empty array, not null.
            if (message.length() > 0) {
                messages.add(new TransientMessage(this,
                        new ByteArrayInputStream(message.toString().getBytes())));
            }

            _messages = new TransientMessage[messages.size()];
            for (int i = 0; i < messages.size(); i++) {
                _messages[i] = messages.get(i);
            }
        }

        return _messages;
    }

    public synchronized void appendMessages(Message[] msgs)
            throws MessagingException {
        throw new MessagingException("appendMessages() is not supported");
    }

    public synchronized Message[] expunge()
            throws MessagingException {
        return new Message[0];
    }
}
