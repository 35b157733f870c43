package com.telnorix.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Properties kept in the user's preferences (java.util.prefs) under a node path such as
 * "com/telnorix/app/settings".
 */
public class PrefProperties extends Properties {
    protected Preferences node;

    /**
     * Properties holding what the preferences node has stored.
     */
    public PrefProperties(String nodePath) {
        // node() creates the path if it does not exist yet, so a new path gives empty properties.
        this.node = Preferences.userRoot().node(nodePath);
        try {
            String[] keys = node.keys();
            for (int i = 0; i < keys.length; i++) {
                // The default "" is only returned if the key is absent when it is read.
                setProperty(keys[i], node.get(keys[i], ""));
            }
        } catch (BackingStoreException e) {
            // nothing stored can be read: the properties start empty
        }
    }

    /**
     * A copy of the properties, to be stored in the preferences node by flush.
     */
    public PrefProperties(Properties props, String nodePath) {
        this.node = Preferences.userRoot().node(nodePath);
        putAll(props);
    }

    /**
     * Stores the properties in the preferences node, replacing what it held.
     */
    public void flush() throws BackingStoreException {
        // Clearing first drops keys removed from the properties; only the node's own keys go, not
        // its child nodes.
        node.clear();
        for (Iterator i = entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            // Keys and values that are not strings are stored as their String.valueOf text.
            node.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        // Writes the changes to the backing store now, not at some later time.
        node.flush();
    }
}
