/*
 * Checks that FileCacher string, boolean and address entries written by save() are read back by a
 * new instance on the same file, that clear() leaves a later instance on that file with nothing,
 * and that a two-entry TransientCacher drops its least recently used entry and hides expired ones.
 */
package com.telnorix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.InetAddress;

import org.junit.Test;

public class FileCacherTest {

    @Test
    public void entriesSurviveARestart() throws Exception {
        File f = File.createTempFile("cache", ".dat");
        // The temporary file is deleted so the first cache starts without one, and deleteOnExit
        // removes what save() writes.
        f.delete();
        f.deleteOnExit();
        FileCacher cache = new FileCacher(10, f, 3600, 3600, null);
        cache.put("page", "<html>");
        cache.putBoolean("dns", Boolean.TRUE);
        cache.putInetAddresses("zone", new InetAddress[] {InetAddress.getByName("127.0.0.1")});
        cache.save();

        FileCacher again = new FileCacher(10, f.getPath(), 3600, 3600, null);
        assertEquals("<html>", again.get("page"));
        assertEquals(Boolean.TRUE, again.getBoolean("dns"));
        assertEquals("127.0.0.1", again.getInetAddresses("zone")[0].getHostAddress());

        again.clear();
        assertNull(new FileCacher(10, f, 3600, 3600, null).get("page"));
    }

    @Test
    public void leastRecentlyUsedEntryIsDroppedAndOldEntriesExpire() throws Exception {
        TransientCacher cache = new TransientCacher(2, 3600);
        cache.put("a", "1");
        cache.put("b", "2");
        // Reading a leaves b least recently used, so putting c into the two slots drops b.
        cache.get("a");
        cache.put("c", "3");
        assertNull(cache.get("b"));
        assertEquals("1", cache.get("a"));

        TransientCacher.Entry e = (TransientCacher.Entry) cache.cache.get("a");
        // Moving the entry back 3601 seconds puts it one second past the 3600 given to the
        // constructor, so get returns null.
        e.time -= 3601 * 1000L;
        assertNull(cache.get("a"));
    }
}
