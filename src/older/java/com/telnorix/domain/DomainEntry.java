/*
 * Keeps one domain's record (name, status code, timestamps, monitoring flags, directory categories
 * and a set of per-source popularity and rank scores in which -1 marks a value not yet fetched)
 * and converts it to and from CSV rows, XML attribute trees and cached whois files.
 * initializePopularity and initializeRank give one task per enabled, still-unset source to a
 * static thread pool shared by every entry. They poll until all tasks finish or a timeout scaled
 * by task count passes, then throw SearchFailedException if any failed. The lastChecked timestamp
 * ties these together: isStale compares it with the configured cache timeout, and a stale entry
 * has its scores reset to -1 so they are fetched again.
 */
package com.telnorix.domain;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.StringHelper;
import com.telnorix.xml.XmlMetaData;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * This class encapsulates domain entry, which contains domain name and various
 * popularity scores associated with the domain.
 * 
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public class DomainEntry implements Cloneable, Serializable {
    // Popularity levels returned by calcPopularity, from 0 (NOT_POPULAR) up to 4 (HIGHLY_POPULAR).
    // Their numbers overlap the status codes below (NOT_POPULAR and DELETED are both 0), so a
    // level and a status cannot be told apart by value and must not be mixed in one field.
    public static final int NOT_POPULAR = 0;

    public static final int LEAST_POPULAR = 1;

    public static final int LOW_POPULAR = 2;

    public static final int MEDIUM_POPULAR = 3;

    public static final int HIGHLY_POPULAR = 4;

    // Status for an entry whose state is not known. It is the initial value of status, the
    // fallback newDomainEntry uses when the XML has no readable status, and what toStringStatus
    // prints for any code without a case of its own.
    public static final int UNKNOWN = -1;

    // Status codes kept in status. parseStatus can produce DELETED, ONHOLD, AVAILABLE, REGISTERED,
    // EXPIRING_SOON, DIR_CRAWL, MONITOR and UNKNOWN. It never returns DELETED_ONHOLD or
    // NEWLY_DELETED, and toStringStatus prints both as "Unknown", so these two come back as
    // UNKNOWN after a CSV export and import.
    public static final int DELETED = 0;

    // parseStatus maps text starting with either 'O' or 'H' to this code; toStringStatus writes it
    // as "OnHold", which parses back through the 'O' rule.
    public static final int ONHOLD = 1;

    public static final int AVAILABLE = 2;

    public static final int REGISTERED = 3;

    // parseStatus maps text starting with 'E' or 'X' here; toStringStatus writes "ExpiringSoon".
    public static final int EXPIRING_SOON = 4;

    public static final int DELETED_ONHOLD = 5;

    public static final int NEWLY_DELETED = 6;

    // parseStatus maps text starting with 'C' or 'W' here; toStringStatus writes "CrawlDirectory",
    // which parses back through the 'C' rule.
    public static final int DIR_CRAWL = 7;

    public static final int MONITOR = 8;

    // Element and attribute names that toXml writes and newDomainEntry reads. Both sides use these
    // constants, so changing a value means attributes written under the old name are no longer
    // found, and newDomainEntry gives those fields their defaults.
    public static final String TAG_DOMAIN_ENTRY = "DomainEntry";

    public static final String TAG_DOMAIN_NAME = "DomainName";

    public static final String TAG_STATUS = "Status";

    public static final String TAG_DATE = "Date";

    public static final String TAG_LAST_CHECKED = "LastChecked";

    public static final String TAG_LAST_NOTIFIED = "LastNotified";

    public static final String TAG_YAHOO_CATEGORY = "YahooCategory";

    public static final String TAG_DMOZ_CATEGORY = "DmozCategory";

    public static final String TAG_MONITOR = "Monitor";

    public static final String TAG_MONITOR_DATE = "MonitorDate";

    public static final String TAG_MONITOR_AVAILABLE = "MonitorAvailable";

    public static final String TAG_ALEXA_RANK = "AlexaRank";

    public static final String TAG_ALLTHEWEB_POP = "AllTheWebPopularity";

    public static final String TAG_ALTAVISTA_POP = "AltaVistaPopularity";

    public static final String TAG_HOTBOT_POP = "HotBotPopularity";

    public static final String TAG_AOL_POP = "AolPopularity";

    public static final String TAG_YAHOO_POP = "YahooPopularity";

    public static final String TAG_YAHOO_DIR_POP = "YahooDirPopularity";

    public static final String TAG_LYCOS_POP = "LycosPularity";

    public static final String TAG_TEOMA_POP = "TeomaPularity";

    public static final String TAG_LOOKSMART_POP = "LookSmartPularity";

    public static final String TAG_DMOZ_POP = "DmozPularity";

    public static final String TAG_DMOZ_DIR_POP = "DmozDirPularity";

    public static final String TAG_GOOGLE_POP = "GooglePularity";

    public static final String TAG_MSN_POP = "MsnPopularity";

    public static final String TAG_ALLTHEWEB_RANK = "AllTheWebRank";

    public static final String TAG_ALTAVISTA_RANK = "AltaVistaRank";

    public static final String TAG_HOTBOT_RANK = "HotBotRank";

    public static final String TAG_YAHOO_RANK = "YahooRank";

    public static final String TAG_LYCOS_RANK = "LycosRank";

    public static final String TAG_DMOZ_RANK = "DmozRank";

    public static final String TAG_GOOGLE_RANK = "GoogleRank";

    public static final String TAG_MSN_RANK = "MsnRank";

    public static final String TAG_AOL_RANK = "AolRank";

    public static final String TAG_TEOMA_RANK = "TeomaRank";

    public static final String TAG_LOOKSMART_RANK = "LooksmartRank";

    // Domain name. equals, hashCode and NameComparator all use it, so it must be non-null before
    // an entry is compared, sorted or put in a hash-based collection. It also names the whois
    // cache file and is the text passed to every search.
    protected String domain;

    // Status code from the group above; starts as UNKNOWN. AVAILABLE is the only code that changes
    // behaviour in this class: calcPopularity returns NOT_POPULAR for it, and both initialize
    // methods return at once without searching.
    protected int status = UNKNOWN;

    // Entry date in epoch milliseconds. parseDate produces it and getFormattedDate prints it
    // through dateF, so its text form keeps only month, day and a two-digit year.
    protected long date;

    // Epoch millis of the latest search run, which isStale compares with the cache timeout.
    // resetCounts sets it to -1. Both initialize methods set it to the current time before
    // submitting tasks, and again after every search has succeeded.
    protected long lastChecked;

    protected long lastNotified;

    // Monitoring flag, availability flag and date. toXml writes each of them only when it is true
    // or positive, and newDomainEntry reads a missing one back as false or 0, so the defaults
    // round-trip through XML.
    protected boolean monitor;

    protected boolean monitorAvailable;

    protected long monitorDate;

    // Category lists held as comma-joined text. Their setters merge a new value into the current
    // one through setCat instead of replacing it.
    protected String yahooCat;

    protected String dmozCat;

    // Filled only by initializePopularity, from element 0 of the rankAlexa result.
    // getAllPopularity leaves it out of the sum, but calcPopularity tests it on its own, where any
    // value above 0 counts.
    protected int alexaRank = -1;

    // Per-source popularity scores, -1 until fetched. isPopularityInitialized treats any negative
    // value as missing, getAllPopularity skips negatives, and resetCounts puts each one back to
    // -1. initializePopularity fills them from element 0 of a domain-only search; initializeRank
    // overwrites them with element 0 of a keyword search.
    protected int allthewebPopularity = -1;

    protected int altavistaPopularity = -1;

    protected int hotbotPopularity = -1;

    protected int aolPopularity = -1;

    protected int yahooDirPopularity = -1;

    protected int yahooPopularity = -1;

    protected int lycosPopularity = -1;

    protected int teomaPopularity = -1;

    protected int looksmartPopularity = -1;

    protected int dmozPopularity = -1;

    protected int dmozDirPopularity = -1;

    protected int googlePopularity = -1;

    protected int msnPopularity = -1;

    // Per-source rank fields, -1 until initializeRank stores element 1 of a keyword search;
    // isRankInitialized treats negatives as missing. The two directory scores, yahooDirPopularity
    // and dmozDirPopularity, have no matching rank field.
    protected int allthewebRank = -1;

    protected int altavistaRank = -1;

    protected int hotbotRank = -1;

    protected int yahooRank = -1;

    protected int lycosRank = -1;

    protected int dmozRank = -1;

    protected int googleRank = -1;

    protected int msnRank = -1;

    protected int aolRank = -1;

    protected int teomaRank = -1;

    protected int looksmartRank = -1;

    // NameComparator and PopComparator keep no state, so these single shared instances can be
    // passed to any sort, from any thread.
    public static final NameComparator NAME_CMP = new NameComparator();

    public static final PopComparator POP_CMP = new PopComparator();

    // Shared formatter for the "MM-dd-yy" text used by getFormattedDate, parseDate, exportString
    // and the debug messages. Lenient mode makes parse roll an out-of-range month or day over into
    // the next field instead of throwing ParseException.
    public static final SimpleDateFormat dateF = new SimpleDateFormat(
            "MM-dd-yy");
    static {
        dateF.setLenient(true);
    }

    // Parsed whois data kept only in memory. transient keeps it out of Java serialization, so
    // after deserialization it is null until loadWhoisInfo reads the cached file again.
    protected transient WhoisInfo whoisInfo;

    // One pool for every entry, built when the class loads, with its thread count taken from
    // ConfigManager.getDomainThreads(). Searches started for different entries at the same time
    // compete for these same threads.
    private static ThreadPool tpool = new ThreadPool(new ThreadGroup(
            "DomainEntries"), ConfigManager.getInstance()
            .getDomainThreads());
    static {
        tpool.setMaxIdleThreads(5);
    }

    // Orders entries by domain using String.compareTo, which is case-sensitive, so uppercase
    // letters sort before lowercase ones. A null domain on either side throws
    // NullPointerException.
    public static class NameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            final DomainEntry p1 = (DomainEntry) o1;
            final DomainEntry p2 = (DomainEntry) o2;
            return p1.domain.compareTo(p2.domain);
        }
    }

    // Orders entries by getAllPopularity from highest to lowest, because the result is p2 minus
    // p1. With totals 50 for o1 and 30 for o2 it returns 30 - 50 = -20, so the 50 entry sorts
    // first. Entries with nothing fetched total 0 and go last among non-negative totals.
    public static class PopComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            final DomainEntry p1 = (DomainEntry) o1;
            final DomainEntry p2 = (DomainEntry) o2;
            return p2.getAllPopularity() - p1.getAllPopularity();
        }
    }

    // Leaves every field at its declared default (status UNKNOWN, scores and ranks -1, lastChecked
    // 0). Unlike the other constructors, it does not run resetCountsIfStale.
    public DomainEntry() {
    }

    // Builds an entry from name, status and date only: timestamps, scores and ranks are passed as
    // 0, monitoring is off and categories are null. Since lastChecked is 0, the staleness check at
    // the end of the full constructor finds the entry stale whenever the cache timeout is below
    // the current epoch time, and then replaces those zeros with -1.
    public DomainEntry(String domain, int status, long date) {
        this(domain, status, date, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, 0, false, null,
                null);
    }

    // Full constructor. Its parameters are not in field order (alexaRank is seventh,
    // yahooDirPopularity comes after msnRank), so callers must follow this list exactly. On a new
    // object both category fields are still null, so setCat stores the category arguments
    // unchanged.
    public DomainEntry(final String domain, final int status,
            final long date, final long lastChecked, final long lastNotified,
            final int allthewebPopularity, final int altavistaPopularity,
            final int alexaRank, final int hotbotPopularity,
            final int yahooPopularity, final int lycosPopularity,
            final int teomaPopularity, final int looksmartPopularity,
            final int dmozPopularity, final int googlePopularity,
            final int msnPopularity, final int yahooRank,
            final int allthewebRank, final int hotbotRank,
            final int altavistaRank, final int lycosRank, final int dmozRank,
            final int googleRank, final int msnRank,
            final int yahooDirPopularity, final int dmozDirPopularity,
            final int aolPopularity, final int aolRank, final int teomaRank,
            final int looksmartRank, final boolean monitor,
            final long monitorDate, final boolean monitorAvailable,
            final String yahooCategory, final String dmozCategory) {
        // Values go through the setters rather than straight into fields, so a subclass that
        // overrides a setter also sees every constructor argument.
        setDomain(domain);
        setStatus(status);
        setDate(date);
        setLastChecked(lastChecked);
        setLastNotified(lastNotified);
        setMonitor(monitor);
        setMonitorDate(monitorDate);
        setMonitorAvailable(monitorAvailable);
        setYahooCategory(yahooCategory);
        setDmozCategory(dmozCategory);
        setAllthewebPopularity(allthewebPopularity);
        setAltavistaPopularity(altavistaPopularity);
        setAlexaRank(alexaRank);
        setHotbotPopularity(hotbotPopularity);
        setAolPopularity(aolPopularity);
        setYahooPopularity(yahooPopularity);
        setYahooDirPopularity(yahooDirPopularity);
        setLycosPopularity(lycosPopularity);
        setTeomaPopularity(teomaPopularity);
        setLooksmartPopularity(looksmartPopularity);
        setDmozPopularity(dmozPopularity);
        setDmozDirPopularity(dmozDirPopularity);
        setGooglePopularity(googlePopularity);
        setMsnPopularity(msnPopularity);
        setYahooRank(yahooRank);
        setAllthewebRank(allthewebRank);
        setHotbotRank(hotbotRank);
        setAltavistaRank(altavistaRank);
        setLycosRank(lycosRank);
        setDmozRank(dmozRank);
        setGoogleRank(googleRank);
        setMsnRank(msnRank);
        setAolRank(aolRank);
        setTeomaRank(teomaRank);
        setLooksmartRank(looksmartRank);
        // Runs last so that it sees the lastChecked set above. If that value is older than the
        // cache timeout, every score and rank just set becomes -1 and lastChecked becomes -1.
        // Name, status, dates, monitoring and categories are kept. An entry built from data saved
        // long enough ago therefore starts with no scores, and its sources are searched again.
        this.resetCountsIfStale();
    }

    public String getDomain() {
        return this.domain;
    }

    // True only for a non-null, non-empty name; both initialize methods throw
    // IllegalArgumentException when this is false.
    public boolean hasDomain() {
        return (domain != null && domain.length() > 0);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getStatus() {
        return this.status;
    }

    // Maps status text to a code by its first letter. The "DOMAINM" prefix is tested before the
    // 'D' rule, so "DomainMonitoring" gives MONITOR and not DELETED. Every text that
    // toStringStatus produces parses back to its own code. Null, empty text, or a first letter
    // with no rule throws IllegalArgumentException.
    public static int parseStatus(final String s) {
        if (s == null || s.length() == 0) {
            throw new IllegalArgumentException("Illegal status " + s);
        }
        // Upper-casing makes every test case-insensitive: "registered", "REG" and "r" all give
        // REGISTERED.
        final char ch = s.toUpperCase().charAt(0);
        if (s.toUpperCase().startsWith("DOMAINM")) {
            return MONITOR;
        } else if (ch == 'D') {
            return DELETED;
        } else if (ch == 'O') {
            return ONHOLD;
        } else if (ch == 'H') {
            return ONHOLD;
        } else if (ch == 'A') {
            return AVAILABLE;
        } else if (ch == 'U' && !s.toUpperCase().startsWith("UNK")) {
            return AVAILABLE;
        } else if (ch == 'R') {
            return REGISTERED;
        } else if (ch == 'E') {
            return EXPIRING_SOON;
        } else if (ch == 'X') {
            return EXPIRING_SOON;
        } else if (ch == 'C') {
            return DIR_CRAWL;
        } else if (ch == 'W') {
            return DIR_CRAWL;
        } else if (ch == 'M') {
            return MONITOR;
        } else if (ch == 'U') {
            return UNKNOWN;
        }
        // Reached when the first letter is none of D, O, H, A, U, R, E, X, C, W or M, for example
        // "Pending" or "1".
        throw new IllegalArgumentException("Illegal status " + s);
    }

    // Text used by toShortString and the CSV export. A code with no case here, such as
    // DELETED_ONHOLD, NEWLY_DELETED or any value outside the list, keeps the initial "Unknown".
    public String toStringStatus() {
        String status = "Unknown";
        switch (this.status) {
        case DELETED:
            status = "Deleted";
            break;
        case AVAILABLE:
            status = "Available";
            break;
        case REGISTERED:
            status = "Registered";
            break;
        case ONHOLD:
            status = "OnHold";
            break;
        case EXPIRING_SOON:
            status = "ExpiringSoon";
            break;
        case DIR_CRAWL:
            status = "CrawlDirectory";
            break;
        case MONITOR:
            status = "DomainMonitoring";
            break;
        case UNKNOWN:
            status = "Unknown";
            break;
        }
        return status;
    }

    public boolean isDeleted() {
        return status == DELETED;
    }

    // DELETED_ONHOLD can only arrive through setStatus, a constructor or the numeric XML status,
    // because parseStatus never returns it.
    public boolean isDeletedOnHold() {
        return status == DELETED_ONHOLD;
    }

    public boolean isOnHold() {
        return status == ONHOLD;
    }

    public boolean isAvailable() {
        return status == AVAILABLE;
    }

    public boolean isRegistered() {
        return status == REGISTERED;
    }

    public boolean isExpiringSoon() {
        return status == EXPIRING_SOON;
    }

    public boolean isDirCrawl() {
        return status == DIR_CRAWL;
    }

    public boolean isMonitorStatus() {
        return status == MONITOR;
    }

    // Accepts any int without checking it against the codes. An unlisted value makes every isX
    // test false and makes toStringStatus print "Unknown".
    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
        return this.date;
    }

    // Formats date with the shared "MM-dd-yy" formatter in the JVM default time zone. The time of
    // day is dropped, so running parseDate on the result gives midnight of that day rather than
    // the original millis.
    public String getFormattedDate() {
        return dateF.format(new java.util.Date(date));
    }

    // Turns "MM-dd-yy" text into epoch millis through the lenient shared formatter. Null or empty
    // text, and any ParseException, become IllegalArgumentException. DateFormat.parse(String)
    // needs only a parsable prefix, so text after a valid date is ignored.
    public static long parseDate(String s) {
        if (s == null || s.length() == 0) {
            throw new IllegalArgumentException("Illegal date " + s);
        }
        try {
            return dateF.parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Illegal date format " + s);
        }
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getLastChecked() {
        return this.lastChecked;
    }

    public void setLastChecked(long lastChecked) {
        this.lastChecked = lastChecked;
    }

    public String getYahooCategory() {
        return this.yahooCat;
    }

    // Merges instead of replacing. A null argument keeps the current value, and any other value is
    // combined with the current one through setCat, so a category cannot be removed through this
    // setter.
    public void setYahooCategory(String yahooCat) {
        this.yahooCat = setCat(this.yahooCat, yahooCat);
    }

    public String getDmozCategory() {
        return this.dmozCat;
    }

    public void setDmozCategory(String dmozCat) {
        this.dmozCat = setCat(this.dmozCat, dmozCat);
    }

    // Joins two category lists. If either side is null, the other is returned as it is. Otherwise
    // the two are joined with a comma, split by StringHelper.split using the delimiter string ",
    // ;", and rebuilt with commas, skipping each token whose text sb.indexOf already finds in the
    // output.
    protected static String setCat(String oldCat, String newCat) {
        if (oldCat == null) {
            return newCat;
        }
        if (newCat == null) {
            return oldCat;
        }
        // The old value is placed in front of the new one before splitting, so old tokens come
        // first in the result and keep their order.
        final String[] categories = StringHelper.split(oldCat + "," + newCat, ", ;");
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < categories.length; i++) {
            // Duplicate check: if the split gives tokens a, b, b, c, the second b is found in
            // "a,b" and skipped, and the result is "a,b,c".
            if (sb.indexOf(categories[i]) == -1) {
                // The comma goes in front of every appended token except the first, so the result
                // has no leading or trailing separator.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(categories[i]);
            }
        }
        return sb.toString();
    }

    public boolean isMonitorAvailable() {
        return this.monitorAvailable;
    }

    public void setMonitorAvailable(boolean monitorAvailable) {
        this.monitorAvailable = monitorAvailable;
    }

    public long getMonitorDate() {
        return this.monitorDate;
    }

    public void setMonitorDate(long monitorDate) {
        this.monitorDate = monitorDate;
    }

    public boolean isMonitor() {
        return this.monitor;
    }

    public void setMonitor(boolean monitor) {
        this.monitor = monitor;
    }

    public long getLastNotified() {
        return this.lastNotified;
    }

    public void setLastNotified(long lastNotified) {
        this.lastNotified = lastNotified;
    }

    // Plain accessors for every score and rank follow. None checks its argument, so any int can be
    // stored, and the checks in this class treat every negative value as not yet fetched.
    public int getAllthewebPopularity() {
        return this.allthewebPopularity;
    }

    public void setAllthewebPopularity(int allthewebPopularity) {
        this.allthewebPopularity = allthewebPopularity;
    }

    public int getAltavistaPopularity() {
        return this.altavistaPopularity;
    }

    public void setAltavistaPopularity(int altavistaPopularity) {
        this.altavistaPopularity = altavistaPopularity;
    }

    public int getAlexaRank() {
        return this.alexaRank;
    }

    public void setAlexaRank(int alexaRank) {
        this.alexaRank = alexaRank;
    }

    public int getHotbotPopularity() {
        return this.hotbotPopularity;
    }

    public void setHotbotPopularity(int hotbotPopularity) {
        this.hotbotPopularity = hotbotPopularity;
    }

    public int getAolPopularity() {
        return this.aolPopularity;
    }

    public void setAolPopularity(int aolPopularity) {
        this.aolPopularity = aolPopularity;
    }

    public int getYahooDirPopularity() {
        return this.yahooDirPopularity;
    }

    public void setYahooDirPopularity(int yahooDirPopularity) {
        this.yahooDirPopularity = yahooDirPopularity;
    }

    public int getYahooPopularity() {
        return this.yahooPopularity;
    }

    public void setYahooPopularity(int yahooPopularity) {
        this.yahooPopularity = yahooPopularity;
    }

    public int getTeomaPopularity() {
        return this.teomaPopularity;
    }

    public void setTeomaPopularity(int teomaPopularity) {
        this.teomaPopularity = teomaPopularity;
    }

    public int getLooksmartPopularity() {
        return this.looksmartPopularity;
    }

    public void setLooksmartPopularity(int looksmartPopularity) {
        this.looksmartPopularity = looksmartPopularity;
    }

    public int getDmozDirPopularity() {
        return this.dmozDirPopularity;
    }

    public void setDmozDirPopularity(int dmozDirPopularity) {
        this.dmozDirPopularity = dmozDirPopularity;
    }

    public int getDmozPopularity() {
        return this.dmozPopularity;
    }

    public void setDmozPopularity(int dmozPopularity) {
        this.dmozPopularity = dmozPopularity;
    }

    public int getGooglePopularity() {
        return this.googlePopularity;
    }

    public void setGooglePopularity(int googlePopularity) {
        this.googlePopularity = googlePopularity;
    }

    public int getLycosPopularity() {
        return this.lycosPopularity;
    }

    public void setLycosPopularity(int lycosPopularity) {
        this.lycosPopularity = lycosPopularity;
    }

    public int getMsnPopularity() {
        return this.msnPopularity;
    }

    public void setMsnPopularity(int msnPopularity) {
        this.msnPopularity = msnPopularity;
    }

    public int getYahooRank() {
        return this.yahooRank;
    }

    public void setYahooRank(int yahooRank) {
        this.yahooRank = yahooRank;
    }

    public int getAllthewebRank() {
        return this.allthewebRank;
    }

    public void setAllthewebRank(int allthewebRank) {
        this.allthewebRank = allthewebRank;
    }

    public int getHotbotRank() {
        return this.hotbotRank;
    }

    public void setHotbotRank(int hotbotRank) {
        this.hotbotRank = hotbotRank;
    }

    public int getAltavistaRank() {
        return this.altavistaRank;
    }

    public void setAltavistaRank(int altavistaRank) {
        this.altavistaRank = altavistaRank;
    }

    public int getGoogleRank() {
        return this.googleRank;
    }

    public void setGoogleRank(int googleRank) {
        this.googleRank = googleRank;
    }

    public int getDmozRank() {
        return this.dmozRank;
    }

    public void setDmozRank(int dmozRank) {
        this.dmozRank = dmozRank;
    }

    public int getLycosRank() {
        return this.lycosRank;
    }

    public void setLycosRank(int lycosRank) {
        this.lycosRank = lycosRank;
    }

    public int getAolRank() {
        return this.aolRank;
    }

    public void setAolRank(int aolRank) {
        this.aolRank = aolRank;
    }

    public int getTeomaRank() {
        return this.teomaRank;
    }

    public void setTeomaRank(int teomaRank) {
        this.teomaRank = teomaRank;
    }

    public int getLooksmartRank() {
        return this.looksmartRank;
    }

    public void setLooksmartRank(int looksmartRank) {
        this.looksmartRank = looksmartRank;
    }

    public int getMsnRank() {
        return this.msnRank;
    }

    public void setMsnRank(int msnRank) {
        this.msnRank = msnRank;
    }

    public WhoisInfo getWhoisInfo() {
        return this.whoisInfo;
    }

    public void setWhoisInfo(WhoisInfo whoisInfo) {
        this.whoisInfo = whoisInfo;
    }

    // Reads cached whois data for a domain from "<domain>.whois" in the config directory. A
    // missing or unreadable file gives null. A file modified less than a day ago (1000*60*60*24 =
    // 86,400,000 ms) yields its first WhoisInfo. An older file is deleted and null is returned.
    public static WhoisInfo loadWhoisInfo(String domain)
            throws IOException, ClassNotFoundException {
        WhoisInfo whoisInfo = null;
        File file = new File(ConfigManager.getInstance().getConfigDir(),
                domain + ".whois");
        if (file.exists() && file.canRead()) {
            if ((System.currentTimeMillis() - file.lastModified()) < 1000 * 60 * 60 * 24) {
                final WhoisInfo[] entries = WhoisInfo.loadXml(file);
                // A null or empty array from loadXml counts as a cache miss and gives null, not an
                // error.
                if (entries != null && entries.length > 0) {
                    whoisInfo = entries[0];
                }
            } else {
                file.delete();
            }
        }
        return whoisInfo;
    }

    // Returns the held whoisInfo when it exists and is initialized. Otherwise it replaces it with
    // whatever the file cache gives, which may be null, so a later call tries the file again.
    public WhoisInfo loadWhoisInfo() throws IOException, ClassNotFoundException {
        if (whoisInfo == null || !whoisInfo.isInitialized()) {
            whoisInfo = loadWhoisInfo(this.domain);
        }
        return whoisInfo;
    }

    // Writes the held whoisInfo to "<domain>.whois" in the config directory as a one-element
    // array, the shape whose first element loadWhoisInfo reads back. Nothing is written when
    // whoisInfo is null or not initialized.
    public void saveWhoisInfo() throws IOException, ClassNotFoundException {
        if (whoisInfo != null && whoisInfo.isInitialized()) {
            File file = new File(ConfigManager.getInstance().getConfigDir(),
                    this.domain + ".whois");
            WhoisInfo.saveXml(file, new WhoisInfo[] { whoisInfo });
        }
    }

    // One-line summary made of the status text, the domain and the formatted date, each separated
    // by a single space.
    public String toShortString() {
        return this.toStringStatus() + " " + this.domain + " "
                + this.getFormattedDate();
    }

    // Lists every field except whoisInfo, after Object.toString. That prefix is the class name,
    // "@" and the hex of hashCode(), which here is the domain's hash, so a null domain makes this
    // method throw NullPointerException.
    public String toLongString() {
        return super.toString() + ",domain=" + domain + ",status=" + status
                + ",date=" + date + ",lastChecked=" + lastChecked
                + ",lastNotified=" + lastNotified + ",monitor=" + monitor
                + ",monitorAvailable=" + monitorAvailable + ",monitorDate="
                + monitorDate + ",yahooCat=" + yahooCat + ",dmozCat=" + dmozCat
                + ",allthewebPopularity=" + allthewebPopularity
                + ",altavistaPopularity=" + altavistaPopularity + ",alexaRank="
                + alexaRank + ",hotbotPopularity=" + hotbotPopularity
                + ",aolPopularity=" + aolPopularity + ",yahooDirPopularity="
                + yahooDirPopularity + ",yahooPopularity=" + yahooPopularity
                + ",lycosPopularity=" + lycosPopularity + ",dmozPopularity="
                + dmozPopularity + ",teomaPopularity=" + teomaPopularity
                + ",looksmartPopularity=" + looksmartPopularity
                + ",dmozDirPopularity=" + dmozDirPopularity
                + ",googlePopularity=" + googlePopularity + ",msnPopularity="
                + msnPopularity + ",yahooRank=" + yahooRank
                + ",allthewebRank=" + allthewebRank + ",hotbotRank="
                + hotbotRank + ",altavistaRank=" + altavistaRank
                + ",lycosRank=" + lycosRank + ",dmozRank=" + dmozRank
                + ",googleRank=" + googleRank + ",aolRank=" + aolRank
                + ",teomaRank=" + teomaRank + ",looksmartRank=" + looksmartRank
                + ",msnRank=" + msnRank;
    }

    // Names the 17 columns that exportString() writes and importString reads back, in that order.
    // The header, the writer and the reader must be changed together to stay aligned.
    public static String exportHeading() {
        return "domain,status,date,alexa,google,yahoo,yahooDir,teoma,looksmart,dmoz,dmozDir,alltheweb,altavista,hotbot,aol,lycos,msn";
    }

    // Header for the config-filtered export: the three fixed columns, then one column per enabled
    // source, in the same order that exportString(DomainConfig) appends values. Header and rows
    // line up when both are given the same config.
    public static String exportHeading(final DomainConfig config) {
        StringBuffer buffer = new StringBuffer("domain,status,date");
        if (config.isAlexa()) {
            buffer.append(",alexa");
        }
        if (config.isGoogle()) {
            buffer.append(",google");
        }
        if (config.isYahoo()) {
            buffer.append(",yahoo");
        }
        if (config.isYahooDir()) {
            buffer.append(",yahooDir");
        }
        if (config.isTeoma()) {
            buffer.append(",teoma");
        }
        if (config.isLooksmart()) {
            buffer.append(",looksmart");
        }
        if (config.isDmoz()) {
            buffer.append(",dmoz");
        }
        if (config.isDmozDir()) {
            buffer.append(",dmozDir");
        }
        if (config.isAlltheweb()) {
            buffer.append(",alltheweb");
        }
        if (config.isAltavista()) {
            buffer.append(",altavista");
        }
        if (config.isHotbot()) {
            buffer.append(",hotbot");
        }
        if (config.isAol()) {
            buffer.append(",aol");
        }
        if (config.isLycos()) {
            buffer.append(",lycos");
        }
        if (config.isMsn()) {
            buffer.append(",msn");
        }
        return buffer.toString();
    }

    // Full CSV row in exportHeading() column order. Unfetched scores are written as -1, and the
    // status is written as its toStringStatus text rather than its number.
    public String exportString() {
        return domain + "," + this.toStringStatus() + ","
                + this.getFormattedDate() + "," + alexaRank + ","
                + googlePopularity + "," + yahooPopularity + ","
                + yahooDirPopularity + "," + teomaPopularity + ","
                + looksmartPopularity + "," + dmozPopularity + ","
                + dmozDirPopularity + "," + allthewebPopularity + ","
                + altavistaPopularity + "," + hotbotPopularity + ","
                + aolPopularity + "," + lycosPopularity + "," + msnPopularity;
    }

    // Writes only the columns enabled in config. importString reads columns by position in the
    // full order, so a row written here with any source disabled does not line up with what
    // importString expects.
    public String exportString(final DomainConfig config) {
        StringBuffer buffer = new StringBuffer(domain + "," + this.toStringStatus() + ","
                + this.getFormattedDate());
        if (config.isAlexa()) {
            buffer.append("," + alexaRank);
        }
        if (config.isGoogle()) {
            buffer.append("," + googlePopularity);
        }
        if (config.isYahoo()) {
            buffer.append("," + yahooPopularity);
        }
        if (config.isYahooDir()) {
            buffer.append("," + yahooDirPopularity);
        }
        if (config.isTeoma()) {
            buffer.append("," + teomaPopularity);
        }
        if (config.isLooksmart()) {
            buffer.append("," + looksmartPopularity);
        }
        if (config.isDmoz()) {
            buffer.append("," + dmozPopularity);
        }
        if (config.isDmozDir()) {
            buffer.append("," + dmozDirPopularity);
        }
        if (config.isAlltheweb()) {
            buffer.append("," + allthewebPopularity);
        }
        if (config.isAltavista()) {
            buffer.append("," + altavistaPopularity);
        }
        if (config.isHotbot()) {
            buffer.append("," + hotbotPopularity);
        }
        if (config.isAol()) {
            buffer.append("," + aolPopularity);
        }
        if (config.isLycos()) {
            buffer.append("," + lycosPopularity);
        }
        if (config.isMsn()) {
            buffer.append("," + msnPopularity);
        }
        return buffer.toString();
    }

    // Rebuilds an entry from a row in exportHeading() order, reading tokens left to right with
    // tokenIndex. Missing trailing columns take defaults: status REGISTERED, date 0 and each score
    // -1. A row holding only a domain and "Available" is read as status AVAILABLE, date 0 and all
    // scores -1. Bad status or date text throws IllegalArgumentException, and a non-numeric score
    // throws NumberFormatException.
    public static DomainEntry importString(final String str) {
        final String[] tokens = StringHelper.fsplit(str, ",");
        int tokenIndex = 0;
        final String domain = tokens[tokenIndex++];
        // Each column is read only while tokens remain, and tokenIndex advances only when one is
        // used. So a row can drop columns only from its end: to give the last score a value, every
        // column before it must be present.
        final int status = (tokens.length > tokenIndex) ? DomainEntry
                .parseStatus(tokens[tokenIndex++]) : REGISTERED;
        final long date = (tokens.length > tokenIndex) ? DomainEntry
                .parseDate(tokens[tokenIndex++]) : 0;
        final int alexaRank = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int googlePopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int yahooPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int yahooDirPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int teomaPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int looksmartPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int dmozPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int dmozDirPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int allthewebPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int altavistaPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int hotbotPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int aolPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int lycosPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        final int msnPopularity = (tokens.length > tokenIndex) ? Integer
                .parseInt(tokens[tokenIndex++]) : -1;
        // Arguments follow the full constructor's order, not the column order. lastChecked,
        // lastNotified and every rank are passed as 0, monitoring is off and both categories are
        // null.
        return new DomainEntry(domain, status, date, 0, 0, allthewebPopularity,
                altavistaPopularity, alexaRank, hotbotPopularity,
                yahooPopularity, lycosPopularity, teomaPopularity,
                looksmartPopularity, dmozPopularity, googlePopularity,
                msnPopularity, 0, 0, 0, 0, 0, 0, 0, 0, yahooDirPopularity,
                dmozDirPopularity, aolPopularity, 0, 0, 0, false, 0, false,
                null, null);
    }

    // Identity is the domain name alone, compared case-sensitively. Two entries for the same name
    // with different status or scores are equal, so a HashSet keeps only one of them. The argument
    // must be a DomainEntry, and this entry must have a non-null domain.
    public boolean equals(Object o) {
        DomainEntry de = (DomainEntry) o;
        return domain.equals(de.domain);
    }

    // Matches equals because both use only domain. Changing the domain of an entry already held in
    // a hash-based collection leaves it under its old hash.
    public int hashCode() {
        return domain.hashCode();
    }

    // Builds a DomainEntry element with one child per field. Status and every time are written as
    // numbers, matching the getInteger and getLong reads in newDomainEntry. Monitoring fields and
    // categories are left out when unset.
    public XmlMetaData.Attribute toXml() {
        final XmlMetaData.Attribute tag = new XmlMetaData.Attribute(
                TAG_DOMAIN_ENTRY, "");
        tag.addAttribute(new XmlMetaData.Attribute(TAG_DOMAIN_NAME, domain));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_STATUS, String
                .valueOf(status)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_DATE, String
                .valueOf(date)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_LAST_CHECKED, String
                .valueOf(lastChecked)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_LAST_NOTIFIED, String
                .valueOf(lastNotified)));
        if (monitor) {
            tag.addAttribute(new XmlMetaData.Attribute(TAG_MONITOR, String
                    .valueOf(monitor)));
        }
        if (monitorAvailable) {
            tag.addAttribute(new XmlMetaData.Attribute(TAG_MONITOR_AVAILABLE,
                    String.valueOf(monitorAvailable)));
        }
        if (monitorDate > 0) {
            tag.addAttribute(new XmlMetaData.Attribute(TAG_MONITOR_DATE,
                    String.valueOf(monitorDate)));
        }
        // A null category is left out; newDomainEntry then passes null, and setCat keeps the field
        // null.
        if (yahooCat != null) {
            tag.addAttribute(new XmlMetaData.Attribute(TAG_YAHOO_CATEGORY,
                    yahooCat));
        }
        if (dmozCat != null) {
            tag.addAttribute(new XmlMetaData.Attribute(TAG_DMOZ_CATEGORY,
                    dmozCat));
        }
        // Scores and ranks are written unconditionally, so -1 values appear in the XML and read
        // back as -1.
        tag.addAttribute(new XmlMetaData.Attribute(TAG_ALEXA_RANK, String
                .valueOf(alexaRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_ALLTHEWEB_POP, String
                .valueOf(allthewebPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_ALTAVISTA_POP, String
                .valueOf(altavistaPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_HOTBOT_POP, String
                .valueOf(hotbotPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_AOL_POP, String
                .valueOf(aolPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_YAHOO_DIR_POP, String
                .valueOf(yahooDirPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_YAHOO_POP, String
                .valueOf(yahooPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_LYCOS_POP, String
                .valueOf(lycosPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_GOOGLE_POP, String
                .valueOf(googlePopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_TEOMA_POP, String
                .valueOf(teomaPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_LOOKSMART_POP, String
                .valueOf(looksmartPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_DMOZ_POP, String
                .valueOf(dmozPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_DMOZ_DIR_POP, String
                .valueOf(dmozDirPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_MSN_POP, String
                .valueOf(msnPopularity)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_ALLTHEWEB_RANK, String
                .valueOf(allthewebRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_HOTBOT_RANK, String
                .valueOf(hotbotRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_YAHOO_RANK, String
                .valueOf(yahooRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_ALTAVISTA_RANK, String
                .valueOf(altavistaRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_LYCOS_RANK, String
                .valueOf(lycosRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_GOOGLE_RANK, String
                .valueOf(googleRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_DMOZ_RANK, String
                .valueOf(dmozRank)));

        tag.addAttribute(new XmlMetaData.Attribute(TAG_MSN_RANK, String
                .valueOf(msnRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_AOL_RANK, String
                .valueOf(aolRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_TEOMA_RANK, String
                .valueOf(teomaRank)));
        tag.addAttribute(new XmlMetaData.Attribute(TAG_LOOKSMART_RANK, String
                .valueOf(looksmartRank)));

        return tag;
    }

    // Builds an entry from an element written by toXml. Each attribute is read in its own try
    // block, so a missing or unparsable one only leaves that field at its default and does not
    // fail the whole entry. Defaults: status UNKNOWN; date, lastChecked and lastNotified -1;
    // monitorDate 0; flags false; scores and ranks -1; strings null. A null tag throws
    // IllegalArgumentException.
    public static DomainEntry newDomainEntry(final XmlMetaData.Attribute tag) {
        if (tag == null) {
            throw new IllegalArgumentException("null attribute");
        }
        try {
            // The domain may stay null. The entry is still built, but equals, hashCode and sorting
            // then throw NullPointerException on it, and both initialize methods throw
            // IllegalArgumentException.
            String domain = null;
            try {
                domain = tag.getString(TAG_DOMAIN_NAME);
            } catch (Throwable t) {
            }
            String yahooCat = null;
            try {
                yahooCat = tag.getString(TAG_YAHOO_CATEGORY);
            } catch (Throwable t) {
            }
            String dmozCat = null;
            try {
                dmozCat = tag.getString(TAG_DMOZ_CATEGORY);
            } catch (Throwable t) {
            }

            int status = DomainEntry.UNKNOWN;
            try {
                status = tag.getInteger(TAG_STATUS);
            } catch (Throwable t) {
            }
            // The date defaults to -1 here, while importString uses 0 when the date column is
            // missing.
            long date = -1;
            try {
                date = tag.getLong(TAG_DATE);
            } catch (Throwable t) {
            }

            // A missing lastChecked defaults to -1, which makes the constructor find the entry
            // stale and clear whatever scores and ranks are read below.
            long lastChecked = -1;
            try {
                lastChecked = tag.getLong(TAG_LAST_CHECKED);
            } catch (Throwable t) {
            }
            long lastNotified = -1;
            try {
                lastNotified = tag.getLong(TAG_LAST_NOTIFIED);
            } catch (Throwable t) {
            }

            boolean monitor = false;
            try {
                monitor = tag.getBoolean(TAG_MONITOR);
            } catch (Throwable t) {
            }
            boolean monitorAvailable = false;
            try {
                monitorAvailable = tag.getBoolean(TAG_MONITOR_AVAILABLE);
            } catch (Throwable t) {
            }

            long monitorDate = 0;
            try {
                monitorDate = tag.getLong(TAG_MONITOR_DATE);
            } catch (Throwable t) {
            }

            // Scores and ranks default to -1, the value resetCounts uses, so a missing attribute
            // counts as never fetched.
            int alexaRank = -1;
            try {
                alexaRank = tag.getInteger(TAG_ALEXA_RANK);
            } catch (Throwable t) {
            }

            int allthewebPopularity = -1;
            try {
                allthewebPopularity = tag.getInteger(TAG_ALLTHEWEB_POP);
            } catch (Throwable t) {
            }

            int altavistaPopularity = -1;
            try {
                altavistaPopularity = tag.getInteger(TAG_ALTAVISTA_POP);
            } catch (Throwable t) {
            }

            int aolPopularity = -1;
            try {
                aolPopularity = tag.getInteger(TAG_AOL_POP);
            } catch (Throwable t) {
            }

            int hotbotPopularity = -1;
            try {
                hotbotPopularity = tag.getInteger(TAG_HOTBOT_POP);
            } catch (Throwable t) {
            }

            int yahooDirPopularity = -1;
            try {
                yahooDirPopularity = tag.getInteger(TAG_YAHOO_DIR_POP);
            } catch (Throwable t) {
            }

            int yahooPopularity = -1;
            try {
                yahooPopularity = tag.getInteger(TAG_YAHOO_POP);
            } catch (Throwable t) {
            }

            int googlePopularity = -1;
            try {
                googlePopularity = tag.getInteger(TAG_GOOGLE_POP);
            } catch (Throwable t) {
            }

            int teomaPopularity = -1;
            try {
                teomaPopularity = tag.getInteger(TAG_TEOMA_POP);
            } catch (Throwable t) {
            }

            int looksmartPopularity = -1;
            try {
                looksmartPopularity = tag.getInteger(TAG_LOOKSMART_POP);
            } catch (Throwable t) {
            }

            int dmozDirPopularity = -1;
            try {
                dmozDirPopularity = tag.getInteger(TAG_DMOZ_DIR_POP);
            } catch (Throwable t) {
            }

            int dmozPopularity = -1;
            try {
                dmozPopularity = tag.getInteger(TAG_DMOZ_POP);
            } catch (Throwable t) {
            }

            int lycosPopularity = -1;
            try {
                lycosPopularity = tag.getInteger(TAG_LYCOS_POP);
            } catch (Throwable t) {
            }

            int msnPopularity = -1;
            try {
                msnPopularity = tag.getInteger(TAG_MSN_POP);
            } catch (Throwable t) {
            }

            int allthewebRank = -1;
            try {
                allthewebRank = tag.getInteger(TAG_ALLTHEWEB_RANK);
            } catch (Throwable t) {
            }

            int hotbotRank = -1;
            try {
                hotbotRank = tag.getInteger(TAG_HOTBOT_RANK);
            } catch (Throwable t) {
            }

            int yahooRank = -1;
            try {
                yahooRank = tag.getInteger(TAG_YAHOO_RANK);
            } catch (Throwable t) {
            }

            int altavistaRank = -1;
            try {
                altavistaRank = tag.getInteger(TAG_ALTAVISTA_RANK);
            } catch (Throwable t) {
            }
            int googleRank = -1;
            try {
                googleRank = tag.getInteger(TAG_GOOGLE_RANK);
            } catch (Throwable t) {
            }
            int dmozRank = -1;
            try {
                dmozRank = tag.getInteger(TAG_DMOZ_RANK);
            } catch (Throwable t) {
            }
            int lycosRank = -1;
            try {
                lycosRank = tag.getInteger(TAG_LYCOS_RANK);
            } catch (Throwable t) {
            }

            int msnRank = -1;
            try {
                msnRank = tag.getInteger(TAG_MSN_RANK);
            } catch (Throwable t) {
            }

            int aolRank = -1;
            try {
                aolRank = tag.getInteger(TAG_AOL_RANK);
            } catch (Throwable t) {
            }

            int teomaRank = -1;
            try {
                teomaRank = tag.getInteger(TAG_TEOMA_RANK);
            } catch (Throwable t) {
            }

            int looksmartRank = -1;
            try {
                looksmartRank = tag.getInteger(TAG_LOOKSMART_RANK);
            } catch (Throwable t) {
            }

            // The constructor's staleness check runs on the lastChecked read above, so scores
            // saved longer ago than the cache timeout are dropped here.
            return new DomainEntry(domain, status, date, lastChecked,
                    lastNotified, allthewebPopularity, altavistaPopularity,
                    alexaRank, hotbotPopularity, yahooPopularity,
                    lycosPopularity, teomaPopularity, looksmartPopularity,
                    dmozPopularity, googlePopularity, msnPopularity,
                    yahooRank, allthewebRank, hotbotRank, altavistaRank,
                    lycosRank, dmozRank, googleRank, msnRank,
                    yahooDirPopularity, dmozDirPopularity, aolPopularity,
                    aolRank, teomaRank, looksmartRank, monitor, monitorDate,
                    monitorAvailable, yahooCat, dmozCat);
        } catch (RuntimeException e) {
            // The inner catches absorb every failure from the getters, so anything that reaches
            // these handlers comes from the constructor. Runtime exceptions pass through
            // unchanged, and any other Throwable is wrapped in IllegalArgumentException with its
            // toString text.
            throw e;
        } catch (Throwable t) {
            throw new IllegalArgumentException(t.toString());
        }
    }

    // The text form is the XML tree from toXml, rendered with toString(2); toLongString gives a
    // flat list of fields instead.
    public String toString() {
        return toXml().toString(2);
    }

    // Shallow copy through Object.clone. Primitive fields are copied, while domain, both
    // categories and whoisInfo are shared with the original. Because the class implements
    // Cloneable, the catch branch is not reached.
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Unexpected CloneNotSupportedException: "
                    + e);
        }
    }

    // True when the entry is not stale and every source enabled in config has a non-negative
    // score, with the alexa flag checked against alexaRank. A stale entry counts as uninitialized
    // even when every score is set, which makes initializePopularity reset those scores and search
    // again.
    public boolean isPopularityInitialized(final DomainConfig config) {
        if (this.isStale()) {
            return false;
        }
        if (alexaRank < 0 && config.isAlexa()) {
            return false;
        }
        if (altavistaPopularity < 0 && config.isAltavista()) {
            return false;
        }
        if (allthewebPopularity < 0 && config.isAlltheweb()) {
            return false;
        }
        if (hotbotPopularity < 0 && config.isHotbot()) {
            return false;
        }
        if (aolPopularity < 0 && config.isAol()) {
            return false;
        }
        if (yahooDirPopularity < 0 && config.isYahooDir()) {
            return false;
        }
        if (yahooPopularity < 0 && config.isYahoo()) {
            return false;
        }
        if (lycosPopularity < 0 && config.isLycos()) {
            return false;
        }
        if (googlePopularity < 0 && config.isGoogle()) {
            return false;
        }
        if (teomaPopularity < 0 && config.isTeoma()) {
            return false;
        }
        if (looksmartPopularity < 0 && config.isLooksmart()) {
            return false;
        }
        if (dmozPopularity < 0 && config.isDmoz()) {
            return false;
        }
        if (dmozDirPopularity < 0 && config.isDmozDir()) {
            return false;
        }
        if (msnPopularity < 0 && config.isMsn()) {
            return false;
        }
        return true;
    }

    // Tests the rank fields of the enabled sources in the same way as isPopularityInitialized.
    // Unlike that method, it does not call isStale, so ranks already set count as initialized
    // however old lastChecked is.
    public boolean isRankInitialized(final DomainConfig config) {
        if (alexaRank < 0 && config.isAlexa()) {
            return false;
        }
        if (altavistaRank < 0 && config.isAltavista()) {
            return false;
        }
        if (allthewebRank < 0 && config.isAlltheweb()) {
            return false;
        }
        if (hotbotRank < 0 && config.isHotbot()) {
            return false;
        }
        if (aolRank < 0 && config.isAol()) {
            return false;
        }

        if (yahooRank < 0 && config.isYahoo()) {
            return false;
        }
        if (lycosRank < 0 && config.isLycos()) {
            return false;
        }
        if (googleRank < 0 && config.isGoogle()) {
            return false;
        }
        if (teomaRank < 0 && config.isTeoma()) {
            return false;
        }
        if (looksmartRank < 0 && config.isLooksmart()) {
            return false;
        }
        if (dmozRank < 0 && config.isDmoz()) {
            return false;
        }
        if (msnRank < 0 && config.isMsn()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if popularity cache has expired
     * 
     * @return true if popularity cache has expired
     */
    public boolean isStale() {
        // Stale when more than getCacheTimeout() has passed since lastChecked. With a timeout of
        // 3,600,000 and a check two hours ago, 7,200,000 > 3,600,000, so the entry is stale. A
        // lastChecked of -1 or 0 makes the entry stale for any timeout below the current epoch
        // time.
        return System.currentTimeMillis() - lastChecked > ConfigManager
                .getInstance().getCacheTimeout();
    }

    // Called at the end of the full constructor and at the start of a popularity search, so old
    // scores are dropped both when an entry is built and before it is searched again.
    public void resetCountsIfStale() {
        if (this.isStale()) {
            this.resetCounts();
        }
    }

    // Puts every popularity score, alexaRank and every rank back to -1, and sets lastChecked to -1
    // so the entry stays stale until a search run sets it again. Status, dates, monitoring,
    // categories and whoisInfo are left alone.
    public void resetCounts() {
        allthewebPopularity = -1;
        altavistaPopularity = -1;
        alexaRank = -1;
        hotbotPopularity = -1;
        aolPopularity = -1;
        yahooDirPopularity = -1;
        yahooPopularity = -1;
        lycosPopularity = -1;
        teomaPopularity = -1;
        looksmartPopularity = -1;
        dmozPopularity = -1;
        dmozDirPopularity = -1;
        googlePopularity = -1;
        msnPopularity = -1;
        yahooRank = -1;
        allthewebRank = -1;
        hotbotRank = -1;
        altavistaRank = -1;
        lycosRank = -1;
        dmozRank = -1;
        googleRank = -1;
        msnRank = -1;
        aolRank = -1;
        teomaRank = -1;
        looksmartRank = -1;
        lastChecked = -1;
    }

    // Adds up the 13 popularity scores that are zero or more; -1 values are skipped and alexaRank
    // is not included. A google score of 40 and a yahoo score of 25, with every other score at -1,
    // give 65. With nothing fetched the sum is 0.
    public int getAllPopularity() {
        int allPopularity = 0;
        if (altavistaPopularity >= 0) {
            allPopularity += altavistaPopularity;
        }
        if (allthewebPopularity >= 0) {
            allPopularity += allthewebPopularity;
        }
        if (hotbotPopularity >= 0) {
            allPopularity += hotbotPopularity;
        }
        if (aolPopularity >= 0) {
            allPopularity += aolPopularity;
        }
        if (yahooDirPopularity >= 0) {
            allPopularity += yahooDirPopularity;
        }
        if (yahooPopularity >= 0) {
            allPopularity += yahooPopularity;
        }
        if (lycosPopularity >= 0) {
            allPopularity += lycosPopularity;
        }
        if (googlePopularity >= 0) {
            allPopularity += googlePopularity;
        }
        if (looksmartPopularity >= 0) {
            allPopularity += looksmartPopularity;
        }
        if (teomaPopularity >= 0) {
            allPopularity += teomaPopularity;
        }
        if (dmozPopularity >= 0) {
            allPopularity += dmozPopularity;
        }
        if (dmozDirPopularity >= 0) {
            allPopularity += dmozDirPopularity;
        }
        if (msnPopularity >= 0) {
            allPopularity += msnPopularity;
        }
        return allPopularity;
    }

    // Maps status and scores to a level. AVAILABLE is NOT_POPULAR whatever the scores. For other
    // statuses, the sum from getAllPopularity and alexaRank pick the level through the chain
    // below, with MEDIUM_POPULAR for any case no earlier test claims.
    public int calcPopularity() {
        if (status == DomainEntry.AVAILABLE) {
            return DomainEntry.NOT_POPULAR;
        }
        final int allPopularity = getAllPopularity();
        // alexaRank -1 with a sum of 0 gives NOT_POPULAR. alexaRank 500 with a sum of 80 is not
        // over 100, and alexaRank 500 with a sum of 0 skips this first test, so both fall through
        // every test to MEDIUM_POPULAR.
        if ((alexaRank <= 0) && (allPopularity <= 0)) {
            return DomainEntry.NOT_POPULAR;
        } else if ((alexaRank > 0) && (allPopularity > 100)) {
            return DomainEntry.HIGHLY_POPULAR;
        } else if ((alexaRank <= 0) && (allPopularity <= 20)
                && (yahooDirPopularity <= 0) && (looksmartPopularity <= 0)
                && (dmozDirPopularity <= 0)) {
            // The low levels need alexaRank at most 0, a sum of at most 20, and
            // yahooDirPopularity, looksmartPopularity and dmozDirPopularity all at most 0. A sum
            // of 15 then gives LOW_POPULAR and a sum of 8 gives LEAST_POPULAR. A sum of 15 with
            // dmozDirPopularity 3 fails the test and ends as MEDIUM_POPULAR.
            if (allPopularity > 10) {
                return DomainEntry.LOW_POPULAR;
            } else {
                return DomainEntry.LEAST_POPULAR;
            }
        } else {
            return DomainEntry.MEDIUM_POPULAR;
        }
    }

    /**
     * Calculate popularity score of the this domain
     */
    public synchronized void initializePopularity(final DomainConfig config,
            final TaskAborter aborter, final ProgressUpdater progress)
            throws IOException {
        // An AVAILABLE entry is left untouched: nothing is reset, and lastChecked keeps its value.
        if (this.isAvailable()) {
            // nothing to initialize
            return;
        }
        if (!hasDomain()) {
            throw new IllegalArgumentException("Null domain");
        }
        // This early return keeps cached scores. isPopularityInitialized is already false for a
        // stale entry, so this path is taken only when lastChecked is within the cache timeout and
        // every enabled source has a score.
        if (this.isPopularityInitialized(config)) {
            if (ConfigManager.getInstance().isDebug()) {
                // Logged only in debug mode. lastChecked is printed through dateF, which shows
                // month, day and year but not the time.
                DomainMain.getInstance().debug(
                        "DomainEntry.initializePopularity already initialized, last checked at "
                                + dateF.format(new java.util.Date(lastChecked))
                                + " is within "
                                + ConfigManager.getInstance().getCacheTimeout());
            }
            return;
        }
        if (progress != null) {
            progress
                    .updateProgress("Processing " + this.domain, -1);
        }
        // State shared with the pool tasks. exceptions, validSearches, invalidSearches and done
        // are synchronized lists because several tasks add to them at once. done receives one name
        // per finished task, whether it succeeded or failed, and it is what the wait loop counts.
        // failed and succeeded collect comma-joined source names for the error messages.
        final List exceptions = Collections.synchronizedList(new ArrayList());
        final List validSearches = Collections.synchronizedList(new ArrayList());
        final List invalidSearches = Collections.synchronizedList(new ArrayList());
        final StringBuffer failed = new StringBuffer();
        final StringBuffer succeeded = new StringBuffer();
        final List done = Collections.synchronizedList(new ArrayList());
        // Number of submitted tasks. It is incremented on this thread before each submit and
        // compared with done.size() by the wait loop.
        final Count todo = new Count();
        // Drops stale scores first, so the checks below schedule a search for every enabled
        // source. On a fresh entry, only sources still at -1 are searched.
        this.resetCountsIfStale();
        // Set before any task runs. If this run ends in an exception, the scores stored by
        // successful tasks keep a recent timestamp, so a retry is not stale and searches only the
        // sources still negative.
        lastChecked = System.currentTimeMillis();
        /*
         * 1)Initialize Alexa rank
         */
        if (alexaRank < 0 && config.isAlexa()) {
            // Counted before submitting. The wait loop starts only after every submit, so it
            // compares done against the full number of tasks.
            todo.incr();
            // Every source block below builds the same task: report progress, run the DomainHelper
            // search, store element 0 of a two-element result, then record the source in
            // validSearches and succeeded, or, on any Exception, in exceptions, invalidSearches
            // and failed. The finally block adds the name to done and logs searches that took over
            // 5000 ms.
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Alexa" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        // The aborter passed to each search is the one the wait loop flags when
                        // the timeout passes.
                        final int[] rankCount = DomainHelper.rankAlexa(
                                DomainEntry.this.domain, aborter);
                        // A null result, or one of any other length, counts as a success but
                        // leaves the score at -1. isPopularityInitialized then stays false, and
                        // the source is searched again on the next call.
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.alexaRank = rankCount[0];
                        }
                        validSearches.add("Alexa");
                        append(succeeded, "Alexa");
                    } catch (Exception e) {
                        // Only Exception is caught. An Error thrown by a search skips these lists,
                        // but the finally block still runs, so done is updated either way.
                        exceptions.add(e);
                        invalidSearches.add("Alexa");
                        append(failed, "Alexa");
                    } finally {
                        // Added in finally so that every task, failed or not, is counted;
                        // otherwise the wait loop could only end through the timeout.
                        done.add("Alexa");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Alexa" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        // This slow-search message is logged without the ConfigManager.isDebug()
                        // check that guards the cache message in the caller.
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Alexa");
                        }
                    }
                }
            });
        }
        /*
         * 2)Initialize Alta Vista popularity
         */
        int maxSearchResults = config.getMaxResults() < 20 ? 20 : config
                .getMaxResults();
        // maxSearchResults is config.getMaxResults() raised to at least 20: a setting of 10
        // becomes 20 and 50 stays 50. Every search below except rankAlexa receives it, and since
        // it is never reassigned the anonymous tasks can capture it.
        if (altavistaPopularity < 0 && config.isAltavista()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Altavista" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        // Popularity searches pass the domain first and null second.
                        // initializeRank passes the keyword first and the domain second, and it
                        // also reads element 1 as the rank.
                        final int[] rankCount = DomainHelper.rankAltaVista(
                                DomainEntry.this.domain, null, maxSearchResults,
                                aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.altavistaPopularity = rankCount[0];
                        }
                        validSearches.add("Altavista");
                        append(succeeded, "Altavista");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Altavista");
                        append(failed, "Altavista");
                    } finally {
                        done.add("Altavista");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Altavista" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Altavista");
                        }
                    }
                }
            });
        }
        /*
         * 3)Initialize AllTheWeb popularity
         */
        if (allthewebPopularity < 0 && config.isAlltheweb()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "AllTheWeb" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankAlltheweb(
                                DomainEntry.this.domain, null, maxSearchResults,
                                aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.allthewebPopularity = rankCount[0];
                        }
                        validSearches.add("AllTheWeb");
                        append(succeeded, "AllTheWeb");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("AllTheWeb");
                        append(failed, "AllTheWeb");
                    } finally {
                        done.add("AllTheWeb");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "AllTheWeb" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "AllTheWeb");
                        }
                    }
                }
            });
        }
        /*
         * 4)initialize HotBot popularity
         */
        if (hotbotPopularity < 0 && config.isHotbot()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Hotbot" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankHotbot(
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.hotbotPopularity = rankCount[0];
                        }
                        validSearches.add("Hotbot");
                        append(succeeded, "Hotbot");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Hotbot");
                        append(failed, "Hotbot");
                    } finally {
                        done.add("Hotbot");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Hotbot" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Hotbot");
                        }
                    }
                }
            });
        }
        /*
         * 5)Initialize AOL popularity
         */
        if (aolPopularity < 0 && config.isAol()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "AOL" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankAol(
                                DomainEntry.this.domain, null, maxSearchResults,
                                aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.aolPopularity = rankCount[0];
                        }
                        validSearches.add("AOL");
                        append(succeeded, "AOL");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("AOL");
                        append(failed, "AOL");
                    } finally {
                        done.add("AOL");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "AOL" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "AOL");
                        }
                    }
                }
            });
        }
        /*
         * 6)Initialize YahooDir popularity
         */
        if (yahooDirPopularity < 0 && config.isYahooDir()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Yahoo-Directory" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        // rankYahoo called with true fills yahooDirPopularity, and the call with
                        // false in the next block fills yahooPopularity. rankDmoz is split the
                        // same way between dmozDirPopularity and dmozPopularity.
                        final int[] rankCount = DomainHelper.rankYahoo(true,
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.yahooDirPopularity = rankCount[0];
                        }
                        validSearches.add("Yahoo-Directory");
                        append(succeeded, "Yahoo-Directory");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Yahoo-Directory");
                        append(failed, "Yahoo-Directory");
                    } finally {
                        done.add("Yahoo-Directory");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Yahoo-Directory" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Yahoo-Directory");
                        }
                    }
                }
            });
        }
        /*
         * 7)Initialize Yahoo popularity
         */
        if (yahooPopularity < 0 && config.isYahoo()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Yahoo" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankYahoo(false,
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.yahooPopularity = rankCount[0];
                        }
                        validSearches.add("Yahoo");
                        append(succeeded, "Yahoo");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Yahoo");
                        append(failed, "Yahoo");
                    } finally {
                        done.add("Yahoo");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Yahoo" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Yahoo");
                        }
                    }
                }
            });
        }
        /*
         * 8)Initialize Lycos popularity
         */
        if (lycosPopularity < 0 && config.isLycos()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Lycos" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankLycos(
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.lycosPopularity = rankCount[0];
                        }
                        validSearches.add("Lycos");
                        append(succeeded, "Lycos");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Lycos");
                        append(failed, "Lycos");
                    } finally {
                        done.add("Lycos");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Lycos" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Lycos");
                        }
                    }
                }
            });
        }
        /*
         * 9)Initialize Google popularity
         */
        if (googlePopularity < 0 && config.isGoogle()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Google" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankGoogle(false,
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.googlePopularity = rankCount[0];
                        }
                        validSearches.add("Google");
                        append(succeeded, "Google");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Google");
                        append(failed, "Google");
                    } finally {
                        done.add("Google");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Google" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Google");
                        }
                    }
                }
            });
        }
        /*
         * 10)Initialize Looksmart popularity
         */
        if (looksmartPopularity < 0 && config.isLooksmart()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "LookSmart" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankLooksmart(
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.looksmartPopularity = rankCount[0];
                        }
                        validSearches.add("LookSmart");
                        append(succeeded, "LookSmart");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("LookSmart");
                        append(failed, "LookSmart");
                    } finally {
                        done.add("LookSmart");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "LookSmart" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "LookSmart");
                        }
                    }
                }
            });
        }
        /*
         * 11)Initialize Teoma popularity
         */
        if (teomaPopularity < 0 && config.isTeoma()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Teoma" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankTeoma(
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.teomaPopularity = rankCount[0];
                        }
                        validSearches.add("Teoma");
                        append(succeeded, "Teoma");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Teoma");
                        append(failed, "Teoma");
                    } finally {
                        done.add("Teoma");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Teoma" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Teoma");
                        }
                    }
                }
            });
        }
        /*
         * 12)Initialize Dmoz popularity
         */
        if (dmozPopularity < 0 && config.isDmoz()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Dmoz" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankDmoz(false,
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.dmozPopularity = rankCount[0];
                        }
                        validSearches.add("Dmoz");
                        append(succeeded, "Dmoz");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Dmoz");
                        append(failed, "Dmoz");
                    } finally {
                        done.add("Dmoz");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Dmoz" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Dmoz");
                        }
                    }
                }
            });
        }
        /*
         * 13)Initialize DmozDir popularity
         */
        if (dmozDirPopularity < 0 && config.isDmozDir()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Dmoz-Directory" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankDmoz(true,
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.dmozDirPopularity = rankCount[0];
                        }
                        validSearches.add("Dmoz-Directory");
                        append(succeeded, "Dmoz-Directory");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Dmoz-Directory");
                        append(failed, "Dmoz-Directory");
                    } finally {
                        done.add("Dmoz-Directory");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Dmoz-Directory" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Dmoz-Directory");
                        }
                    }
                }
            });
        }
        /*
         * 14)Initialize Msn popularity
         */
        if (msnPopularity < 0 && config.isMsn()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Msn" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankMsn(
                                DomainEntry.this.domain, null,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.msnPopularity = rankCount[0];
                        }
                        validSearches.add("Msn");
                        append(succeeded, "Msn");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Msn");
                        append(failed, "Msn");
                    } finally {
                        done.add("Msn");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Msn" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializePopularity("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Msn");
                        }
                    }
                }
            });
        }
        // start is taken after every task has been submitted, so the timeout counts from here and
        // the time spent submitting is not part of it.
        final long start = System.currentTimeMillis();
        // The timeout grows with the task count: a per-request limit of 30,000 ms and 4 tasks give
        // 120,000 ms. With no task scheduled the count is 0, the loop does not run, and the method
        // goes straight to the success path.
        final long timeout = (ConfigManager.getInstance()
                .getMaxNetRequestTimeout() * todo.count);
        boolean timedout = false;
        /*
         * Wait until either threads complete calculation or timeout
         */
        while (done.size() != todo.count) {
            // Polls once a second instead of joining the tasks, so completion is noticed up to a
            // second late. An interrupt only ends the current sleep early.
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
            }
            long delta = System.currentTimeMillis() - start;
            // On timeout the aborter, when one is given, is flagged so searches that check it can
            // stop, a timeout IOException is added, and polling ends.
            if (delta > timeout) {
                if (aborter != null) {
                    aborter.setAbort(true);
                }
                // The timeout is recorded as one more exception, so exceptions.size() is the
                // number of failed searches, plus one if the wait timed out.
                exceptions.add(new IOException(
                        "Domain search-request timed out [" + delta + "]"));
                // Lets the report below tell a pure timeout apart from searches that threw.
                timedout = true;
                break;
            }
        }

        // There are three failure messages, each carrying the exception list and both name lists:
        // partial success where the only exception is the timeout, partial success with search
        // errors, and no success at all. In every case the scores already stored stay set, and
        // lastChecked keeps the value taken before the tasks were submitted.
        if (exceptions.size() > 0) {
            if (validSearches.size() > 0) {
                // timedout with exactly one exception means no task had thrown when the loop
                // stopped, so the unfinished searches are not named in failed.
                if (timedout && exceptions.size() == 1) {
                    throw new SearchFailedException("Domain ["
                            + this.getDomain()
                            + "] timed out while searching [" + failed
                            + "] failed, but searches at [" + succeeded
                            + "] succeeded", exceptions, validSearches,
                            invalidSearches);
                } else {
                    // Reached when at least one search succeeded and at least one threw, whether
                    // or not the wait also timed out.
                    throw new SearchFailedException("Domain ["
                            + this.getDomain() + "] had partial failure searching at [" + failed
                            + "] failed, but searches at [" + succeeded
                            + "] succeeded", exceptions, validSearches,
                            invalidSearches);
                }
            } else {
                // Reached when no search succeeded in time, whether the tasks threw or were still
                // running.
                throw new SearchFailedException("Domain [" + this.getDomain()
                        + "] failed to searches at " + failed, exceptions,
                        validSearches, invalidSearches);
            }
        }
        // update timestamp
        lastChecked = System.currentTimeMillis();
        // Reached only when every task finished without an exception. lastChecked is refreshed so
        // the cache lifetime counts from now, then listeners receive this entry with event code
        // 105.
        DispatcherSupport.getInstance().fireDomainsEvent(this, 105);
    }

    /**
     * Calculate rank (popularity score) of the domain based on keywords
     * specified in the config
     */
    public synchronized void initializeRank(final DomainConfig config,
            TaskAborter aborter, final ProgressUpdater progress)
            throws IOException {
        // Same early exits as initializePopularity, plus a required keyword expression from
        // config. The keyword is checked before the cache test, so a missing one throws even for
        // an entry whose ranks are all set.
        if (this.isAvailable()) {
            // nothing to initialize
            return;
        }
        if (!hasDomain()) {
            throw new IllegalArgumentException("Null domain");
        }
        // The keyword is the query for every search below, with this domain as the second
        // argument.
        final String keyword = config.getExpression();
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keywords not specified");
        }
        // Ranks already set are kept whatever lastChecked holds, since neither this test nor any
        // step before it checks staleness.
        if (this.isRankInitialized(config)) {
            if (ConfigManager.getInstance().isDebug()) {
                DomainMain.getInstance().debug(
                        "DomainEntry.initializeRank already initialized, last checked at "
                                + dateF.format(new java.util.Date(lastChecked))
                                + " is within "
                                + ConfigManager.getInstance().getCacheTimeout());
            }
            return;
        }
        if (progress != null) {
            progress
                    .updateProgress("Processing " + this.domain, -1);
        }
        // The same shared lists and counter as in initializePopularity, created fresh on each
        // call, so runs for different entries never share them.
        final List exceptions = Collections.synchronizedList(new ArrayList());
        final List validSearches = Collections.synchronizedList(new ArrayList());
        final List invalidSearches = Collections.synchronizedList(new ArrayList());
        final StringBuffer failed = new StringBuffer();
        final StringBuffer succeeded = new StringBuffer();
        final List done = Collections.synchronizedList(new ArrayList());
        final Count todo = new Count();
        // Set before the tasks run, as in initializePopularity, so a failed run still leaves a
        // recent timestamp.
        lastChecked = System.currentTimeMillis();
        /*
         * 1)Initialize Alta Vista rank and popularity
         */
        int maxSearchResults = config.getMaxResults() < 20 ? 20 : config
                .getMaxResults();
        if (altavistaRank < 0 && config.isAltavista()) {
            todo.incr();
            // Eleven sources can be searched here. alexaRank, yahooDirPopularity and
            // dmozDirPopularity have no keyword search and are never set by this method.
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Altavista" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankAltaVista(
                                keyword, DomainEntry.this.domain,
                                maxSearchResults, aborter);
                        // Element 0 goes to the source's popularity field and element 1 to its
                        // rank, so a rank run also overwrites any popularity that a domain-only
                        // search stored earlier.
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.altavistaPopularity = rankCount[0];
                            DomainEntry.this.altavistaRank = rankCount[1];
                        }
                        validSearches.add("Altavista");
                        append(succeeded, "Altavista");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Altavista");
                        append(failed, "Altavista");
                    } finally {
                        done.add("Altavista");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                            + DomainEntry.this.domain + " for "
                                            + "Altavista"
                                            + " [" + done.size() + "/" + todo
                                            + "]", -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializeRank("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Altavista");
                        }
                    }
                }
            });
        }
        /*
         * 2)Initialize AllTheWeb rank and popularity
         */
        if (allthewebRank < 0 && config.isAlltheweb()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "AllTheWeb" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankAlltheweb(
                                keyword, DomainEntry.this.domain,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.allthewebPopularity = rankCount[0];
                            DomainEntry.this.allthewebRank = rankCount[1];
                        }
                        validSearches.add("AllTheWeb");
                        append(succeeded, "AllTheWeb");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("AllTheWeb");
                        append(failed, "AllTheWeb");
                    } finally {
                        done.add("AllTheWeb");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                            + DomainEntry.this.domain + " for "
                                            + "AllTheWeb"
                                            + " [" + done.size() + "/" + todo
                                            + "]", -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializeRank("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "AllTheWeb");
                        }
                    }
                }
            });
        }
        /*
         * 3)Initialize HotBot rank and popularity
         */
        if (hotbotRank < 0 && config.isHotbot()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Hotbot" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankHotbot(
                                keyword, DomainEntry.this.domain,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.hotbotPopularity = rankCount[0];
                            DomainEntry.this.hotbotRank = rankCount[1];
                        }
                        validSearches.add("Hotbot");
                        append(succeeded, "Hotbot");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Hotbot");
                        append(failed, "Hotbot");
                    } finally {
                        done.add("Hotbot");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Hotbot" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializeRank("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Hotbot");
                        }
                    }
                }
            });
        }
        /*
         * 4)Initialize AOL rank and popularity
         */
        if (aolRank < 0 && config.isAol()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "AOL" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankAol(keyword,
                                DomainEntry.this.domain, maxSearchResults,
                                aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.aolPopularity = rankCount[0];
                            DomainEntry.this.aolRank = rankCount[1];
                        }
                        validSearches.add("AOL");
                        append(succeeded, "AOL");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("AOL");
                        append(failed, "AOL");
                    } finally {
                        done.add("AOL");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "AOL" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain.getInstance().debug(
                                    "DomainEntry.initializeRank("
                                            + DomainEntry.this.domain
                                            + ") took " + delta
                                            + " millis to access "
                                            + "AOL");
                        }
                    }
                }
            });
        }
        /*
         * 5)Initialize Yahoo rank and popularity
         */
        if (yahooRank < 0 && config.isYahoo()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Yahoo" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankYahoo(false,
                                keyword, DomainEntry.this.domain,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.yahooPopularity = rankCount[0];
                            DomainEntry.this.yahooRank = rankCount[1];
                        }
                        validSearches.add("Yahoo");
                        append(succeeded, "Yahoo");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Yahoo");
                        append(failed, "Yahoo");
                    } finally {
                        done.add("Yahoo");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Yahoo" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializeRank("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Yahoo");
                        }
                    }
                }
            });
        }
        /*
         * 6)Initialize Lycos rank and popularity
         */
        if (lycosRank < 0 && config.isLycos()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Lycos" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankLycos(keyword,
                                DomainEntry.this.domain, maxSearchResults,
                                aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.lycosPopularity = rankCount[0];
                            DomainEntry.this.lycosRank = rankCount[1];
                        }
                        validSearches.add("Lycos");
                        append(succeeded, "Lycos");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Lycos");
                        append(failed, "Lycos");
                    } finally {
                        done.add("Lycos");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Lycos" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializeRank("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Lycos");
                        }
                    }
                }
            });
        }
        /*
         * 7)Initialize Google rank and popularity
         */
        if (googleRank < 0 && config.isGoogle()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Google" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankGoogle(false,
                                keyword, DomainEntry.this.domain,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.googlePopularity = rankCount[0];
                            DomainEntry.this.googleRank = rankCount[1];
                        }
                        validSearches.add("Google");
                        append(succeeded, "Google");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Google");
                        append(failed, "Google");
                    } finally {
                        done.add("Google");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Google" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializeRank("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Google");
                        }
                    }
                }
            });
        }
        /*
         * 8)Initialize Looksmart rank and popularity
         */
        if (looksmartRank < 0 && config.isLooksmart()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "LookSmart" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankLooksmart(
                                keyword, DomainEntry.this.domain,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.looksmartPopularity = rankCount[0];
                            DomainEntry.this.looksmartRank = rankCount[1];
                        }
                        validSearches.add("LookSmart");
                        append(succeeded, "LookSmart");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("LookSmart");
                        append(failed, "LookSmart");
                    } finally {
                        done.add("LookSmart");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "LookSmart" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializeRank("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "LookSmart");
                        }
                    }
                }
            });
        }
        /*
         * 9)Initialize Teoma rank and popularity
         */
        if (teomaRank < 0 && config.isTeoma()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Teoma" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankTeoma(keyword,
                                DomainEntry.this.domain, maxSearchResults,
                                aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.teomaPopularity = rankCount[0];
                            DomainEntry.this.teomaRank = rankCount[1];
                        }
                        validSearches.add("Teoma");
                        append(succeeded, "Teoma");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Teoma");
                        append(failed, "Teoma");
                    } finally {
                        done.add("Teoma");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Teoma" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializeRank("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Teoma");
                        }
                    }
                }
            });
        }
        /*
         * 10)Initialize Dmoz rank and popularity
         */
        if (dmozRank < 0 && config.isDmoz()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Dmoz" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankDmoz(false,
                                keyword, DomainEntry.this.domain,
                                maxSearchResults, aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.dmozPopularity = rankCount[0];
                            DomainEntry.this.dmozRank = rankCount[1];
                        }
                        validSearches.add("Dmoz");
                        append(succeeded, "Dmoz");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Dmoz");
                        append(failed, "Dmoz");
                    } finally {
                        done.add("Dmoz");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Dmoz" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain
                                    .getInstance()
                                    .debug(
                                            "DomainEntry.initializeRank("
                                                    + DomainEntry.this.domain
                                                    + ") took "
                                                    + delta
                                                    + " millis to access "
                                                    + "Dmoz");
                        }
                    }
                }
            });
        }
        /*
         * 11)Initialize Msn rank and popularity
         */
        if (msnRank < 0 && config.isMsn()) {
            todo.incr();
            tpool.allocateThread(new Runnable() {
                public void run() {
                    final long start = System.currentTimeMillis();
                    try {
                        if (progress != null) {
                            progress.updateProgress("Processing "
                                    + DomainEntry.this.domain + " for "
                                    + "Msn" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final int[] rankCount = DomainHelper.rankMsn(keyword,
                                DomainEntry.this.domain, maxSearchResults,
                                aborter);
                        if (rankCount != null && rankCount.length == 2) {
                            DomainEntry.this.msnPopularity = rankCount[0];
                            DomainEntry.this.msnRank = rankCount[1];
                        }
                        validSearches.add("Msn");
                        append(succeeded, "Msn");
                    } catch (Exception e) {
                        exceptions.add(e);
                        invalidSearches.add("Msn");
                        append(failed, "Msn");
                    } finally {
                        done.add("Msn");
                        if (progress != null) {
                            progress.updateProgress("Processed "
                                    + DomainEntry.this.domain + " for "
                                    + "Msn" + " ["
                                    + done.size() + "/" + todo + "]",
                                    -1);
                        }
                        final long delta = System.currentTimeMillis() - start;
                        if (delta > 5000) {
                            DomainMain.getInstance().debug(
                                    "DomainEntry.initializeRank("
                                            + DomainEntry.this.domain
                                            + ") took " + delta
                                            + " millis to access "
                                            + "Msn");
                        }
                    }
                }
            });
        }
        // Same timeout formula and wait loop as initializePopularity, but without a timedout flag,
        // so the failure messages below do not separate a timeout from search errors.
        final long start = System.currentTimeMillis();
        final long timeout = (ConfigManager.getInstance()
                .getMaxNetRequestTimeout() * todo.count);
        /*
         * Wait until either threads complete calculation or timeout
         */
        while (done.size() != todo.count) {
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
            }
            long delta = System.currentTimeMillis() - start;
            if (delta > timeout) {
                if (aborter != null) {
                    aborter.setAbort(true);
                }
                // Because the timeout is added as an exception, a timed-out run always ends in
                // SearchFailedException, even when no search threw.
                exceptions.add(new IOException(
                        "Domain search-request timed out [" + delta + "]"));
                break;
            }
        }

        // totalTime counts from the end of submitting, not from the first task, so it can be
        // shorter than the slowest search took.
        long totalTime = System.currentTimeMillis() - start;
        // Logged only in debug mode; succeeded and failed list the sources that had finished by
        // then.
        if (ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug(
                    "DomainEntry.initializeRank searching " + succeeded + " ["
                            + failed + "] in " + totalTime);
        }

        // Two failure messages, chosen by whether any search succeeded. In both cases the ranks
        // and scores already stored stay set.
        if (exceptions.size() > 0) {
            if (validSearches.size() > 0) {
                // failed can be empty in this message when the only exception is the timeout.
                throw new SearchFailedException("Some of the searches at ["
                        + failed + "] failed, but searches at " + succeeded
                        + " succeeded", exceptions, validSearches,
                        invalidSearches);
            } else {
                throw new SearchFailedException("Unable to searches at ["
                        + failed + "] failed", exceptions, validSearches,
                        invalidSearches);
            }
        }
        // update timestamp
        lastChecked = System.currentTimeMillis();
        // On full success the timestamp is refreshed and listeners receive this entry with event
        // code 106, not the 105 sent by initializePopularity.
        DispatcherSupport.getInstance().fireDomainsEvent(this, 106);
    }

    // Comma-joins source names into a buffer: appending "A" and then "B" to an empty buffer gives
    // "A,B". Tasks call it from pool threads, so the names appear in completion order, not
    // submission order.
    static private void append(final StringBuffer sb, final String domain) {
        if (sb.length() > 0) {
            sb.append(',');
        }
        sb.append(domain);
    }

    // Task counter shared by the submitting thread and its tasks. Only the thread running an
    // initialize method increments it, and the tasks read it for their progress text.
    public static class Count {
        protected int count;

        public void incr() {
            count++;
        }

        /**
         * Lets the counter be joined into progress text as a plain number, giving messages such as
         * "[1/3]".
         */
        public String toString() {
            return String.valueOf(count);
        }
    }
}
