/*
 * Keeps one DomainManager per key in a static map shared by every caller. getDomainManager creates
 * a manager for a file name on first request and returns the same one after that. addDomainManager
 * stores a manager under its file's absolute path, so one manager can end up under two keys.
 * saveAll calls safeSave on every stored manager and is called from the application's shutdown
 * hook.
 */
package com.telnorix.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Manages domains
 */

public class DomainManagerFactory {

    public DomainManagerFactory() {
    }

    /**
     * The lookup uses the exact string given, so a relative and an absolute name for the same file
     * give two separate managers.
     */
    synchronized public static DomainManager getDomainManager(String filename)
            throws Exception {
        // XXX Leak
        DomainManager dm = (DomainManager) map.get(filename);
        if (dm != null)
            return dm;

        dm = new DomainManager(filename);
        map.put(filename, dm);
        return dm;
    }

    synchronized public static void addDomainManager(DomainManager dm)
            throws Exception {
        // XXX Leak
        map.put(dm.getFile().getAbsolutePath(), dm);
    }

    synchronized public static void removeDomainManager(String filename,
            DomainManager manager) throws Exception {
        // Every key that maps to this exact manager instance is removed first. After that, the
        // manager under filename is force-saved only if that key still maps to a different
        // manager.
        List keys = new ArrayList(map.keySet());
        for (Iterator itr = keys.iterator(); itr.hasNext();) {
            String key = (String) itr.next();
            DomainManager dm = (DomainManager) map.get(key);
            if (dm == manager) {
                map.remove(key);
            }
        }

        // XXX Check for null or a stub
        DomainManager dm = (DomainManager) map.get(filename);
        map.remove(filename);
        if (dm != null) {
            dm.forceSave();
        }
    }

    /* ##################################################################### */
    // Domain manager access
    /* ##################################################################### */
    synchronized public static void saveAll() {
        for (Iterator itr = map.values().iterator(); itr.hasNext();) {
            DomainManager dm = (DomainManager) itr.next();
            dm.safeSave();
        }
    }

    /* ######################################################################### */
    // VARIABLES
    /* ######################################################################### */
    private static HashMap map = new HashMap();

}// end of DomainManagerFactory
