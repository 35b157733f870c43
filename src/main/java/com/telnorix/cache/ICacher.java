package com.telnorix.cache;

import java.net.InetAddress;

/**
 * A bounded cache of answers keyed by a string (web pages, whois answers,
 * DNS look-ups). A value older than the cache's expiration is not returned.
 */
public interface ICacher {
    /**
     * @return the cached text, or null if none is cached
     */
    String get(String key);

    /**
     * A later get of the same key returns value until it expires or is dropped.
     */
    void put(String key, String value);

    /**
     * @return the cached flag, or null if none is cached
     */
    Boolean getBoolean(String key);

    void putBoolean(String key, Boolean value);

    /**
     * @return the cached addresses, or null if none are cached
     */
    InetAddress[] getInetAddresses(String key);

    void putInetAddresses(String key, InetAddress[] values);

    /**
     * Drops every entry.
     */
    void clear();
}
