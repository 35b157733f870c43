/*
 * Carries one folder, connection or message-count notification as an int type code plus an untyped
 * payload object. The type decides what class the payload must be. Each typed accessor first
 * checks that the code belongs to its group, then casts the payload, and throws
 * IllegalArgumentException for any other code. A producer must pair each code with the matching
 * payload class, or the accessor's cast fails with ClassCastException.
 */
package com.telnorix.mail.icep.event;

import java.util.EventObject;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.FolderEvent;
import javax.mail.event.MessageCountEvent;

/**
 * FolderChangeEvent is generated when there is connection or folder activity.
 * 
 */
public class FolderChangeEvent extends EventObject {
    /**
     * Codes are grouped by hundreds: 1xx connection, 2xx folder lifecycle, 3xx message count
     * changes, 4xx selection and 5xx subscription; the accessors switch on these groups.
     */
    public final static int CONNECTION_OPENED = 101;
    public final static int CONNECTION_DISCONNECTED = 102;
    public final static int CONNECTION_CLOSED = 103;
    public final static int FOLDER_CREATED = 201;
    public final static int FOLDER_DELETED = 202;
    public final static int FOLDER_CHANGED = 203;
    public final static int FOLDER_RENAMED = 204;

    public final static int MESSAGE_ADDED = 301;
    public final static int MESSAGE_REMOVED = 302;
    public final static int FOLDER_SELECTED = 401;
    public final static int FOLDER_DESELECTED = 402;
    public final static int FOLDER_SUBSCRIBED = 501;
    public final static int FOLDER_UNSUBSCRIBED = 502;

    /**
     * Payload whose class depends on type: a ConnectionEvent, FolderEvent, MessageCountEvent or
     * Folder, as read back by the accessors below.
     */
    protected int type;
    protected Object object;

    public FolderChangeEvent(Object source, int type, Object object) {
        super(source);
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public ConnectionEvent getConnectionEvent() {
        switch (type) {
        case CONNECTION_OPENED:
        case CONNECTION_DISCONNECTED:
        case CONNECTION_CLOSED:
            return (ConnectionEvent) object;
        default:
            throw new IllegalArgumentException("Illegal type " + type);
        }
    }

    /**
     * Accepts only created, deleted and renamed; FOLDER_CHANGED is not among its cases and so
     * throws here.
     */
    public FolderEvent getFolderEvent() {
        switch (type) {
        case FOLDER_CREATED:
        case FOLDER_DELETED:
        case FOLDER_RENAMED:
            return (FolderEvent) object;
        default:
            throw new IllegalArgumentException("Illegal type " + type);
        }
    }

    public MessageCountEvent getMessageCountEvent() {
        switch (type) {
        case MESSAGE_ADDED:
        case MESSAGE_REMOVED:
            return (MessageCountEvent) object;
        default:
            throw new IllegalArgumentException("Illegal type " + type);
        }
    }

    /**
     * Reads the folder from the MessageCountEvent's source, which JavaMail sets to the folder
     * whose message count changed, so the folder does not have to be stored separately.
     */
    public Folder getMessagesFolder() {
        switch (type) {
        case MESSAGE_ADDED:
        case MESSAGE_REMOVED:
            return (Folder) ((MessageCountEvent) object).getSource();
        default:
            throw new IllegalArgumentException("Illegal type " + type);
        }
    }

    public Message[] getMessages() {
        switch (type) {
        case MESSAGE_ADDED:
        case MESSAGE_REMOVED:
            return ((MessageCountEvent) object).getMessages();
        default:
            throw new IllegalArgumentException("Illegal type " + type);
        }
    }

    /**
     * Selection and subscription events carry the Folder itself rather than a JavaMail event.
     */
    public Folder getFolder() {
        switch (type) {
        case FOLDER_SELECTED:
        case FOLDER_DESELECTED:
        case FOLDER_SUBSCRIBED:
        case FOLDER_UNSUBSCRIBED:
            return (Folder) object;
        default:
            throw new IllegalArgumentException("Illegal type " + type);
        }
    }

    /**
     * A FolderEvent payload yields a labelled line with the old and new folder. Any other payload
     * falls through to the generic type and object form.
     */
    public String toString() {
        if (object instanceof FolderEvent) {
            FolderEvent fe = (FolderEvent) object;
            switch (type) {
            case FOLDER_CREATED:
                return "FolderChangeEvent. Folder created type=" + type + ",folder=" + fe.getFolder() + ",new folder=" + fe.getNewFolder();
            case FOLDER_DELETED:
                return "FolderChangeEvent. Folder deleted type=" + type + ",folder=" + fe.getFolder() + ",new folder=" + fe.getNewFolder();
            case FOLDER_RENAMED:
                return "FolderChangeEvent. Folder renamed type=" + type + ",folder=" + fe.getFolder() + ",new folder=" + fe.getNewFolder();
            default:
                throw new IllegalArgumentException("Illegal type " + type);
            }
        }
        return "type=" + type + ",object=" + object;
    }
}
