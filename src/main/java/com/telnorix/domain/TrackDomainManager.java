package com.telnorix.domain;

import java.util.Comparator;

/**
 * The history file of one domain: dated TrackDomainEntry snapshots of its popularity and ranks.
 */
public class TrackDomainManager extends DomainManager {
    /**
     * Package-private constructor; the filename and comparator pass unchanged to DomainManager.
     */
    TrackDomainManager(String filename, Comparator cmp) throws Exception {
        super(filename, cmp);
    }
}
