package com.telnorix.util;

import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads entries of a jar file given by its URL.
 */
public class JarResources {
    protected String jarUrl;

    public JarResources(String jarUrl) {
        this.jarUrl = jarUrl;
    }

    /**
     * The bytes of the named entry, or null if the jar has no such entry.
     *
     * @throws RuntimeException
     *             if the jar cannot be read
     */
    public byte[] getResource(String name) {
        try {
            // The jar is fetched and scanned from its first entry on every call; nothing is kept
            // between calls.
            ZipInputStream in = new ZipInputStream(new URL(jarUrl).openStream());
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    if (entry.getName().equals(name)) {
                        // getNextEntry positions the stream at this entry's data, so only this
                        // entry's bytes are returned.
                        return in.readAllBytes();
                    }
                }
                return null;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to read " + jarUrl + ": " + e);
        }
    }
}
