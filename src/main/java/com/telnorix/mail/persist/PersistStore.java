package com.telnorix.mail.persist;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * Store of indexed mbox files: each folder is one mbox file (with its index beside it) or a
 * directory of them. The file part of the URL names the default folder.
 */
public class PersistStore extends Store {
    /**
     * Folders by the path they were asked for, so each path has one folder object.
     */
    Map folders = new HashMap();

    public PersistStore(Session session, URLName url) {
        super(session, url);
    }

    /**
     * There is no server, so any host or credentials connect.
     */
    protected boolean protocolConnect(String host, int port, String user,
            String password) throws MessagingException {
        return true;
    }

    /**
     * The folder named by the file part of the URL, made absolute by a leading separator.
     */
    public Folder getDefaultFolder() throws MessagingException {
        String path = url != null ? url.getFile() : null;
        if (path == null || path.length() == 0) {
            throw new MessagingException("No default folder");
        }
        // E.g. the URL file "mail/inbox" gives "/mail/inbox" where the separator is '/'.
        return getFolder(File.separator + path.replace('/', File.separatorChar));
    }

    public synchronized Folder getFolder(String filename) throws MessagingException {
        // Paths are used as keys exactly as given, so "a" and "/a" give two folder objects.
        Folder folder = (Folder) folders.get(filename);
        if (folder == null) {
            folder = new PersistFolder(this, filename);
            folders.put(filename, folder);
        }
        return folder;
    }

    public Folder getFolder(URLName url) throws MessagingException {
        // Built the same way as the default folder, so the same file maps to the same cached
        // folder.
        return getFolder(File.separator + url.getFile().replace('/', File.separatorChar));
    }
}
