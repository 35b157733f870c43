/*
 * Reads and writes Properties through the JNLP persistence service, with entries named by URLs
 * resolved against the application's code base. The constructor looks up the persistence and basic
 * services, and every other method depends on both. Each save also goes to a PrefProperties node
 * and to a local file under the user's home directory. Each load tries a binary layout first, then
 * the text Properties format, and finally the local file copy. setContents deletes, recreates and
 * rewrites the JNLP entry, and repeats the whole save once if the entry is missing or cut short.
 */
package com.telnorix.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 * The class provides set of methods to store/retrieve properties through the
 * JNLP persistence service, keeping a local copy under the user's home
 * directory.
 */
public class JnlpPersistence {
    public static final String BASE_URL = "http://www.vendor.example";
    /**
     * Requested entry size in bytes, 64 × 1024 = 65536, passed to every ps.create call.
     */
    public static final int MAX_SIZE = 64 * 1024;
    private PersistenceService ps;
    private BasicService bs;
    /**
     * Static, so every instance shares one local directory; it is set lazily on the first
     * getLocalFile call.
     */
    private static File plexDir;
    private final static String homeDir = System.getProperty("user.home");

    /**
     * Constructor
     */
    public JnlpPersistence() throws JnlpException {
        // Both lookups fail when no JNLP service is present, so no instance can exist outside a
        // JNLP launch.
        try {
            ps = (PersistenceService) ServiceManager
                    .lookup(PersistenceService.class.getName());
            bs = (BasicService) ServiceManager
                    .lookup(BasicService.class.getName());
        } catch (UnavailableServiceException use) {
            throw new JnlpException("Unable to lookup JNLP", use);
        }
    }

    /**
     * @param id
     *            a name, relative to the code base, of persisted properties
     * @return persisted Properties
     * @throws JnlpException
     */
    public Properties getContents(String id) throws JnlpException {
        try {
            URL codeBase = bs.getCodeBase();
            // Relative resolution: with a code base ending in /app/, id "settings" gives a URL
            // whose path is /app/settings.
            URL url = new URL(codeBase, id);
            return getContents(url);
        } catch (MalformedURLException mue) {
            throw new JnlpException("Unable to create URL for id " + id, mue);
        }
    }

    public Properties getContents(URL url) throws JnlpException {
        String path = url.getFile();
        if (path == null) {
            path = "";
        }
        // The preferences node name is a fixed prefix plus the URL path with backslashes turned
        // into slashes, so path /app/settings gives node com/telnorix/app/settings.
        StringBuffer packageName = new StringBuffer();
        packageName.append("com/telnorix").append(path.replace('\\', '/'));
        Properties props = new PrefProperties(packageName.toString());

        try {
            FileContents fc = ps.get(url);
            try {
                DataInputStream dis = new DataInputStream(fc.getInputStream());
                // Binary layout: an int count, then that many readUTF key and value pairs, each
                // copied into props as it is read.
                final int count = dis.readInt();
                for (int i = 0; i < count; i++) {
                    String key = dis.readUTF();
                    String value = dis.readUTF();
                    props.setProperty(key, value);
                }
                dis.close();
            } catch (Exception e) { // try fallback
                InputStream is = ps.get(url).getInputStream();
                props.load(is);
                is.close();
            }
        } catch (FileNotFoundException fnf) {
            // we'll try to create on the fly
            createContents(url);

            // createContents reports its own failure only through a zero return, so loading goes
            // on even if the entry could not be made.
            try {
                // The local copy is read only when nothing has reached props yet, so any loaded
                // value takes precedence over the file.
                if (props.size() == 0) {
                    InputStream is = new FileInputStream(getLocalFile(url));
                    props.load(is);
                    is.close();
                }
            } catch (Exception e) {
            }

        } catch (MalformedURLException mue) {
            throw new JnlpException("Unable to create URL " + url, mue);
        } catch (IOException ioe) { // try to create if it doesn't exist
            createContents(url);

            try {
                if (props.size() == 0) {
                    InputStream is = new FileInputStream(getLocalFile(url));
                    props.load(is);
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return props;
    }

    public synchronized File getLocalFile(URL url) {
        if (plexDir == null) {
            plexDir = new File(homeDir, ".plexobjects");
        }
        if (!plexDir.exists()) {
            plexDir.mkdirs();
        }
        // The name comes from url.hashCode(), so equal URLs map to the same file, for example
        // prop_<hash>.properties inside .plexobjects.
        return new File(plexDir, "prop_" + url.hashCode() + ".properties");
    }

    public Properties[] getAllContents() throws JnlpException {
        try {
            ArrayList list = new ArrayList(3);
            URL codeBase = bs.getCodeBase();
            String[] names = ps.getNames(codeBase);
            URL[] urls = new URL[names.length];

            int[] tags = new int[names.length];

            for (int i = 0; i < names.length; i++) {
                // Unlike the id-based methods, this joins the code base string and the name
                // directly instead of resolving one against the other.
                urls[i] = new URL(codeBase.toString() + names[i]);

                tags[i] = ps.getTag(urls[i]);

                // We move any modified files back to cached, before reading the
                // contents.
                if (tags[i] == PersistenceService.DIRTY) {
                    // Entries marked DIRTY are reset to CACHED first, so each one is read in the
                    // cached state.
                    ps.setTag(urls[i], PersistenceService.CACHED);
                }

                // Each entry goes through getContents(URL), so missing or unreadable entries are
                // created and filled from their local copies in the same way.
                list.add(getContents(urls[i]));

            }
            // The list holds exactly one Properties per name, so the result has names.length
            // elements in the order getNames returned them.
            Properties[] props = new Properties[list.size()];
            for (int i = 0; i < list.size(); i++) {
                props[i] = (Properties) list.get(i);
            }
            return props;
        } catch (java.net.MalformedURLException mue) {
            throw new JnlpException("Unable to create URL", mue);
        } catch (java.io.IOException ioe) {
            throw new JnlpException("Unable to read contents", ioe);
        }
    }

    public void setContents(String id, Properties props) throws JnlpException {
        try {
            URL codeBase = bs.getCodeBase();
            URL url = new URL(codeBase, id);
            setContents(url, props);
        } catch (MalformedURLException mue) {
            throw new JnlpException("Unable to create URL for id " + id, mue);
        } catch (IOException ioe) {
            throw new JnlpException(
                    "Unable to set contents for id " + id, ioe);
        }
    }

    public void setContents(URL url, Properties props) throws JnlpException {
        setContents(url, props, false);
    }

    public void setContents(URL url, Properties props, boolean retry)
            throws JnlpException {
        OutputStream os = null;
        try {
            String path = url.getFile();
            if (path == null) {
                path = "";
            }
            StringBuffer packageName = new StringBuffer();
            packageName.append("com/telnorix").append(
                    path.replace('\\', '/'));
            // The properties are first mirrored into preferences and flushed, then stored in the
            // local file; any failure here is ignored, so the JNLP write is always attempted.
            PrefProperties pprops = new PrefProperties(props, packageName
                    .toString());
            pprops.flush();
            File localSaves = getLocalFile(url);
            os = new FileOutputStream(localSaves);
            props.store(os, "");
            os.close();
        } catch (Exception e) {
        }
        try {
            try {
                // The entry is deleted and recreated so the write below starts from a fresh entry;
                // an error here, such as deleting an entry that does not exist, is ignored.
                deleteContents(url);
                createContents(url);
            } catch (Exception e) {
            }
            os = ps.get(url).getOutputStream(false);
            // store writes the text format, which getContents reads through its fallback after the
            // binary attempt.
            props.store(os, "");
            os.close();
        } catch (FileNotFoundException fnf) {
            // A failure that happens during the repeated call is reported instead of recursing
            // again.
            if (retry) {
                throw new JnlpException("Unable to set contents for URL " + url, fnf);
            }
            createContents(url);
            // A missing or truncated entry is recreated and the whole save repeated once; a
            // second failure is reported.
            setContents(url, props, true);
        } catch (EOFException eof) {
            if (retry) {
                throw new JnlpException("Unable to set contents for URL " + url, eof);
            }
            createContents(url);
            setContents(url, props, true);
        } catch (MalformedURLException mue) {
            throw new JnlpException("Unable to create URL " + url, mue);
        } catch (IOException ioe) {
            throw new JnlpException("Unable to set contents for URL " + url,
                    ioe);
        }
    }

    public void deleteContents(String id) throws JnlpException {
        try {
            URL codeBase = bs.getCodeBase();
            URL url = new URL(codeBase, id);
            deleteContents(url);
        } catch (MalformedURLException mue) {
            throw new JnlpException("Unable to create URL for id " + id, mue);
        }
    }

    public void deleteContents(URL url) throws JnlpException {
        try {
            ps.delete(url);
        } catch (MalformedURLException mue) {
            throw new JnlpException("Unable to create URL " + url, mue);
        } catch (IOException ioe) {
            throw new JnlpException("Unable to delete URL " + url, ioe);
        }
    }

    public long createContents(URL url) throws JnlpException {
        long allocated = 0;
        try {
            // Returns the number of bytes the service granted, which can be less than MAX_SIZE.
            allocated = ps.create(url, MAX_SIZE);
        } catch (MalformedURLException mue) {
            throw new JnlpException("Unable to create URL " + url, mue);
        } catch (IOException ioe) {
            // A failed create, for example because the entry already exists, returns 0 instead of
            // an error; no caller here checks the value.
            allocated = 0;
        }
        return allocated;
    }
}
