package com.telnorix.mail.mh;

import java.io.File;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * Store that keeps MH-style folders as directories below a root path taken from the file part of the URL.
 * The folder delimiter is a forward slash: '/'.
 */
public class MHStore extends Store {
    private String rootPath;
    private boolean debug;
    private MHFolder defFolder;

    public MHStore(Session session, URLName url) {
        super(session, url);
        // port 4261 in the URL turns on debug output
        this.debug = url.getPort() == 4261;
        // The file part of the URL is the mail root. "~" and "." prefixes are expanded below.
        this.rootPath = url.getFile();

        String curDir = System.getProperty("user.dir");
        String homDir = System.getProperty("user.home");

        // the case of "~"
        if (rootPath != null && rootPath.equals("~"))
            rootPath = homDir;

        // the case of "~/xyz"
        if (rootPath != null && rootPath.startsWith("~/"))
            rootPath = homDir + rootPath.substring(1);

        // the case of "."
        if (rootPath != null && rootPath.equals("."))
            rootPath = curDir;

        // the case of "./xyz"
        if (rootPath != null && rootPath.startsWith("./"))
            rootPath = curDir + rootPath.substring(1);

        // if path is empty, use current dir
        if (rootPath != null && rootPath.length() == 0)
            rootPath = curDir;

        // if still unset, use "."
        if (rootPath == null || rootPath.length() == 0)
            rootPath = ".";

            // Native separators become '/' so paths built with DELIM stay consistent. For example,
            // "C:\mail" becomes "C:/mail".
            rootPath = rootPath.replace(File.separatorChar, '/');
    }

    protected boolean protocolConnect(String host, int port, String user, String password)
            throws MessagingException {
        // No connection or authentication is made, so any host and credentials are accepted.
        return true;
    }

    public synchronized void close() throws MessagingException {
        super.close();
    }

    protected String getPath() {
        return rootPath;
    }

    protected Session getSession() {
        return this.session;
    }

    protected boolean getDebug() {
        return debug;
    }

    public Folder getDefaultFolder() throws MessagingException {
        if (defFolder == null) {
            // With an empty name and path, this folder's full path is the root followed by "/".
            defFolder = new MHFolder(this, "");
            defFolder.setDebug(debug);
        }
        return defFolder;
    }

    /**
     * Returns a new instance on each call, so separate callers never share message caches.
     */
    public Folder getFolder(String name) throws MessagingException {
        MHFolder f = new MHFolder(this, name);
        f.setDebug(debug);
        return f;
    }

    public Folder getFolder(URLName url) throws MessagingException {
        // The URL's file part is taken as a folder name relative to the root.
        MHFolder f = new MHFolder(this, url.getFile());
        f.setDebug(debug);
        return f;
    }

}
