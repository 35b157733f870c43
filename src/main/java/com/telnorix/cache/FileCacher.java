package com.telnorix.cache;

import com.telnorix.util.PersistLayerI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A cache kept in a file so that it survives a restart. The entries are read
 * when the cache is made, written back every save interval when they changed,
 * when the cache is cleared and when the program ends.
 */
public class FileCacher extends TransientCacher {

    protected String fileName;
    protected PersistLayerI persist;

    public FileCacher(int maxSize, File file, int saveInterval,
            long expiration, PersistLayerI persist) throws IOException,
            ClassNotFoundException {
        this(maxSize, file.getPath(), saveInterval, expiration, persist);
    }

    /**
     * @param maxSize most entries held
     * @param fileName the cache file, or the name given to the persistence layer
     * @param saveInterval seconds between two saves
     * @param expiration seconds an entry stays valid, 0 for no limit
     * @param persist the persistence layer the file is read and written
     *            through, or null to use fileName as a path
     * @throws IOException if an existing cache file cannot be read
     */
    public FileCacher(int maxSize, String fileName, int saveInterval,
            long expiration, PersistLayerI persist) throws IOException,
            ClassNotFoundException {
        super(maxSize, expiration);
        this.fileName = fileName;
        this.persist = persist;
        // Loading comes before the timer and the hook exist, so no save can overwrite the file
        // before its entries have been read.
        load();

        // A daemon timer does not keep the JVM alive. The interval is multiplied as a long, e.g.
        // 60 s gives 60,000 ms. An interval of 0 or less makes schedule throw
        // IllegalArgumentException.
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                saveQuietly();
            }
        }, saveInterval * 1000L, saveInterval * 1000L);
        // The hook writes any pending changes when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                saveQuietly();
            }
        });
    }

    public synchronized void clear() {
        super.clear();
        // clear marks the cache dirty, so this writes an empty cache at once instead of waiting
        // for the timer.
        saveQuietly();
    }

    /**
     * Reads the entries still valid; a missing file is an empty cache.
     */
    protected synchronized void load() throws IOException,
            ClassNotFoundException {
        InputStream in;
        try {
            in = (persist != null) ? persist.getInputStream(fileName)
                    : new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            // Only a missing file counts as an empty cache; any other read failure reaches the
            // caller.
            return;
        }
        ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(in));
        try {
            int n = oin.readInt();
            for (int i = 0; i < n; i++) {
                String key = (String) oin.readObject();
                Entry e = (Entry) oin.readObject();
                // Entries that expired while the program was stopped are not loaded.
                if (!isExpired(e)) {
                    cache.put(key, e);
                }
            }
        } finally {
            oin.close();
        }
    }

    /**
     * Writes all entries, least recently used first, if they changed since
     * the last save.
     */
    protected synchronized void save() throws IOException {
        if (!dirty) {
            return;
        }
        OutputStream out = (persist != null) ? persist.getOutputStream(fileName)
                : new FileOutputStream(fileName);
        ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream(out));
        try {
            // The layout is a count followed by key and Entry pairs, and load reads it back in
            // exactly this order.
            oout.writeInt(cache.size());
            for (Iterator it = cache.entrySet().iterator(); it.hasNext();) {
                Map.Entry me = (Map.Entry) it.next();
                oout.writeObject(me.getKey());
                oout.writeObject(me.getValue());
            }
        } finally {
            oout.close();
        }
        // The flag is cleared only after the stream closed without error, so a failed save is
        // tried again on the next tick.
        dirty = false;
    }

    /**
     * Used by the timer, the hook and clear, none of which can throw IOException, so the failure
     * is printed to System.out instead.
     */
    protected void saveQuietly() {
        try {
            save();
        } catch (IOException e) {
            e.printStackTrace(System.out);
        }
    }
}
