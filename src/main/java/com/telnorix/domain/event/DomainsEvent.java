/*
 * Describes a change to a list of domains: status holds one of the codes below, and domains holds
 * the affected entries in the order given. getSelectedDomain returns the first entry, or null for
 * a null or empty list. Each is- method compares status with a single code.
 */
package com.telnorix.domain.event;

import com.telnorix.domain.DomainEntry;

import java.util.ArrayList;
import java.util.EventObject;

public class DomainsEvent extends EventObject {
    public static final int SELECTED = 101;
    public static final int ADDED = 102;
    public static final int DELETED = 103;
    public static final int UPDATED = 104;
    public static final int POPULARITY_INITIALIZED = 105;
    public static final int RANK_INITIALIZED = 106;

    public final int status;
    public final ArrayList domains;

    /**
     * @param source
     *                - event 's source
     * @param domains
     *                explicit order required
     */
    public DomainsEvent(Object source, int status, ArrayList domains) {
        super(source);
        this.status = status;
        this.domains = domains;
    }

    public DomainEntry getSelectedDomain() {
        // The first element is cast to DomainEntry, so the list must hold a DomainEntry at index
        // 0.
        return domains != null && domains.size() > 0 ? (DomainEntry) domains
                .get(0) : null;
    }

    public boolean isSelected() {
        return status == SELECTED;
    }

    public boolean isDeleted() {
        return status == DELETED;
    }

    public boolean isAdded() {
        return status == ADDED;
    }

    public boolean isUpdated() {
        return status == UPDATED;
    }
}
