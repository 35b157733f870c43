package com.telnorix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of limited size that drops its least recently used entry when a new entry would make it
 * too big.
 */
public class LruMap extends LinkedHashMap {
    protected int maxSize;

    public LruMap(int maxSize) {
        // Access order makes get and put move an entry to the end, so the eldest entry is the
        // least recently used.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    protected boolean removeEldestEntry(Map.Entry eldest) {
        // This is checked after each insertion: with maxSize 2, a third distinct put drops one
        // entry and leaves two.
        return size() > maxSize;
    }
}
