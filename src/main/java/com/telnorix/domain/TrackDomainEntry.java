/*
 * Gives DomainEntry a date ordering for history snapshots; both constructors hand every argument
 * to the matching DomainEntry constructor unchanged, so the class adds no state of its own.
 */
package com.telnorix.domain;

import java.util.Comparator;

/**
 * A dated snapshot of a domain's popularity and ranks, kept in the domain's history
 * (TrackDomainManager).
 */
public class TrackDomainEntry extends DomainEntry {
    /**
     * Orders snapshots by date, oldest first; two snapshots of the same date are the same one.
     */
    public static final Comparator DATE_CMP = new Comparator() {
        public int compare(Object obj1, Object obj2) {
            // Casts to DomainEntry, so any DomainEntry can be compared, not only snapshots; an
            // object of another type throws ClassCastException.
            long d1 = ((DomainEntry) obj1).getDate();
            long d2 = ((DomainEntry) obj2).getDate();
            // Uses comparisons rather than returning d1 - d2, since a long difference cast to int
            // could lose its sign; for example d1 = 5 and d2 = 9 give -1, and equal dates give 0.
            return d1 < d2 ? -1 : (d1 == d2 ? 0 : 1);
        }
    };

    /**
     * The short form carries only the domain, status and snapshot date.
     */
    public TrackDomainEntry(String domain, int status, long date) {
        super(domain, status, date);
    }

    public TrackDomainEntry(String domain, int status, long date, long lastChecked,
            long lastNotified, int allthewebPopularity,
            int altavistaPopularity, int pageRank, int alexaRank,
            int hotbotPopularity, int yahooPopularity, int lycosPopularity,
            int teomaPopularity, int looksmartPopularity, int dmozPopularity,
            int googlePopularity, int msnPopularity, int yahooRank,
            int allthewebRank, int hotbotRank, int altavistaRank, int lycosRank,
            int dmozRank, int googleRank, int msnRank, int yahooDirPopularity,
            int dmozDirPopularity, int aolPopularity, int aolRank,
            int teomaRank, int looksmartRank, boolean monitor,
            long monitorDate, boolean monitorAvailable, String yahooCategory,
            String dmozCategory) {
        // Arguments go to super in their declared order, so any reordering of either signature
        // must be mirrored here.
        super(domain, status, date, lastChecked, lastNotified, allthewebPopularity,
                altavistaPopularity, pageRank, alexaRank, hotbotPopularity,
                yahooPopularity, lycosPopularity, teomaPopularity,
                looksmartPopularity, dmozPopularity, googlePopularity,
                msnPopularity, yahooRank, allthewebRank, hotbotRank,
                altavistaRank, lycosRank, dmozRank, googleRank, msnRank,
                yahooDirPopularity, dmozDirPopularity, aolPopularity, aolRank,
                teomaRank, looksmartRank, monitor, monitorDate,
                monitorAvailable, yahooCategory, dmozCategory);
    }
}
