/*
 * Supplies a store that connects without checking host, port or credentials and returns one shared
 * TransientFolder for every folder lookup, whatever the name or URL.
 */
package com.telnorix.mail.trans;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

public class TransientStore extends Store {
    /**
     * Created once per store, so all lookups share one cache of messages read from standard input.
     */
    Folder _folder = new TransientFolder(this);

    public TransientStore(Session session, URLName url) {
        super(session, url);
    }

    protected boolean protocolConnect(String host, int port, String username,
            String password) throws MessagingException {
        return true;
    }

    public Folder getDefaultFolder() throws MessagingException {
        return _folder;
    }

    public Folder getFolder(String name) throws MessagingException {
        return _folder;
    }

    public Folder getFolder(URLName name) throws MessagingException {
        return _folder;
    }
}
