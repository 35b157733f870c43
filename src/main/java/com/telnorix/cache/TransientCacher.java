package com.telnorix.cache;

import com.telnorix.util.LruMap;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * An in-memory cache holding at most maxSize entries; when full, the entry
 * used least recently is dropped. Entries older than the expiration are
 * dropped when asked for.
 */
public class TransientCacher implements ICacher {

    /**
     * A cached value and the time it was put.
     */
    protected static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;

        Object value;
        long time;

        Entry(Object value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    /**
     * key to Entry, in order of last use
     */
    protected LruMap cache;
    /**
     * milliseconds an entry stays valid, 0 for no limit
     */
    protected long expiration;
    /**
     * true once the entries changed
     */
    protected boolean dirty;

    public TransientCacher(int maxSize) {
        this(maxSize, 0);
    }

    /**
     * @param maxSize most entries held
     * @param expiration seconds an entry stays valid, 0 for no limit
     */
    public TransientCacher(int maxSize, long expiration) {
        // Seconds become milliseconds, e.g. 3600 gives 3,600,000.
        this.expiration = expiration * 1000;
        cache = new LruMap(maxSize);
    }

    public String get(String key) {
        // Texts, flags and address arrays share one map, so reading a key as the wrong type throws
        // ClassCastException.
        return (String) getObject(key);
    }

    public void put(String key, String value) {
        putObject(key, value);
    }

    public Boolean getBoolean(String key) {
        return (Boolean) getObject(key);
    }

    public void putBoolean(String key, Boolean value) {
        putObject(key, value);
    }

    public InetAddress[] getInetAddresses(String key) {
        return (InetAddress[]) getObject(key);
    }

    public void putInetAddresses(String key, InetAddress[] values) {
        putObject(key, values);
    }

    public synchronized void clear() {
        cache.clear();
        dirty = true;
    }

    protected synchronized Object getObject(String key) {
        Entry e = (Entry) cache.get(key);
        if (e == null) {
            return null;
        }
        if (isExpired(e)) {
            // An expired entry is removed when read and the cache is marked dirty, so a
            // file-backed cache saves the removal too.
            cache.remove(key);
            dirty = true;
            return null;
        }
        return e.value;
    }

    protected synchronized void putObject(String key, Object value) {
        // Putting a key again restarts its expiration from now.
        cache.put(key, new Entry(value, System.currentTimeMillis()));
        dirty = true;
    }

    protected boolean isExpired(Entry e) {
        // The age must exceed the limit, so an entry exactly expiration ms old is still valid; 0
        // turns expiry off.
        return expiration > 0 && System.currentTimeMillis() - e.time > expiration;
    }
}
