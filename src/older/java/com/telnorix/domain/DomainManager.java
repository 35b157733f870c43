/*
 * Keeps one file's collection of domain entries together with its search settings: it loads both
 * from an XML metadata file, runs the configured search to add entries, filters names and
 * popularity against the settings, and writes everything back. Entries live in a TreeSet that
 * DomainEntry.NAME_CMP both orders and deduplicates, and most instance methods synchronize on the
 * manager while they read or change it. Network-heavy steps (popularity, whois, DNS and
 * monitoring) are handed to one static ThreadPool. The calling thread then polls a shared done
 * list once a second until every task has reported or a time budget, scaled by the task count,
 * runs out. save() rebuilds every DomainEntry and DomainConfig attribute from memory, but only
 * while the dirty flag is set; forceSave() sets the flag first.
 */
package com.telnorix.domain;

import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.AbortException;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.NetFacade;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.domain.util.WhoisHelper;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.holder.IntegerHolder;
import com.telnorix.xml.XmlMetaData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

/**
 * Extends AbstractManager, which must supply the dirty flag assigned here, since interface fields
 * cannot be reassigned. The filter code compares operator settings against the literal values 0,
 * 3, 5, 8, 9 and 12 rather than named constants.
 */
public class DomainManager extends AbstractManager 
    implements OperatorDefs {
    /**
     * Every name-filter pattern is compiled with these flags. CASE_INSENSITIVE together with
     * UNICODE_CASE lets an expression "SHOP" match "shop", including case folding beyond ASCII,
     * and DOTALL lets ".*" run across line terminators. The field is public and not final, so
     * changing it affects every later filterDomainName call.
     */
    public static int FLAGS = Pattern.CASE_INSENSITIVE|Pattern.DOTALL
                |Pattern.UNICODE_CASE;
    /**
     * Cached by getBatchJob() on first use and refreshed with the current config and file on each
     * call; transient, so it is never serialized with the manager.
     */
    private transient BatchJob batchJob;
    /**
     * Search settings that every filter and search method reads. The constructor always leaves it
     * non-null, either parsed from the file or a fresh default.
     */
    private DomainConfig config;
    /**
     * Backing file. Its absolute path identifies the manager in DomainManagerFactory, and hashCode
     * and equals are derived from it.
     */
    private File file;
    /**
     * Parsed XML document for the file. save() replaces its attributes and writes it; rename()
     * swaps it for a new one.
     */
    private XmlMetaData xmldata;
    /**
     * Raw TreeSet ordered by DomainEntry.NAME_CMP, so contains, add and remove use that comparator
     * rather than equals. A freshly built DomainEntry therefore counts as already present whenever
     * the comparator ranks it equal to a stored one, and the search loops rely on this to skip
     * duplicates.
     */
    private TreeSet domains;
    /**
     * Keyword list joined with commas from the previous createDomainsByKeywords run. It is only
     * compared case-insensitively, and it is transient, so a deserialized manager treats its first
     * run as having new keywords.
     */
    private transient String lastKeywords;

    // ========================================================================
    // CONSTRUCTORS
    // ========================================================================
    DomainManager(final String filename)
        throws Exception {
        // Delegates, so that both constructors share the null and directory checks and the whole
        // load sequence below.
        this(new File(filename));
    }

    /**
     * Loads in a fixed order: open a reader, parse the XML (rebuilding an empty document if
     * parsing fails), read the DomainConfig, read each DomainEntry into the set, optionally load
     * whois data, clamp the found count, and clear the dirty flag. Each step depends on the one
     * before it, because config and entries are both read from the root of the parsed document.
     */
    DomainManager(final File file)
        throws Exception {
        // Both checks run before any file is touched, so a bad argument never creates or truncates
        // anything on disk.
        if(file == null) {
            throw new IllegalArgumentException("No filename specified");
        }
        if(file.isDirectory()) {
            throw new IllegalArgumentException("Illegal filename [directory] "
                                                   + file.getAbsolutePath());
        }
        this.file = file;
        Reader reader = null;
        try {
            // With LicenseManager.isJnlpEnabled() the file is read through DomainMain by its short
            // name; otherwise it is read from the local file system by full path. The same switch
            // is repeated for every later read and write of this file.
            if (LicenseManager.isJnlpEnabled()) {
                reader = DomainMain.getInstance().getReader(file.getName());
            } else {
                reader = new BufferedReader(new FileReader(file));
            }
        } catch(FileNotFoundException ex) {
            // a missing file is recreated below
        }
        // The set is created before parsing so that it exists, and is empty, even when the
        // document has no entries.
        domains = new TreeSet(DomainEntry.NAME_CMP);
        try {
            // If the file was not found, reader is still null at this point and is passed to
            // XmlMetaData as it is.
            if (LicenseManager.isJnlpEnabled()) {
                xmldata = new XmlMetaData(file.getName(), reader, DomainMain.getInstance());
            } else {
                xmldata = new XmlMetaData(file.getAbsolutePath(), reader, null);
            }
        } catch(SAXException ex) {
            // Parsing failed, so the file is overwritten with an empty metadata document and then
            // reopened. Whatever content the unparseable file held is replaced on disk, and the
            // manager starts with no entries.
            ex.printStackTrace();
            Writer writer;
            if (LicenseManager.isJnlpEnabled()) {
                writer = DomainMain.getInstance().getWriter(file.getName());
                writer.write(
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<metadata>\n"
                    + "</metadata>\n")
                        .toCharArray());
            } else {
                writer = new FileWriter(file.getAbsolutePath()); 
                writer.write(
                        ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                            + "<metadata>\n"
                            + "</metadata>\n")
                                .toCharArray());
            }
            // The writer is closed before the reopen below, so that the skeleton is on disk by the
            // time XmlMetaData loads it.
            writer.close();
            if (LicenseManager.isJnlpEnabled()) {
                // Reopened with a null reader, leaving XmlMetaData to load the file it was just
                // given by name.
                xmldata = new XmlMetaData(file.getName(), null, DomainMain.getInstance());
            } else {
                xmldata = new XmlMetaData(file.getAbsolutePath(), null, null);
            }
        }
        XmlMetaData.Attribute root = xmldata.getRoot();
        boolean configLoaded = false;
        try {
            // Only the first DomainConfig child is used. When none is present, a default
            // DomainConfig is installed instead.
            XmlMetaData.Attribute a = root.getAttribute("DomainConfig");
            if(a != null) {
                config = DomainConfig.newDomainConfig(a);
                configLoaded = true;
            } else {
                setConfig(new DomainConfig());
            }
        } catch(Exception ex) {
            // Any failure while building the config, not just a missing attribute, falls back to
            // defaults and is logged, so config is never null after this block.
            setConfig(new DomainConfig());
            DomainMain.getInstance().log("DomainManager unable to "
                            + "load domain-config", ex);
        }
        // Entries are loaded one by one. A bad attribute is logged with its index and skipped, so
        // one broken entry cannot stop the others from loading.
        XmlMetaData.Attribute[] attrs = root.getAttributes("DomainEntry");
        for(int i = 0; i < attrs.length; i++) {
            try {
                DomainEntry domain = DomainEntry.newDomainEntry(attrs[i]);
                // check if we already have domain
                if(domain == null) {
                    DomainMain.getInstance().log("DomainManager"
                            + ".init found null domain for " + attrs[i]);
                } else if(domains.contains(domain)) {
                    DomainMain.getInstance().log("DomainManager.init ["
                                                     + file + "] already contains "
                                                     + domain.getDomain());
                } else {
                    domains.add(domain);
                }
            } catch(Exception ex) {
                DomainMain.getInstance().log("DomainManager unable "
                                                     + "to load domain #" + i
                                                     + ": " + attrs[i], ex);
            }
        }
        // Whois data is loaded up front only for small lists or for domain type -1. For example,
        // 150 entries of type 2 load their whois data, while 350 entries of type 2 skip it, unless
        // the type is -1.
        if(domains.size() <= 200 || config.getDomainType() == -1) {
            Iterator iter = domains.iterator();
            while(iter.hasNext()) {
                DomainEntry entry = (DomainEntry) iter.next();
                try {
                    // A failure here leaves that entry without whois data; the loop carries on
                    // with the next entry.
                    entry.loadWhoisInfo();
                } catch(Exception ex) {
                    // ignore for now
                }
            }
        }
        // Keeps the stored found count from exceeding what actually loaded. For example, if found
        // was 50 but only 30 entries were read, found becomes 30.
        if(domains.size() < config.getFound()) {
            config.setFound(domains.size());
        }
        // Cleared last, so that nothing done while loading counts as an unsaved change and save()
        // stays a no-op until something changes.
        dirty = false; // reset
    }

    // ========================================================================
    // MANAGEMENT/CONTROL INTERFACE
    // ========================================================================
    public synchronized void clear() {
        // Empties the set without firing a property change or touching the dirty flag.
        domains.clear();
    }

    // ========================================================================
    // MANAGEMENT/GET INTERFACE
    // ========================================================================
    public synchronized int size() {
        return domains.size();
    }

    public boolean hasConfig() {
        return config != null;
    }

    public DomainConfig getConfig() {
        return config;
    }

    /**
     * Not synchronized. The constructor uses it to install defaults, and save() writes whatever
     * object is set here.
     */
    public void setConfig(DomainConfig config) {
        this.config = config;
    }

    public synchronized ArrayList getAllAsList() {
        // Returns a snapshot in comparator order that callers can iterate without holding the
        // manager's lock; the entries in it are the same objects as in the set.
        return new ArrayList(domains);
    }

    public synchronized DomainEntry[] getAll() {
        // Filled by iteration, so the array is in NAME_CMP order; an empty set gives a zero-length
        // array.
        DomainEntry[] results = new DomainEntry[domains.size()];
        Iterator iter = domains.iterator();
        int i = 0;
        while(iter.hasNext()) {
            results[i++] = (DomainEntry) iter.next();
        }
        return results;
    }

    /**
     * Removes every entry that carries initialized whois data and returns the removed entries.
     * Entries with no whois data, or with whois data that is not yet initialized, stay in the set.
     */
    public synchronized ArrayList purgeRegistered() {
        Iterator iter = domains.iterator();
        ArrayList deletedList = new ArrayList();
        while(iter.hasNext()) {
            DomainEntry entry = (DomainEntry) iter.next();
            WhoisInfo whois = entry.getWhoisInfo();
            // Only isInitialized() is checked here; whether the whois data says the domain is
            // available or taken is not considered.
            if(whois != null && whois.isInitialized()) {
                DomainMain.getInstance().debug("DomainManager.purgeRegistered()"
                                                   + " deleting "
                                                   + entry.getDomain());
                deletedList.add(entry);
                // Removing through the iterator, not the set, avoids a
                // ConcurrentModificationException while the loop is still walking the set.
                iter.remove();
            }
        }
        // A single property change with null values is fired, and only when at least one entry was
        // removed; listeners then have to re-read the whole list.
        if(deletedList.size() > 0) {
            firePropertyChange("domain", null, null);
        }
        return deletedList;
    }

    /**
     * Removes entries whose popularity has been computed and that fail filterPopularity, returning
     * them. Entries whose popularity is not yet initialized for the current config are always
     * kept, because their zero counts would otherwise look like failures.
     */
    public synchronized ArrayList purgeZeroPopularity(boolean ignorePopularity) {
        Iterator iter = domains.iterator();
        ArrayList deletedList = new ArrayList();
        while(iter.hasNext()) {
            DomainEntry entry = (DomainEntry) iter.next();
            if(entry.isPopularityInitialized(getConfig())
                   && !filterPopularity(entry, ignorePopularity)) {
                DomainMain.getInstance().debug("DomainManager"
                                                   + ".purgeZeroPopularity()"
                                                   + " deleting "
                                                   + entry.getDomain());
                deletedList.add(entry);
                iter.remove();
            }
        }
        if(deletedList.size() > 0) {
            firePropertyChange("domain", null, null);
        }
        return deletedList;
    }

    /**
     * Returns true to keep an entry and false to reject it. The checks run in order: an optional
     * zero-sum rejection, a directory requirement, a comparison of the popularity sum, and a
     * comparison of the rank. The first failed check returns false.
     */
    public synchronized boolean filterPopularity(final DomainEntry entry,
                                                 final boolean ignorePopularity) {
        int sum = entry.getAllPopularity();
        // With ignorePopularity set, an entry whose popularity sum is 0 is rejected at once and
        // none of the later checks run.
        if(ignorePopularity && sum == 0) {
            DomainMain.getInstance().debug("DomainManager"
                                               + ".filterPopularity("
                                               + entry.getDomain()
                                               + ") zero sum " + sum);
            return false;
        } else {
            // at least one of the required directories must list the domain
            if(config.isYahooDir() || config.isDmozDir()
                   || config.isMustLooksmart()) {
                // Passes if any flagged directory lists the domain. For example, with isYahooDir
                // and isDmozDir both set, a yahoo-dir count of 0 and a dmoz-dir count of 3 pass,
                // while 0 and 0 fail. Counts from directories whose flag is off are ignored.
                boolean matchPopularity = false;
                if(config.isYahooDir() && entry.getYahooDirPopularity() > 0) {
                    matchPopularity = true;
                }
                if(config.isMustLooksmart()
                       && entry.getLooksmartPopularity() > 0) {
                    matchPopularity = true;
                }
                if(config.isDmozDir() && entry.getDmozDirPopularity() > 0) {
                    matchPopularity = true;
                }
                if(matchPopularity == false) {
                    DomainMain.getInstance().debug("DomainManager"
                                                       + ".filterPopularity("
                                                       + entry.getDomain()
                                                       + ") failed sum "
                                                       + sum
                                                       + ", yahoo-dir "
                                                       + entry
                                                       .getYahooDirPopularity()
                                                       + ", dmoz-dir "
                                                       + entry
                                                       .getDmozDirPopularity()
                                                       + ", looksmart-dir "
                                                       + entry
                                                       .getLooksmartPopularity());
                    return false;
                }
            }

            // A negative operator or 12 turns this check off. Only codes 0 (equal), 3 (at most)
            // and 5 (at least) are tested; any other code passes. For example, with operator 3 and
            // pop 10, a sum of 12 is rejected and a sum of 10 is kept.
            int popOperator = config.getPopOperator();
            if(popOperator >= 0 && popOperator != 12) {
                int pop = config.getPop();
                if(popOperator == 0) { // EQ
                    if(sum != pop) {
                        DomainMain.getInstance().debug("DomainManager"
                                                           + ".filterPopularity("
                                                           + entry.getDomain()
                                                           + ") sum " + sum
                                                           + " != " + pop);
                        return false;
                    }
                } else if(popOperator == 3) { // LE
                    if(sum > pop) {
                        DomainMain.getInstance().debug("DomainManager"
                                                           + ".filterPopularity("
                                                           + entry.getDomain()
                                                           + ") sum " + sum
                                                           + " > " + pop);
                        return false;
                    }
                } else if(popOperator == 5) { // GE
                    if(sum < pop) {
                        DomainMain.getInstance()
                            .debug(
                            "DomainManager.filterPopularity("
                                    + entry.getDomain() + ") sum " + sum
                                    + " < " + pop);
                        return false;
                    }
                }
            }
            int rankOperator = config.getRankOperator();
            // Applies only when the entry has a rank of 0 or more; entries with a negative rank
            // skip the rank test entirely.
            if(rankOperator >= 0 && rankOperator != 12) {
                if(entry.getAlexaRank() >= 0) {
                    int rank = config.getRank();
                    if(rankOperator == 0) { // EQ
                        if(entry.getAlexaRank() != rank) {
                            DomainMain.getInstance().debug("DomainManager"
                                                               + ".filterPopularity("
                                                               + entry
                                                               .getDomain()
                                                               + ") sum " + sum
                                                               + ", rank "
                                                               + rank
                                                               + " != "
                                                               + entry
                                                               .getAlexaRank());
                            return false;
                        }
                    } else if(rankOperator == 3) { // LE
                        // Under "at most", a rank of 0 never fails. For example, with a limit of
                        // 1000, rank 1500 is rejected, while ranks 800 and 0 are kept.
                        if(entry.getAlexaRank() > rank
                               && entry.getAlexaRank() > 0) {
                            DomainMain.getInstance()
                                .debug(
                                "DomainManager.filterPopularity("
                                        + entry.getDomain() + ") sum " + sum
                                        + ", rank " + rank + " > "
                                        + entry.getAlexaRank());
                            return false;
                        }
                    } else if(rankOperator == 5) { // GE
                        // Under "at least", with a limit of 1000, rank 500 is rejected and rank
                        // 1200 is kept.
                        if(entry.getAlexaRank() < rank) {
                            DomainMain.getInstance()
                                .debug(
                                "DomainManager.filterPopularity("
                                        + entry.getDomain() + ") sum " + sum
                                        + ", rank " + rank + " < "
                                        + entry.getAlexaRank());
                            return false;
                        }
                    }
                }
            }
            // Reached only when every enabled check passed.
            return true;
        }
    }

    // ========================================================================
    // MANAGEMENT/ADD-REMOVE/SAVE INTERFACE
    // ========================================================================
    public synchronized void add(final DomainEntry entry,
                                 final boolean immediatelySave) {
        // Duplicates under NAME_CMP throw IllegalArgumentException instead of replacing the stored
        // entry. Bulk callers such as createDomainsByKeywords and importDomains catch or log this
        // so one repeat does not stop the batch.
        if(domains.contains(entry)) {
            throw new IllegalArgumentException("Duplicate domain "
                                                   + entry.getDomain());
        } else {
            domains.add(entry);
            firePropertyChange("domain", null, entry);
            // The immediate save goes through safeSave, so any save failure is logged rather than
            // thrown to the caller.
            if(immediatelySave) {
                safeSave();
            }
        }
    }

    public synchronized boolean remove(final DomainEntry entry,
                                       final boolean immediatelySave) {
        // TreeSet.remove finds the entry through NAME_CMP, so any entry that compares equal is
        // removed. Returns false, fires nothing and does not save when no such entry was present.
        if(domains.remove(entry)) {
            firePropertyChange("domain", entry, null);
            if(immediatelySave) {
                safeSave();
            }
            return true;
        }
        return false;
    }

    public synchronized void update(final DomainEntry oldEntry,
                                    final DomainEntry newEntry,
                                    final boolean immediatelySave) {
        // Removing before adding matters: TreeSet.add leaves an element that compares equal in
        // place, so without the remove an updated entry with the same name would never replace the
        // old one. No exception is thrown if oldEntry was absent or newEntry is a duplicate.
        domains.remove(oldEntry);
        domains.add(newEntry);
        firePropertyChange("domain", oldEntry, newEntry);
        if(immediatelySave) {
            safeSave();
        }
    }

    /**
     * Not synchronized itself, but save() is, so the write still runs under the manager's lock.
     * Failures are logged and swallowed.
     */
    public void safeSave() {
        try {
            save();
        } catch(Exception ex) {
            DomainMain.getInstance().log("Failed to save", ex);
        }
    }

    // ========================================================================
    // SEARCH INTERFACE
    // ========================================================================
    public synchronized int searchDeletedList(DomainHelper.DeletedList
                                                      deletedList,
                                              TaskAborter aborter,
                                              ProgressUpdater updater,
                                              boolean combineResults)
        throws IOException {
        // Adds names from DomainHelper.getDeletedList as status-0 entries without applying
        // filterDomainName. It always stops at getMaxResults, whatever breakMaxResults says, and
        // returns the raw count returned by the helper.
        long ts = System.currentTimeMillis();
        int totalDomains = 0;
        if(updater != null) {
            updater.updateProgress("Searching...", 10);
        }
        // A null result is treated like an empty one, so totalDomains stays 0 and the loop adds
        // nothing.
        String[] domainList = DomainHelper.getDeletedList(deletedList,
                                                             config.getMaxResults(),
                                                             aborter);
        if(domainList != null) {
            totalDomains = domainList.length;
        }
        long now = System.currentTimeMillis();
        for(int i = 0; domainList != null && i < domainList.length
                && i < config.getMaxResults(); i++) {
            // Every entry added in one call shares the same timestamp, taken once before the loop.
            DomainEntry domain = new DomainEntry(domainList[i], 0, now);
            if(domains.contains(domain)) {
                DomainMain.getInstance().log("DomainManager"
                                                 + ".searchDeletedList ["
                                                 + file
                                                 + "] already contains "
                                                 + domain.getDomain());
            } else {
                domains.add(domain);
            }
        }
        long delta = System.currentTimeMillis() - ts;
        if(ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug("DomainManager"
                                               + ".searchDeletedList completed"
                                               + " in "
                                               + delta
                                               + " millis, size "
                                               + domains.size());
        }
        // Fired even when nothing was added, so listeners refresh after every completed call.
        firePropertyChange("domain", null, null);
        if(updater != null) {
            updater.updateProgress("Search completed.", 100);
        }
        return totalDomains;
    }

    /**
     * Dispatches on config.getDomainType(): -1 runs availablePowerSearch (building names from
     * keywords first), 0 deleted, 1 onhold, 2 available, 3 registered, 4 expiring, 5
     * deleted-onhold, 6 newly-deleted, 7 directory crawl and 8 monitoring. Any other value throws
     * before a search starts. The returned number is whatever the chosen method reports.
     */
    public synchronized int search(TaskAborter aborter, 
                                   ProgressUpdater updater,
                                   boolean computePopularity)
        throws IOException {
        long ts = System.currentTimeMillis();
        int results = 0;
        switch(config.getDomainType()) {
            case -1:
                results = availablePowerSearch(true, aborter, updater);
                break;
            case 0:
                results = searchDeleted(aborter, updater);
                break;
            case 1:
                results = searchOnhold(aborter, updater);
                break;
            case 2:
                results = searchAvailable(aborter, updater);
                break;
            case 3:
                results = searchRegistered(aborter, updater);
                break;
            case 4:
                results = searchExpiring(aborter, updater);
                break;
            case 5:
                results = searchDeletedOnhold(aborter, updater);
                break;
            case 6:
                results = searchNewlyDeleted(aborter, updater);
                break;
            case 7:
                results = crawlDir(aborter, updater);
                break;
            case 8:
                ArrayList monitoredDomains = monitor(aborter, updater);
                // For type 8 the result is the number of monitored domains found to be available,
                // not the number checked.
                results = monitoredDomains != null 
                        ? monitoredDomains.size() : 0;
                break;
            default:
                throw new IllegalArgumentException("Illegal domain-type "
                                                   + config.getDomainType());
        }
        if(computePopularity) {
            // Popularity is computed only after the search, so entries that were just added are
            // included; a failure there throws after the search results are already in the set.
            initializePopularity(aborter, updater);
        }
        long delta = System.currentTimeMillis() - ts;
        if(ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug("DomainManager.search completed"
                                               + " in "
                                               + delta
                                               + " millis, size "
                                               + domains.size());
        }
        return results;
    }

    public void resetCounts() {
        // Copies the set first, so the per-entry reset runs on a snapshot.
        resetCounts(new ArrayList(domains));
    }

    public synchronized void resetCounts(final ArrayList list) {
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            DomainEntry entry = (DomainEntry) iter.next();
            // Resets each entry's own counts; the set itself is unchanged and no property change
            // is fired.
            entry.resetCounts();
        }
    }

    public synchronized void initializePopularity(TaskAborter aborter,
                                                  ProgressUpdater updater)
        throws IOException {
        // Works on a snapshot, so entries added while tasks run are not covered by this call.
        initializePopularity(new ArrayList(domains), aborter, updater);
    }

    public synchronized void initializePopularity(final ArrayList list,
                                                  final TaskAborter aborter,
                                                  final ProgressUpdater updater)
        throws IOException {

        // Null or empty input returns without waiting and without firing a property change.
        if(list == null || list.size() == 0) {
            return;
        }
        long ts = System.currentTimeMillis();
        int errorCounts = 0;
        final ArrayList exceptions = new ArrayList();
        final ArrayList validSearches = new ArrayList();
        final ArrayList invalidSearches = new ArrayList();
        final ArrayList done = new ArrayList();
        int todo = 0;
        // Counts entries seen by the submit loop, including ones that are skipped because they are
        // already initialized. Progress text therefore shows how far submission got, not how many
        // tasks finished.
        final DomainEntry.Count ndx = new DomainEntry.Count();
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            ndx.count++;
            final DomainEntry domain = (DomainEntry) iter.next();
            // Entries whose popularity is already initialized for this config get no task, so a
            // repeated call only handles what is still missing.
            if(domain.isPopularityInitialized(getConfig())) {
                continue;
            }
            // Number of tasks submitted; the wait loop below ends once done holds this many
            // entries.
            todo++;
            // The tasks run on pool threads and add to plain ArrayLists while holding the lock on
            // done; done is read by this thread in the wait loop.
            tpool.allocateThread(new Runnable() {
                public void run() {
                    try {
                        domain.initializePopularity(config, aborter, updater);
                    } catch(Exception ex) {
                        DomainMain.getInstance().log("DomainManager.initialize"
                                                             + " failed to "
                                                             + "domain "
                                                             + domain
                                                             .getDomain(), ex);
                        // Every task adds to exceptions, invalidSearches and done while holding
                        // the lock on done, and sizeOf() takes the same lock, so the waiting
                        // thread sees a consistent count.
                        synchronized(done) {
                            exceptions.add(ex);
                            invalidSearches.add(domain);
                        }
                    } finally {
                        synchronized(done) {
                            // Added in finally, so a task counts as done whether it succeeded or
                            // failed; otherwise a failing task would keep the wait loop running
                            // until the timeout.
                            done.add(domain);
                        }
                        if(updater != null) {
                            updater.updateProgress("Processed "
                                                       + domain.getDomain()
                                                       + " [" + ndx.count
                                                       + "/" + list.size()
                                                       + "]", ndx.count,
                                                   list.size(), 5);

                        }
                    }
                }
            });
        }
        long maxTime = (long) ConfigManager.getInstance().getMaxNetRequestTimeout()
                              * todo * 10;
        int count = 0;
        // Polls once a second while still holding the manager's lock, so other synchronized calls
        // on this manager wait until every task has reported or the budget is spent.
        while(sizeOf(done) != todo) {
            try {
                Thread.currentThread();
                Thread.sleep(1000L);
            } catch(InterruptedException ex) {
                // keep polling
            }
            long delta = System.currentTimeMillis() - ts;
            if(delta > maxTime) {
                // On timeout the shared aborter is flagged and a timeout IOException is recorded.
                // Tasks still running are not waited for and may finish after this method returns.
                aborter.setAbort(true);
                synchronized(done) {
                    exceptions.add(new IOException("Domains initialization "
                                                           + "timed out ["
                                                           + delta + "]"));
                }
                break;
            }
            count++;
        }
        if(updater != null) {
            updater.updateProgress("Processed all domains", ndx.count,
                                   list.size(), 0);
        }
        long delta = System.currentTimeMillis() - ts;
        if(ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug("DomainManager.initialize "
                                               + done.size()
                                               + "/" + todo
                                               + " domains in "
                                               + delta
                                               + ", errors "
                                               + exceptions.size());
        }
        // Any recorded exception, including the timeout, is thrown as a SearchFailedException
        // together with the three lists. In that case the property change below is not fired.
        if(exceptions.size() > 0) {
            if(validSearches.size() > 0) {
                throw new SearchFailedException("Some of the domains failed to"
                                                        + " initialize", 
                                                exceptions, validSearches, invalidSearches);
            } else {
                throw new SearchFailedException("Failed to fully initialize"
                                                        + " domains", exceptions, validSearches, invalidSearches);
            }
        }
        firePropertyChange("domain", null, null);
    }

    /**
     * Character.isDigit accepts Unicode decimal digits beyond ASCII, for example Arabic-Indic
     * digits as well as '0' to '9'. Null and empty names return false.
     */
    public static boolean containsDigits(final String name) {
        if(name != null && name.length() != 0) {
            for (int i = 0; i < name.length(); i++) {
                if(Character.isDigit(name.charAt(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Looks only for the ASCII hyphen '-'; null and empty names return false.
     */
    public static boolean containsHyphens(final String name) {
        if(name != null && name.length() != 0) {
            for (int i = 0; i < name.length(); i++) {
                if(name.charAt(i) == '-') {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public boolean filterDomainName(final DomainEntry entry) {
        return filterDomainName(entry.getDomain());
    }

    /**
     * Applies the name expression, then the length rule, then the hyphen and digit exclusions, and
     * returns false at the first failure. A null or empty name throws instead of returning.
     */
    public boolean filterDomainName(final String name) {
        if(name != null && name.length() != 0) {

            int nameOperator = config.getNameOperator();
            String regexp = null;
            // A negative name operator skips the expression test, so regexp stays null and appears
            // as "null" in later debug text.
            if(nameOperator >= 0) {
                if(nameOperator == 0) { // EQ
                    regexp = config.getExpression();
                } else if(nameOperator == 8) { // starts with
                    // The expression is inserted as regex text, not quoted. For example, operator
                    // 8 with expression "shop" gives "^shop.*", which matches "Shopping.com" under
                    // FLAGS. An expression "a.b" would also match "axb", because the dot keeps its
                    // regex meaning.
                    regexp = "^" + config.getExpression() + ".*";
                } else if(nameOperator == 9) { // ends with
                    regexp = ".*" + config.getExpression() + "$";
                } else { // contains is the default
                    // Every operator other than 0, 8 and 9, for example 3 or 5, is treated as
                    // "contains": "car" becomes ".*car.*" and matches "mycarshop.net".
                    regexp = ".*" + config.getExpression() + ".*";
                }

                // Compiled on every call, so a change to the expression or to FLAGS takes effect
                // on the next name; an expression that is not a valid regex throws
                // PatternSyntaxException here.
                Pattern p = Pattern.compile(regexp, FLAGS);
                Matcher m = p.matcher(name);
                // matches() must cover the whole name, which is why the starts-with, ends-with and
                // contains forms pad the expression with ".*".
                if(m.matches() == false) {
                    DomainMain.getInstance()
                        .debug("DomainManager.filterDomainName(" + name
                                       + ") failed expression " + regexp);
                    return false;
                }
            }

            // The length counted is that of the full name as given, including any tld text. For
            // example, with operator 3 (at most) and length 6, "abc.com" (7 characters) is
            // rejected. Operator 12 or a negative value disables the rule.
            int lengthOperator = config.getLengthOperator();
            if(lengthOperator >= 0 && lengthOperator != 12) {
                int length = config.getLength();
                if(lengthOperator == 0) {
                    if(name.length() != length) {
                        DomainMain.getInstance()
                            .debug(
                            "DomainManager.filterDomainName(" + name
                                    + ") expression " + regexp
                                    + ", failed EQ"
                                    + " length " + length);
                        return false;
                    }
                } else {
                    if(lengthOperator == 3) {
                        if(name.length() > length) {
                            DomainMain.getInstance()
                                .debug(
                                "DomainManager.filterDomainName(" + name
                                        + ") expression " + regexp
                                        + ", failed LE"
                                        + " length " + length);
                            return false;
                        }
                    } else if(lengthOperator == 5) {
                        if(name.length() < length) {
                            DomainMain.getInstance()
                                .debug(
                                "DomainManager.filterDomainName(" + name
                                        + ") expression " + regexp
                                        + ", failed GE"
                                        + " length " + length);
                            return false;
                        }
                    }
                }
            }

            // Exclusions come after the expression and length tests, so a name that fails both
            // only reports the expression failure in the debug log.
            if(config.isExcludeHyphens() && containsHyphens(name)) {
                DomainMain.getInstance()
                    .debug(
                    "DomainManager.filterDomainName(" + name
                            + ") expression " + regexp
                            + ", failed hyphens");
                return false;
            }

            if(config.isExcludeNumbers() && containsDigits(name)) {
                DomainMain.getInstance()
                    .debug(
                    "DomainManager.filterDomainName(" + name
                            + ") expression " + regexp
                            + ", failed digits");
                return false;
            }
        } else {
            // Loops in searchAvailable, searchRegistered, searchExpiring and crawlDir catch this
            // exception, while the deleted, onhold and newly-deleted loops let it propagate.
            throw new IllegalArgumentException("No name specified");
        }
        return true;
    }

    /**
     * The same length, hyphen and digit rules as filterDomainName, without the expression test. It
     * is used for names built from the keywords themselves, which would often fail an expression
     * match against the whole keyword list.
     */
    public boolean filterDomainNameForAvailable(final String name) {
        if(name != null && name.length() != 0) {
            int lengthOperator = config.getLengthOperator();
            if(lengthOperator >= 0 && lengthOperator != 12) {
                int length = config.getLength();
                if(lengthOperator == 0) {
                    if(name.length() != length) {
                        DomainMain.getInstance()
                            .debug(
                            "DomainManager.filterDomainNameForAvailable("
                                    + name + ") failed EQ" + " length "
                                    + length);
                        return false;
                    }
                } else {
                    if(lengthOperator == 3) {
                        if(name.length() > length) {
                            DomainMain.getInstance()
                                .debug(
                                "DomainManager.filterDomainNameForAvailable("
                                        + name + ") failed LE" + " length "
                                        + length);
                            return false;
                        }
                    } else if(lengthOperator == 5) {
                        if(name.length() < length) {
                            DomainMain.getInstance()
                                .debug(
                                "DomainManager.filterDomainNameForAvailable("
                                         + name + ") failed GE" + " length "
                                         + length);
                            return false;
                        }
                    }
                }
            }

            if(config.isExcludeHyphens() && containsHyphens(name)) {
                DomainMain.getInstance()
                    .debug(
                    "DomainManager.filterDomainNameForAvailable(" + name
                        + ") failed hyphens");
                return false;
            }

            if(config.isExcludeNumbers() && containsDigits(name)) {
                DomainMain.getInstance()
                    .debug(
                    "DomainManager.filterDomainNameForAvailable(" + name
                            + ") failed digits");
                return false;
            }
        } else {
            throw new IllegalArgumentException("No name specified");
        }
        return true;
    }

    /**
     * Builds candidate names from the configured keywords, tlds, prefixes and suffixes and adds
     * those that pass filterDomainNameForAvailable; when the keyword list has changed it also adds
     * names from DomainHelper.similarAvailableDomains. New entries are not saved here; the dirty
     * flag is set instead.
     */
    public synchronized void createDomainsByKeywords(TaskAborter aborter) {
        // Tlds are required, so an empty or missing list throws before any entry is built;
        // prefixes, suffixes and keywords may be empty.
        String[] tlds = StringHelper.split(config.getTld(), ",; \r\t\n");
        if(tlds == null || tlds.length == 0) {
            throw new IllegalArgumentException("No tlds specified in "
                                                   + getFile());
        }
        String[] prefixes = StringHelper.split(config.getPrefix(), ",; \r\t\n");
        if(prefixes == null || prefixes.length == 0) {
            prefixes = new String[0];
            DomainMain.getInstance().debug("No prefix for domain manager "
                                               + getFile());
        }

        String[] suffixes = StringHelper.split(config.getSuffix(), ",; \r\t\n");
        if(suffixes == null || suffixes.length == 0) {
            suffixes = new String[0];
            DomainMain.getInstance().debug("No suffix for domain manager "
                                               + getFile());
        }

        // Keywords are split on commas, semicolons, spaces, carriage returns and newlines; unlike
        // the other lists, tabs are not separators here.
        String[] keywords = StringHelper.split(config.getExpression(),
                                               ",; \r\n");
        if(keywords == null || keywords.length == 0) {
            keywords = new String[0];
            DomainMain.getInstance().debug("No suffix for domain manager "
                                               + getFile());
        }

        // The first pass joins each keyword directly to each tld with nothing between them. For
        // example, keywords "car" and "auto" with tlds ".com" and ".net" give "car.com",
        // "car.net", "auto.com" and "auto.net".
        for(int i = 0; i < keywords.length; i++) {
            for(int j = 0; j < tlds.length; j++) {
                String tld = tlds[j];
                String domainName = keywords[i] + tld;
                try {
                    // Names that fail the filter are skipped quietly; names already present make
                    // add() throw, which is caught here so the loop goes on.
                    if(filterDomainNameForAvailable(domainName)) {
                        add(new DomainEntry(domainName, -1,
                                            System.currentTimeMillis()), false);
                    }
                } catch(IllegalArgumentException ex) {
                    // ignore
                }
            }
        }

        for(int i = 0; i < keywords.length; i++) {
            // Using <= gives one extra round where the prefix (and likewise the suffix) is empty.
            // With prefix "my" and no suffixes, "car" and ".com" produce "mycar.com" and
            // "car.com"; the second repeats the first pass and is dropped as a duplicate.
            for(int j = 0; j <= prefixes.length; j++) {
                String pp = "";
                if(j < prefixes.length) {
                    pp = prefixes[j];
                }
                for(int k = 0; k <= suffixes.length; k++) {
                    String ss = "";
                    if(k < suffixes.length) {
                        ss = suffixes[k];
                    }
                    for(int h = 0; h < tlds.length; h++) {
                        String tld = tlds[h];
                        String domainName = pp + keywords[i] + ss + tld;
                        try {
                            if(filterDomainNameForAvailable(domainName)) {
                                add(new DomainEntry(domainName,
                                                    -1,
                                                    System.currentTimeMillis()),
                                    false);
                            }
                        } catch(IllegalArgumentException ex) {
                            // ignore
                        }
                    }
                }
            }
        }
        
        // look up similar available domains only when the keywords changed
        String joinedKeywords = StringHelper.join(keywords, ",");
        // The comparison ignores case, so "Car,auto" after "car,auto" counts as unchanged and
        // triggers no new lookups.
        if(lastKeywords == null 
                || !joinedKeywords.equalsIgnoreCase(lastKeywords)) {
            // Keywords are taken in groups of up to three, and the ++i steps consume the second
            // and third slots. For example, a, b, c, d gives calls (a, b, c) and then (d, null,
            // null).
            for (int i = 0; i < keywords.length; i++) {
                try {
                    String keyword1 = keywords[i]; 
                    String keyword2 = null;
                    String keyword3 = null;
                    if (i + 1 < keywords.length) {
                        keyword2 = keywords[++i];
                    } 
                    if (i + 1 < keywords.length) {
                        keyword3 = keywords[++i];
                    }
                    String[] netsol = DomainHelper.similarAvailableDomains(
                            keyword1, keyword2, keyword3, null, aborter);
                    for (int k = 0; k < netsol.length; k++) {
                        try {
                            if (filterDomainNameForAvailable(netsol[k])) {
                                // Names from this lookup pass the same length and character rules
                                // and are added with status 2, the status code searchAvailable
                                // also assigns.
                                add(new DomainEntry(netsol[k], 2,
                                        System.currentTimeMillis()), false);
                            }
                        } catch (IllegalArgumentException ex) {
                            // ignore
                        }
                    }
                } catch (Exception e) {
                    // A failure for one group is logged and the loop moves on to the next group,
                    // so the other groups still add their names.
                    DomainMain.getInstance().log(
                            "Failed to add domains from netsol", e);
                }
            }
        }
        // Recorded even when lookups failed, so failed groups are not retried until the keyword
        // list changes.
        lastKeywords = joinedKeywords;

        // Marks the manager changed so the next save() writes the generated entries; nothing is
        // written here.
        dirty = true;
    }

    /**
     * With initializeDomains set, candidate names are generated first. The whois pass then runs
     * over a snapshot of the whole set, including entries that were present before.
     */
    public synchronized int availablePowerSearch(boolean initializeDomains,
                                                 final TaskAborter aborter,
                                                 final ProgressUpdater updater)
        throws IOException {
        if(initializeDomains) {
            createDomainsByKeywords(aborter);
        }
        return availablePowerSearch(aborter, updater, new ArrayList(domains));
    }

    /**
     * Looks up whois for each entry in list that has no initialized whois data, one pool task per
     * entry, then waits, saves whois for every entry in list, and reports failures. Returns the
     * number of tasks that finished. This method is static, so it neither locks nor changes any
     * manager.
     */
    public static int availablePowerSearch(final TaskAborter aborter,
                                           final ProgressUpdater updater,
                                           final ArrayList list)
        throws IOException {
        final ArrayList exceptions = new ArrayList();
        final ArrayList validSearches = new ArrayList();
        final ArrayList invalidSearches = new ArrayList();
        final ArrayList done = new ArrayList();
        final ArrayList todo = new ArrayList();
        final long ts = System.currentTimeMillis();
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            final DomainEntry domain = (DomainEntry) iter.next();
            // Only entries lacking initialized whois data get a task; the others are left as they
            // are, but still have their whois saved afterwards.
            if(domain.getWhoisInfo() == null || !domain.getWhoisInfo()
                            .isInitialized()) {
                todo.add(Boolean.TRUE);
                tpool.allocateThread(new Runnable() {
                    public void run() {
                        try {
                            if(updater != null) {
                                updater.updateProgress("Processing "
                                                           + domain.getDomain()
                                                           + " ["
                                                           + done.size()
                                                           + "/" + todo.size()
                                                           + "]", done.size(),
                                                       todo.size(), 5);
                            }
                            // The DNS servers already known for the entry are kept, so that a
                            // whois reply without DNS does not erase them.
                            String[] dns = domain.getWhoisInfo() != null
                                                   ? domain.getWhoisInfo()
                                                         .getDns()
                                                   : null;
                            // Looks up whois for the entry's name, with quick mode taken from
                            // ConfigManager.
                            WhoisInfo whois = WhoisHelper.getWhoisInfo(
                                                                              domain.getDomain(),
                                                                              null,
                                                                              ConfigManager.getInstance()
                                                                                    .isQuickWhois());
                            if(!whois.hasDns() && dns != null) {
                                whois.setDns(dns);
                            }
                            if(whois.getDomain() == null) {
                                whois.setDomain(domain.getDomain());
                            }
                            domain.setWhoisInfo(whois);
                            if(whois != null) {
                                // A null availability leaves the status unchanged; otherwise the
                                // status becomes 2 when available and 3 when not.
                                Boolean available = whois.isAvailable();
                                if(available != null) {
                                    if(available.booleanValue()) {
                                        domain.setStatus(2);
                                    } else {
                                        domain.setStatus(3);
                                    }
                                }
                                // The entry date becomes the creation date from whois when it is
                                // positive, and the current time otherwise, so every entry that
                                // gets here has a date set.
                                long created = whois.getCreated();
                                if(created > 0) {
                                    domain.setDate(created);
                                } else {
                                    domain
                                        .setDate(System.currentTimeMillis());
                                }
                            }
                            domain.setLastChecked(System.currentTimeMillis());
                            synchronized(done) {
                                // Counts as a success only when the whole try block completes; the
                                // name is recorded under the shared lock on done.
                                validSearches.add(domain.getDomain());
                            }
                        } catch(Exception ex) {
                            DomainMain.getInstance().debug("Whois failed to get"
                                                               + " whois for "
                                                               + domain
                                                               .getDomain(), ex);
                            synchronized(done) {
                                exceptions.add(ex);
                                invalidSearches.add(domain.getDomain());
                            }
                        } finally {
                            synchronized(done) {
                                done.add(Boolean.TRUE);
                            }
                            if(updater != null) {
                                updater.updateProgress("Processed "
                                                           + domain.getDomain()
                                                           + " ["
                                                           + done.size()
                                                           + "/" + todo.size()
                                                           + "]", done.size(),
                                                       todo.size(), 5);
                            }
                        }
                    }
                });
            }
        }
        boolean abortedRequest = false;
        // The time budget is one per-request timeout for each task, smaller than
        // initializePopularity's tenfold budget. For example, 20000 × 5 tasks gives 100,000 ms.
        long maxTime = (long) ConfigManager.getInstance().getMaxNetRequestTimeout()
                              * todo.size();
        int count = 0;
        while(sizeOf(done) != todo.size()) {
            try {
                Thread.currentThread();
                Thread.sleep(1000L);
            } catch(InterruptedException ex) {
                // keep polling
            }
            long delta = System.currentTimeMillis() - ts;
            if(delta > maxTime) {
                // On timeout the aborter is flagged and a single timeout IOException is added;
                // tasks still running may finish after this method has returned.
                aborter.setAbort(true);
                DomainMain.getInstance().log("Whois aborted timed out ["
                                                     + delta + "]");
                synchronized(done) {
                    exceptions.add(new IOException("Domain search-request timed"
                                                           + " out [" + delta
                                                           + "]"));
                }
                abortedRequest = true;
                break;
            }
            count++;
        }
        long delta = System.currentTimeMillis() - ts;
        if(ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug("DomainManager"
                                               + ".availablePowerSearch"
                                               + " initialized "
                                               + done.size()
                                               + "/" + todo.size()
                                               + " domains in "
                                               + delta);
        }
        // Saves whois for every entry in list, not only those that had a task, so entries that
        // were skipped are written as well. A failed save is logged and does not stop the loop.
        iter = list.iterator();
        while(iter.hasNext()) {
            DomainEntry domain = (DomainEntry) iter.next();
            try {
                domain.saveWhoisInfo();
            } catch(Exception ex1) {
                DomainMain.getInstance().log("DomainManager failed to save"
                                                     + " whois "
                                                     + "info information "
                                                     + "for domain "
                                                     + domain.getDomain(), ex1);
            }
        }
        if(exceptions.size() > 0) {
            if(validSearches.size() > 0) {
                // The message depends on the outcome: some successes with only the timeout
                // recorded, some successes with other failures, or no success at all. Each case
                // throws a SearchFailedException carrying the lists.
                if(abortedRequest && exceptions.size() == 1) {
                    throw new SearchFailedException("Timed out while "
                                                            + "searching ["
                                                            + invalidSearches
                                                              + "] failed,"
                                                            + " but "
                                                            + "searches at"
                                                            + " ["
                                                            + validSearches
                                                              + "] succeeded", exceptions, validSearches, invalidSearches);
                } else {
                    throw new SearchFailedException("Partial partial "
                            + "failure searching at [" + invalidSearches
                                                          + "] failed, but "
                                                          + "searches at"
                                                          + " ["
                                                          + validSearches
                                                            + "] succeeded", exceptions, validSearches, invalidSearches);
                }
            } else {
                throw new SearchFailedException("Failed to searches"
                                                        + " whois at "
                                                        + invalidSearches
                                                          , exceptions, validSearches, invalidSearches);
            }
        }
        // The number of finished tasks; after a timeout this can be smaller than the number
        // submitted.
        return done.size();
    }

    /**
     * Searches deleted domains matching the expression through a chain of sources:
     * DomainHelper.deletedDomains first, and when that finds nothing, the whois, et and domainpod
     * searches. Matches that pass filterDomainName are added as status-0 entries. Returns the raw
     * count from whichever source supplied the list.
     */
    public synchronized int searchDeleted(TaskAborter aborter,
                                          ProgressUpdater updater)
        throws IOException {
        int totalDomains = 0;
        String expression = config.getExpression();
        // A missing expression throws before any progress is reported or any network call is made.
        if(expression == null || expression.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        boolean includeDotCom = config.isTldCom();
        boolean includeDotNet = config.isTldNet();
        boolean includeDotOrg = config.isTldOrg();
        int timeWindow = config.getExpire();
        if(updater != null) {
            updater.updateProgress("Searching...", 10);
        }
        IntegerHolder totalFoundHolder = new IntegerHolder();
        // The three booleans after the tld flags are passed as false, true, false here; the
        // onhold, newly-deleted and deleted-onhold searches pass other patterns.
        DomainEntry[] results = DomainHelper.deletedDomains(expression,
                                                                     null,
                                                                     config
                                                                           .getSkip(),
                                                                     config
                                                                           .getMaxResults(),
                                                                     includeDotCom,
                                                                     includeDotNet,
                                                                     includeDotOrg,
                                                                     //includeOnHold
                                                                     false,
                                                                     true,
                                                                     false,
                                                                     timeWindow,
                                                                     config
                                                                           .isExcludeNumbers(),
                                                                     config
                                                                           .isExcludeHyphens(),
                                                                     config
                                                                           .getLength(),
                                                                     totalFoundHolder,
                                                                     aborter);
        // Found is set from the helper's total even when the results are then dropped by an abort,
        // and the fallback branch overwrites it below.
        config.setFound(totalFoundHolder.getValue());
        // Abort is checked only after the helper returns, so an aborted search throws
        // AbortException and adds nothing.
        if(aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for deleted-domains aborted");
        }
        // The chain is reached only when the first source gave nothing. Its first step fetches
        // names with whoisSearchDeletedDomains.
        if(results == null || results.length == 0) {
            DomainMain.getInstance()
                .debug(
                "DomainManager.searchDeletedList [" + file
                        + "] did not found any domains via DomainHelper."
                        + "deletedDomains, now searching DomainHelper."
                        + "whoisSearchDeletedDomains");
            String[] domainList = DomainHelper
                                          .whoisSearchDeletedDomains(expression,
                                                                     config
                                                                           .getSkip(),
                                                                     config
                                                                           .getMaxResults(),
                                                                     aborter);
            // The et source runs when the whois search was empty, or always when
            // ConfigManager.isDeletedET() is set, in which case it replaces a non-empty whois
            // list.
            if(domainList == null || domainList.length == 0
                   || ConfigManager.getInstance().isDeletedET()) {
                DomainMain.getInstance().debug("DomainManager"
                                                       + ".searchDeletedList"
                                                       + " ["
                                                       + file
                                                       + "] did not found any"
                                                       + " domains via "
                                                       + "DomainHelper."
                                                       + "deletedDomains "
                                                       + "and DomainHelper."
                                                       + "whoisSearchDeleted"
                                                       + "Domains, now "
                                                       + "searching DomainHelper."
                                                       + "etDeletedDomains");
                domainList = DomainHelper.etDeletedDomains(expression,
                                                                    includeDotCom,
                                                                    includeDotNet,
                                                                    includeDotOrg,
                                                                    true,
                                                                    false,
                                                                    false,
                                                                    timeWindow,
                                                                    config
                                                                          .isExcludeNumbers(),
                                                                    config
                                                                          .isExcludeHyphens(),
                                                                    config
                                                                          .getLength(),
                                                                    aborter);
            }
            // The domainpod source likewise runs on an empty list or whenever isDeletedDP() is
            // set, and replaces the list it follows.
            if(domainList == null || domainList.length == 0
                   || ConfigManager.getInstance().isDeletedDP()) {
                DomainMain.getInstance().debug("DomainManager"
                                                       + ".searchDeletedList"
                                                       + " ["
                                                       + file
                                                       + "] did not found any"
                                                       + " domains via "
                                                       + "DomainHelper."
                                                       + "deletedDomains, DomainHelper."
                                                       + "whoisSearchDeletedDomains, "
                                                       + "DomainHelper.etDeletedDomains,"
                                                       + " now searching "
                                                       + "DomainHelper."
                                                       + "domainpodDeletedDomains");
                domainList = DomainHelper.domainpodDeletedDomains(expression,
                                                                           0,
                                                                           includeDotCom,
                                                                           includeDotNet,
                                                                           includeDotOrg,
                                                                           true,
                                                                           false,
                                                                           false,
                                                                           timeWindow,
                                                                           config
                                                                                 .isExcludeNumbers(),
                                                                           config
                                                                                 .isExcludeHyphens(),
                                                                           config
                                                                                 .getLength(),
                                                                           aborter);
            }
            // In this branch, found is reset to the length of the final list.
            if(domainList != null) {
                config.setFound(domainList.length);
            }
            if(aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for deleted-domains aborted");
            }
            if(domainList != null) {
                totalDomains = domainList.length;
            }
            long now = System.currentTimeMillis();
            // With breakMaxResults true, at most getMaxResults indexes are examined, and names
            // rejected by the filter still use up an index. For example, 500 names with a maximum
            // of 100 check only the first 100, so fewer than 100 may be added. With the property
            // false, every name is examined.
            for(int i = 0; domainList != null && i < domainList.length
                    && (!breakMaxResults || i < config.getMaxResults()); i++) {
                if(!filterDomainName(domainList[i])) {
                    continue;
                }
                DomainEntry domain = new DomainEntry(domainList[i], 0, now);
                if(domains.contains(domain)) {
                    DomainMain.getInstance().log("DomainManager"
                                                     + ".searchDeletedList ["
                                                     + file
                                                     + "] already contains "
                                                     + domain.getDomain());
                } else {
                    domains.add(domain);
                }
            }
        } else {
            // Here the results are DomainEntry objects from the helper; they are filtered by name
            // and added as they are, keeping whatever status they carry.
            totalDomains = results.length;
            for(int i = 0; results != null && i < results.length
                    && (!breakMaxResults || i < config.getMaxResults()); i++) {
                if(!filterDomainName(results[i])) {
                    continue;
                }
                DomainEntry entry = results[i];
                if(domains.contains(entry)) {
                    DomainMain.getInstance().log("DomainManager"
                                                     + ".searchDeletedList ["
                                                     + file
                                                     + "] already contains "
                                                     + entry.getDomain());
                } else {
                    domains.add(entry);
                }
            }
        }
        if(updater != null) {
            updater.updateProgress("Search completed.", 100);
        }
        firePropertyChange("domain", null, null);
        return totalDomains;
    }

    /**
     * Follows the same structure as searchDeleted, with a shorter fallback chain: deletedDomains,
     * then et, then domainpod, skipping the whois search. The helper flags are passed as true,
     * false, false and false, true, false, and new entries from the fallback get status 1.
     */
    public synchronized int searchOnhold(TaskAborter aborter,
                                         ProgressUpdater updater)
        throws IOException {
        int totalDomains = 0;
        String expression = config.getExpression();
        if(expression == null || expression.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        boolean includeDotCom = config.isTldCom();
        boolean includeDotNet = config.isTldNet();
        boolean includeDotOrg = config.isTldOrg();
        int timeWindow = config.getExpire();
        if(updater != null) {
            updater.updateProgress("Searching...", 10);
        }
        IntegerHolder totalFoundHolder = new IntegerHolder();
        DomainEntry[] results = DomainHelper.deletedDomains(expression,
                                                                     null,
                                                                     config
                                                                           .getSkip(),
                                                                     config
                                                                           .getMaxResults(),
                                                                     includeDotCom,
                                                                     includeDotNet,
                                                                     includeDotOrg,
                                                                     //includeOnHold
                                                                     true,
                                                                     false,
                                                                     false,
                                                                     timeWindow,
                                                                     config
                                                                           .isExcludeNumbers(),
                                                                     config
                                                                           .isExcludeHyphens(),
                                                                     config
                                                                           .getLength(),
                                                                     totalFoundHolder,
                                                                     aborter);
        config.setFound(totalFoundHolder.getValue());
        if(aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for onhold-domains aborted");
        }
        if(results == null || results.length == 0) {
            DomainMain.getInstance()
                .debug(
                "DomainManager.searchOnhold[" + file
                        + "] did not found any domains "
                        + "via DomainHelper."
                        + "deletedDomains now searching etDeletedDomains");
            String[] domainList = DomainHelper.etDeletedDomains(expression,
                                                                        includeDotCom,
                                                                        includeDotNet,
                                                                        includeDotOrg,
                                                                        false,
                                                                        true,
                                                                        false,
                                                                        timeWindow,
                                                                        config
                                                                              .isExcludeNumbers(),
                                                                        config
                                                                              .isExcludeHyphens(),
                                                                        config
                                                                              .getLength(),
                                                                        aborter);
            // Abort is checked after the et call as well, so an aborted search stops before the
            // domainpod source is tried.
            if(aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for onhold-domains aborted");
            }
            if(domainList == null || domainList.length == 0
                   || ConfigManager.getInstance().isDeletedDP()) {
                DomainMain.getInstance().debug("DomainManager.searchOnhold["
                                                       + file
                                                       + "] did not found any"
                                                       + " domains via "
                                                       + "DomainHelper."
                                                       + "deletedDomains and"
                                                       + " etDeletedDomains, "
                                                       + "now searching "
                                                       + "DomainHelper."
                                                       + "domainpodDeletedDomains");
                domainList = DomainHelper.domainpodDeletedDomains(expression,
                                                                           0,
                                                                           includeDotCom,
                                                                           includeDotNet,
                                                                           includeDotOrg,
                                                                           false,
                                                                           true,
                                                                           false,
                                                                           timeWindow,
                                                                           config
                                                                                 .isExcludeNumbers(),
                                                                           config
                                                                                 .isExcludeHyphens(),
                                                                           config
                                                                                 .getLength(),
                                                                           aborter);
            }
            // Found and the returned total both come from the final fallback list, counted before
            // filtering.
            if(domainList != null) {
                config.setFound(domainList.length);
                totalDomains = domainList.length;
            }
            long now = System.currentTimeMillis();
            for(int i = 0; domainList != null && i < domainList.length
                    && (!breakMaxResults || i < config.getMaxResults()); i++) {
                if(!filterDomainName(domainList[i])) {
                    continue;
                }
                // Status 1 distinguishes entries created by this fallback from the status-0
                // entries of searchDeleted.
                DomainEntry domain = new DomainEntry(domainList[i], 1, now);
                if(domains.contains(domain)) {
                    DomainMain.getInstance().log("DomainManager"
                                                     + ".searchOnhold ["
                                                     + file
                                                     + "] already contains "
                                                     + domain.getDomain());
                } else {
                    domains.add(domain);
                }
            }
        } else {
            // Helper results are added as they are, keeping the status the helper assigned.
            totalDomains = results.length;
            for(int i = 0; results != null && i < results.length
                    && (!breakMaxResults || i < config.getMaxResults()); i++) {
                if(!filterDomainName(results[i])) {
                    continue;
                }
                DomainEntry entry = results[i];
                if(domains.contains(entry)) {
                    DomainMain.getInstance()
                            .log("DomainManager.searchOnhold [" + file
                                    + "] already contains " + entry.getDomain());
                } else {
                    domains.add(entry);
                }
            }
        }
        firePropertyChange("domain", null, null);
        if(updater != null) {
            updater.updateProgress("Search completed.", 100);
        }
        return totalDomains;
    }

    /**
     * Uses only DomainHelper.rtdeletedDomains, with no fallback chain. An empty result adds
     * nothing, but the property change and the completion progress still happen.
     */
    public synchronized int searchNewlyDeleted(TaskAborter aborter,
                                               ProgressUpdater updater)
        throws IOException {
        int totalDomains = 0;
        String expression = config.getExpression();
        if(expression == null || expression.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        boolean includeDotCom = config.isTldCom();
        boolean includeDotNet = config.isTldNet();
        boolean includeDotOrg = config.isTldOrg();
        int timeWindow = config.getExpire();
        if(updater != null) {
            updater.updateProgress("Searching...", 10);
        }
        IntegerHolder totalFoundHolder = new IntegerHolder();
        DomainEntry[] results = DomainHelper.rtdeletedDomains(expression,
                                                                   null,
                                                                   config
                                                                         .getSkip(),
                                                                   config
                                                                         .getMaxResults(),
                                                                   includeDotCom,
                                                                   includeDotNet,
                                                                   includeDotOrg,
                                                                   config
                                                                         .isExcludeNumbers(),
                                                                   config
                                                                         .isExcludeHyphens(),
                                                                   config
                                                                         .getLength(),
                                                                   totalFoundHolder,
                                                                   aborter);
        config.setFound(totalFoundHolder.getValue());
        if(aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for newly-deleted-domains aborted");
        }
        if(results != null) {
            // The total counts helper results before filtering, so a filter that rejects every
            // name can still return a positive number.
            totalDomains = results.length;
        }
        if(results != null && results.length != 0) {
            for(int i = 0; results != null && i < results.length
                    && (!breakMaxResults || i < config.getMaxResults()); i++) {
                if(!filterDomainName(results[i])) {
                    continue;
                }
                DomainEntry entry = results[i];
                if(domains.contains(entry)) {
                    DomainMain.getInstance()
                            .log("DomainManager.searchNewlyDeleted [" + file
                                    + "] already contains " + entry.getDomain());
                } else {
                    domains.add(entry);
                }
            }
        }
        firePropertyChange("domain", null, null);
        if(updater != null) {
            updater.updateProgress("Search completed.", 100);
        }
        return totalDomains;
    }

    /**
     * Follows the structure of searchOnhold. The first helper call passes false, false, true,
     * while the et and domainpod fallbacks pass true, false, false; fallback entries get status 0.
     */
    public synchronized int searchDeletedOnhold(TaskAborter aborter,
                                                ProgressUpdater updater)
        throws IOException {
        int totalDomains = 0;
        String expression = config.getExpression();
        if(expression == null || expression.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        boolean includeDotCom = config.isTldCom();
        boolean includeDotNet = config.isTldNet();
        boolean includeDotOrg = config.isTldOrg();
        int timeWindow = config.getExpire();
        if(updater != null) {
            updater.updateProgress("Searching...", 10);
        }
        IntegerHolder totalFoundHolder = new IntegerHolder();
        DomainEntry[] results = DomainHelper.deletedDomains(expression,
                                                                     null,
                                                                     config
                                                                           .getSkip(),
                                                                     config
                                                                           .getMaxResults(),
                                                                     includeDotCom,
                                                                     includeDotNet,
                                                                     includeDotOrg,
                                                                     false,
                                                                     false,
                                                                     true,
                                                                     timeWindow,
                                                                     config
                                                                           .isExcludeNumbers(),
                                                                     config
                                                                           .isExcludeHyphens(),
                                                                     config
                                                                           .getLength(),
                                                                     totalFoundHolder,
                                                                     aborter);
        config.setFound(totalFoundHolder.getValue());
        if(aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for onhold-domains aborted");
        }
        if(results == null || results.length == 0) {
            DomainMain.getInstance()
                .debug(
                "DomainManager.searchDeletedOnhold[" + file
                        + "] did not found any domains "
                        + "via DomainHelper."
                        + "deletedDomains now searching etDeletedDomains");
            String[] domainList = DomainHelper.etDeletedDomains(expression,
                                                                        includeDotCom,
                                                                        includeDotNet,
                                                                        includeDotOrg,
                                                                        true,
                                                                        false,
                                                                        false,
                                                                        timeWindow,
                                                                        config
                                                                              .isExcludeNumbers(),
                                                                        config
                                                                              .isExcludeHyphens(),
                                                                        config
                                                                              .getLength(),
                                                                        aborter);
            // Abort is checked between the et and domainpod calls, as in searchOnhold.
            if(aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for onhold-domains aborted");
            }
            if(domainList == null || domainList.length == 0
                   || ConfigManager.getInstance().isDeletedDP()) {
                DomainMain.getInstance().debug("DomainManager.searchDeleted"
                                                       + "Onhold["
                                                       + file
                                                       + "] did not found any"
                                                       + " domains via "
                                                       + "DomainHelper."
                                                       + "deletedDomains and"
                                                       + " etDeletedDomains, "
                                                       + "now searching "
                                                       + "DomainHelper."
                                                       + "domainpodDeletedDomains");
                domainList = DomainHelper.domainpodDeletedDomains(expression,
                                                                           0,
                                                                           includeDotCom,
                                                                           includeDotNet,
                                                                           includeDotOrg,
                                                                           true,
                                                                           false,
                                                                           false,
                                                                           timeWindow,
                                                                           config
                                                                                 .isExcludeNumbers(),
                                                                           config
                                                                                 .isExcludeHyphens(),
                                                                           config
                                                                                 .getLength(),
                                                                           aborter);
            }
            if(domainList != null) {
                config.setFound(domainList.length);
                totalDomains = domainList.length;
            }
            long now = System.currentTimeMillis();
            for(int i = 0; domainList != null && i < domainList.length
                    && (!breakMaxResults || i < config.getMaxResults()); i++) {
                if(!filterDomainName(domainList[i])) {
                    continue;
                }
                // Status 0 is assigned here, the same code searchDeleted gives its fallback
                // entries.
                DomainEntry domain = new DomainEntry(domainList[i], 0, now);
                if(domains.contains(domain)) {
                    DomainMain.getInstance()
                            .log("DomainManager.searchDeletedOnhold [" + file
                                    + "] already contains " + domain.getDomain());
                } else {
                    domains.add(domain);
                }
            }
        } else {
            totalDomains = results.length;
            for(int i = 0; results != null && i < results.length
                    && (!breakMaxResults || i < config.getMaxResults()); i++) {
                if(!filterDomainName(results[i])) {
                    continue;
                }
                DomainEntry entry = results[i];
                if(domains.contains(entry)) {
                    DomainMain.getInstance()
                            .log("DomainManager.searchDeletedOnhold [" + file
                                    + "] already contains " + entry.getDomain());
                } else {
                    domains.add(entry);
                }
            }
        }
        firePropertyChange("domain", null, null);
        if(updater != null) {
            updater.updateProgress("Search completed.", 100);
        }
        return totalDomains;
    }

    /**
     * Sends the expression and the raw tld setting to DomainHelper.searchAvailableDomains and adds
     * the names that pass the filter as status-2 entries. Skip and maximum-result settings are not
     * passed to the helper; only the local loop bound applies.
     */
    public synchronized int searchAvailable(TaskAborter aborter,
                                            ProgressUpdater updater)
        throws IOException {
        int totalDomains = 0;
        String expression = config.getExpression();
        if(expression == null || expression.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        if(updater != null) {
            updater.updateProgress("Searching...", 10);
        }
        String[] results = DomainHelper.searchAvailableDomains(expression,
                                                                   config.getTld(),
                                                                   aborter);
        if(results != null) {
            config.setFound(results.length);
        }
        if(aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for available-domains aborted");
        }
        if(results != null) {
            totalDomains = results.length;
        }

        long now = System.currentTimeMillis();
        for(int i = 0; results != null && i < results.length
                && (!breakMaxResults || i < config.getMaxResults()); i++) {
            // Each name is wrapped on its own, so a name that makes filterDomainName or the
            // constructor throw IllegalArgumentException is skipped without ending the loop.
            try {
                if(!filterDomainName(results[i])) {
                    continue;
                }
                DomainEntry entry = new DomainEntry(results[i], 2, now);
                if(domains.contains(entry)) {
                    DomainMain.getInstance()
                            .log("DomainManager.searchAvailable [" + file
                                    + "] already contains " + entry.getDomain());
                } else {
                    domains.add(entry);
                }
            } catch(IllegalArgumentException ex) {
                // ignore
            }
        }
        firePropertyChange("domain", null, null);
        if(updater != null) {
            updater.updateProgress("Search completed.", 100);
        }
        return totalDomains;
    }

    /**
     * Passes the expression, skip and maximum to DomainHelper.searchRegisteredDomains and adds the
     * names that pass the filter as status-3 entries. The tld flags and time window read above are
     * not passed to this helper.
     */
    public synchronized int searchRegistered(TaskAborter aborter,
                                             ProgressUpdater updater)
        throws IOException {
        int totalDomains = 0;
        String expression = config.getExpression();
        if(expression == null || expression.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        boolean includeDotCom = config.isTldCom();
        boolean includeDotNet = config.isTldNet();
        boolean includeDotOrg = config.isTldOrg();
        int timeWindow = config.getExpire();
        if(updater != null) {
            updater.updateProgress("Searching...", 10);
        }
        String[] results = DomainHelper.searchRegisteredDomains(expression,
                                                                     config
                                                                           .getSkip(),
                                                                     config
                                                                           .getMaxResults(),
                                                                     aborter);
        if(results != null) {
            config.setFound(results.length);
        }
        if(aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for registered-domains aborted");
        }
        if(results != null) {
            totalDomains = results.length;
        }
        long now = System.currentTimeMillis();
        for(int i = 0; results != null && i < results.length
                && (!breakMaxResults || i < config.getMaxResults()); i++) {
            try {
                if(!filterDomainName(results[i])) {
                    continue;
                }
                // Status 3 is also what availablePowerSearch and monitor assign when whois reports
                // a domain as taken.
                DomainEntry entry = new DomainEntry(results[i],
                                                    3,
                                                    now);
                if(domains.contains(entry)) {
                    DomainMain.getInstance()
                            .log("DomainManager.searchRegistered [" + file
                                    + "] already contains " + entry.getDomain());
                } else {
                    domains.add(entry);
                }
            } catch(IllegalArgumentException ex) {
                // ignore
            }
        }

        firePropertyChange("domain", null, null);
        if(updater != null) {
            updater.updateProgress("Search completed.", 100);
        }
        return totalDomains;
    }

    /**
     * Goes straight to DomainHelper.etDeletedDomains with flags false, false, true, falls back to
     * domainpod on an empty result or when isDeletedDP() is set, and adds names that pass the
     * filter as status-4 entries.
     */
    public synchronized int searchExpiring(TaskAborter aborter,
                                           ProgressUpdater updater)
        throws IOException {
        int totalDomains = 0;
        String expression = config.getExpression();
        if(expression == null || expression.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        boolean includeDotCom = config.isTldCom();
        boolean includeDotNet = config.isTldNet();
        boolean includeDotOrg = config.isTldOrg();
        int timeWindow = config.getExpire();
        if(updater != null) {
            updater.updateProgress("Searching...", 10);
        }
        String[] domainList = DomainHelper.etDeletedDomains(expression,
                                                                     includeDotCom,
                                                                     includeDotNet,
                                                                     includeDotOrg,
                                                                     false,
                                                                     false,
                                                                     true,
                                                                     timeWindow,
                                                                     config
                                                                           .isExcludeNumbers(),
                                                                     config
                                                                           .isExcludeHyphens(),
                                                                     config
                                                                           .getLength(),
                                                                     aborter);
        if(domainList == null || domainList.length == 0
               || ConfigManager.getInstance().isDeletedDP()) {
            DomainMain.getInstance().debug("DomainManager.searchExpiring["
                                                   + file
                                                   + "] did not found any"
                                                   + " domains via "
                                                   + "DomainHelper."
                                                   + "etDeletedDomains, "
                                                   + "now searching "
                                                   + "DomainHelper."
                                                   + "domainpodDeletedDomains");
            domainList = DomainHelper.domainpodDeletedDomains(expression,
                                                                       0,
                                                                       includeDotCom,
                                                                       includeDotNet,
                                                                       includeDotOrg,
                                                                       false,
                                                                       false,
                                                                       true,
                                                                       timeWindow,
                                                                       config
                                                                             .isExcludeNumbers(),
                                                                       config
                                                                             .isExcludeHyphens(),
                                                                       config
                                                                             .getLength(),
                                                                       aborter);
        }
        // Found is set from the final list before the abort check, so an aborted run still updates
        // it.
        if(domainList != null) {
            config.setFound(domainList.length);
        }
        if(aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for soon-to-expire domains"
                                             + " aborted");
        }
        if(domainList != null) {
            totalDomains = domainList.length;
        }
        long now = System.currentTimeMillis();
        for(int i = 0; domainList != null && i < domainList.length
                && (!breakMaxResults || i < config.getMaxResults()); i++) {
            try {
                if(!filterDomainName(domainList[i])) {
                    continue;
                }
                DomainEntry entry = new DomainEntry(domainList[i], 4, now);
                if(domains.contains(entry)) {
                    DomainMain.getInstance().log("DomainManager"
                                                     + ".searchExpiring ["
                                                     + file
                                                     + "] already contains "
                                                     + entry.getDomain());
                } else {
                    domains.add(entry);
                }
            } catch(IllegalArgumentException ex) {
                // ignore
            }
        }
        firePropertyChange("domain", null, null);
        if(updater != null) {
            updater.updateProgress("Search completed.", 100);
        }
        return totalDomains;
    }

    /**
     * Crawls a page of one or both link directories, depending on the flags, and adds links that
     * pass filterDomainName as status-0 entries, recording the directory category on newly added
     * ones. It then advances the skip offset so the next crawl continues after this page. Returns
     * the number of links that passed the filter.
     */
    public synchronized int crawlDir(TaskAborter aborter,
                                     ProgressUpdater updater)
        throws IOException {
        long ts = System.currentTimeMillis();
        int totalDomains = 0;
        // Each source is enabled by either of its two flags; with none set the method throws
        // before reporting progress or crawling.
        boolean doYahoo = config.isYahoo() || config.isYahooDir();
        boolean doDmoz = config.isDmoz() || config.isDmozDir();
        if(!doYahoo && !doDmoz) {
            throw new IllegalArgumentException("Yahoo or DMOZ not specified");
        }
        if(updater != null) {
            updater.updateProgress("Crawling...", 10);
        }
        DomainHelper.CrawlEntry[] entries = null;
        if(doYahoo) {
            entries = DomainHelper.crawlYahooDir(config.getSkip(),
                                                      config.getMaxResults(),
                                                      aborter);
        }
        // Abort is checked after each crawl, so an abort during the first crawl stops the method
        // before the second begins.
        if(aborter != null && aborter.isAbort()) {
            throw new AbortException("crawl-directory aborted");
        }
        int totalLinks = 0;
        if(entries != null) {
            for(int i = 0; i < entries.length; i++) {
                Iterator linkIter = entries[i].links.iterator();
                while(linkIter.hasNext()) {
                    String link = (String) linkIter.next();
                    totalLinks++;
                    try {
                        if(!filterDomainName(link)) {
                            continue;
                        }
                        DomainEntry domain = new DomainEntry(link, 0, ts);
                        // Counted before the duplicate check, so links already present still add
                        // to the returned total.
                        totalDomains++;
                        if(domains.contains(domain)) {
                            DomainMain.getInstance().log("DomainManager"
                                                             + ".crawlDir ["
                                                             + file
                                                             + "] already "
                                                             + "contains "
                                                             + domain
                                                               .getDomain());
                        } else {
                            // The category is set only on entries that are newly added; an
                            // existing entry with the same name keeps its category.
                            domain.setYahooCategory(entries[i].category);
                            domains.add(domain);
                        }
                    } catch(IllegalArgumentException ex) {
                        // ignore
                    }
                }
            }
        }

        // Reset so that, when only the second source is enabled, the loop below does not walk the
        // first source's results again.
        entries = null;
        if(doDmoz) {
            entries = DomainHelper.crawlDmozDir(config.getSkip(),
                                                     config.getMaxResults(),
                                                     aborter);
        }
        if(aborter != null && aborter.isAbort()) {
            throw new AbortException("crawl-directory aborted");
        }
        if(entries != null) {
            for(int i = 0; i < entries.length; i++) {
                Iterator linkIter = entries[i].links.iterator();
                while(linkIter.hasNext()) {
                    String link = (String) linkIter.next();
                    totalLinks++;
                    try {
                        if(!filterDomainName(link)) {
                            continue;
                        }
                        DomainEntry domain = new DomainEntry(link, 0, ts);
                        totalDomains++;
                        if(domains.contains(domain)) {
                            DomainMain.getInstance().log("DomainManager"
                                                             + ".crawlDir ["
                                                             + file
                                                             + "] already "
                                                             + "contains "
                                                             + domain
                                                               .getDomain());
                        } else {
                            domain.setDmozCategory(entries[i].category);
                            domains.add(domain);
                        }
                    } catch(IllegalArgumentException ex) {
                        // ignore
                    }
                }
            }
        }

        // Found counts every link from both crawls, including ones that were filtered out.
        config.setFound(totalLinks);
        // Pages through the directories across calls. For example, with skip 0 and a maximum of
        // 50, the next crawl starts at 50 and the one after that at 100.
        config.setSkip(config.getSkip() + config.getMaxResults());
        firePropertyChange("domain", null, null);
        if(updater != null) {
            updater.updateProgress("Crawling completed.", 100);
        }
        return totalDomains;
    }

    public synchronized int dnsSearch(TaskAborter aborter,
                                      ProgressUpdater updater)
        throws IOException {
        // Runs on a snapshot of the set; the static overload does the work.
        return dnsSearch(aborter, updater, new ArrayList(domains));
    }

    /**
     * Fetches the SOA record for each entry in list that has neither DNS servers nor an earlier
     * DNS attempt, and stores admin and host as that entry's DNS pair. Like the other pooled
     * searches it waits under a time budget, saves whois for every entry in list, and throws
     * SearchFailedException when anything failed. Returns the number of finished tasks.
     */
    public static int dnsSearch(final TaskAborter aborter,
                                final ProgressUpdater updater,
                                final ArrayList list)
        throws IOException {
        final ArrayList exceptions = new ArrayList();
        final ArrayList validSearches = new ArrayList();
        final ArrayList invalidSearches = new ArrayList();
        final ArrayList done = new ArrayList();
        final ArrayList todo = new ArrayList();
        final long ts = System.currentTimeMillis();
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            final DomainEntry domain = (DomainEntry) iter.next();
            // An entry qualifies when it has no whois data, or when its whois has no DNS servers
            // and a DNS timestamp of 0.
            if(domain.getWhoisInfo() == null 
                    || !(domain.getWhoisInfo().hasDns() 
                            || domain.getWhoisInfo().getDnsTS() != 0)) {
                todo.add(Boolean.TRUE);
                tpool.allocateThread(new Runnable() {
                    public void run() {
                        try {
                            if(updater != null) {
                                updater.updateProgress("Processing "
                                                           + domain.getDomain()
                                                           + " ["
                                                           + done.size()
                                                           + "/" + todo.size()
                                                           + "]", done.size(),
                                                       todo.size(), 5);
                            }
                            WhoisInfo whois = domain.getWhoisInfo();
                            if(whois == null) {
                                whois = new WhoisInfo();
                            }
                            whois.setDomain(domain.getDomain());
                            // The timestamp is stored before the lookup. A lookup that fails or
                            // returns no SOA still marks the entry as attempted, so later calls
                            // skip it.
                            whois.setDnsTS(System.currentTimeMillis());
                            domain.setWhoisInfo(whois);

                            // NetFacade.getDomain(...) reduces the name before the SOA query, and
                            // that result is what gets queried.
                            DnsUtil.SOA soa = NetFacade.getSoa(NetFacade.getDomain(domain.getDomain()));
                            if(soa != null && soa.admin != null
                                    && soa.admin.length() > 0) {
                                // The DNS pair is stored in the order admin, host. An SOA with an
                                // empty admin field counts neither as a success nor as a failure,
                                // so the entry lands in neither list.
                                String[] dns = new String[2];
                                dns[0] = soa.admin;
                                dns[1] = soa.host;
                                whois.setDns(dns);
                                domain.setLastChecked(System.currentTimeMillis());
                                synchronized(done) {
                                    validSearches.add(domain.getDomain());
                                }
                            }
                        } catch(Exception ex) {
                            DomainMain.getInstance().debug("Whois failed to get"
                                                               + " dns for "
                                                               + domain
                                                               .getDomain(), ex);
                            synchronized(done) {
                                exceptions.add(ex);
                                invalidSearches.add(domain.getDomain());
                            }
                        } finally {
                            synchronized(done) {
                                done.add(Boolean.TRUE);
                            }
                            if(updater != null) {
                                updater.updateProgress("Processed "
                                                           + domain.getDomain()
                                                           + " ["
                                                           + done.size()
                                                           + "/" + todo.size()
                                                           + "]", done.size(),
                                                       todo.size(), 5);
                            }
                        }
                    }
                });
            }
        }
        boolean abortedRequest = false;
        // The budget is one per-request timeout for each task, the same formula
        // availablePowerSearch uses.
        long maxTime = (long) ConfigManager.getInstance().getMaxNetRequestTimeout()
                              * todo.size();
        int count = 0;
        while(sizeOf(done) != todo.size()) {
            try {
                Thread.currentThread();
                Thread.sleep(1000L);
            } catch(InterruptedException ex) {
                // keep polling
            }
            long delta = System.currentTimeMillis() - ts;
            if(delta > maxTime) {
                aborter.setAbort(true);
                DomainMain.getInstance().log("Dns aborted timed out ["
                                                     + delta + "]");
                synchronized(done) {
                    exceptions.add(new IOException("Domain search-request timed"
                                                           + " out [" + delta
                                                           + "]"));
                }
                abortedRequest = true;
                break;
            }
            count++;
        }
        long delta = System.currentTimeMillis() - ts;
        if(ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug("DomainManager.searchDns"
                                               + " initialized "
                                               + done.size()
                                               + "/" + todo.size()
                                               + " domains in "
                                               + delta);
        }
        // Every entry in list is saved, including ones that needed no lookup; each failure is
        // logged without stopping the loop.
        iter = list.iterator();
        while(iter.hasNext()) {
            DomainEntry domain = (DomainEntry) iter.next();
            try {
                domain.saveWhoisInfo();
            } catch(Exception ex1) {
                DomainMain.getInstance().log("DomainManager failed to save"
                                                     + " whois "
                                                     + "info information "
                                                     + "for domain "
                                                     + domain.getDomain(), ex1);
            }
        }
        if(exceptions.size() > 0) {
            if(validSearches.size() > 0) {
                if(abortedRequest && exceptions.size() == 1) {
                    throw new SearchFailedException("Timed out while "
                                                            + "searching ["
                                                            + invalidSearches
                                                              + "] failed,"
                                                            + " but "
                                                            + "searches at"
                                                            + " ["
                                                            + validSearches
                                                              + "] succeeded", exceptions, validSearches, invalidSearches);
                } else {
                    throw new SearchFailedException("Partial partial "
                                + "failure searching at [" + invalidSearches
                                                          + "] failed, but "
                                                          + "searches at"
                                                          + " ["
                                                          + validSearches
                                                            + "] succeeded", exceptions, validSearches, invalidSearches);
                }
            } else {
                throw new SearchFailedException("Failed to searches"
                                                        + " whois at "
                                                        + invalidSearches
                                                          , exceptions, validSearches, invalidSearches);
            }
        }
        return done.size();
    }

    public synchronized ArrayList monitor(TaskAborter aborter,
                                          ProgressUpdater updater)
        throws IOException {
        // The set is copied first, so entries changed by the tasks remain in the set itself.
        return monitor(aborter, updater, new ArrayList(domains));
    }

    /**
     * Checks whois for watched entries that are not yet known to be available, at most once a day
     * each, and returns the entries that have now become available. Those entries are switched
     * from monitoring to available and given status 2.
     */
    public static ArrayList monitor(final TaskAborter aborter,
                                    final ProgressUpdater updater,
                                    final ArrayList list)
        throws IOException {
        final ArrayList exceptions = new ArrayList();
        final ArrayList monitored = new ArrayList();
        final ArrayList invalidSearches = new ArrayList();
        final ArrayList done = new ArrayList();
        final ArrayList todo = new ArrayList();
        final ArrayList availableList = new ArrayList();
        final long ts = System.currentTimeMillis();
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            final DomainEntry domain = (DomainEntry) iter.next();
            // Qualifies when monitoring is on, availability is not yet recorded, and either there
            // is no whois data or more than 86,400,000 ms (24 × 3600 × 1000) have passed since the
            // last monitor date. For example, an entry last checked 23 hours ago is skipped.
            long delta = ts - domain.getMonitorDate();
            // recheck at most once a day
            if(domain.isMonitor() && !domain.isMonitorAvailable() 
                    && (domain.getWhoisInfo() == null || delta > 24 * 3600 * 1000)) {
                todo.add(Boolean.TRUE);
                tpool.allocateThread(new Runnable() {
                    public void run() {
                        try {
                            if(updater != null) {
                                updater.updateProgress("Processing "
                                                           + domain.getDomain()
                                                           + " ["
                                                           + done.size()
                                                           + "/" + todo.size()
                                                           + "]", done.size(),
                                                       todo.size(), 5);
                            }
                            // The monitor date is set before the lookup, so a failed lookup still
                            // pushes the next attempt out by a day.
                            domain.setMonitorDate(ts);
                            String[] dns = domain.getWhoisInfo() != null
                                                   ? domain.getWhoisInfo()
                                                         .getDns()
                                                   : null;
                            WhoisInfo whois = WhoisHelper.getWhoisInfo(
                                                                              domain.getDomain(),
                                                                              null,
                                                                              ConfigManager.getInstance()
                                                                                    .isQuickWhois());
                            if(!whois.hasDns() && dns != null) {
                                whois.setDns(dns);
                            }
                            if(whois.getDomain() == null) {
                                whois.setDomain(domain.getDomain());
                            }
                            domain.setWhoisInfo(whois);
                            if(whois != null) {
                                Boolean available = whois.isAvailable();
                                if(available != null) {
                                    // Once available, the entry stops being monitored and is
                                    // marked available, so the selection test above excludes it
                                    // from later runs.
                                    if(available.booleanValue()) {
                                        domain.setStatus(2);
                                        domain.setMonitor(false);
                                        domain.setMonitorAvailable(true);
                                        synchronized(done) {
                                            availableList.add(domain);
                                        }
                                    } else {
                                        domain.setStatus(3);
                                    }
                                }
                                // Unlike availablePowerSearch, this leaves the date unchanged when
                                // whois gives no positive creation date.
                                long created = whois.getCreated();
                                if(created > 0) {
                                    domain.setDate(created);
                                }
                            }
                            domain.setLastChecked(System.currentTimeMillis());
                        } catch(Exception ex) {
                            DomainMain.getInstance().debug("Whois failed to get"
                                                               + " monitor for "
                                                               + domain
                                                               .getDomain(), ex);
                            synchronized(done) {
                                exceptions.add(ex);
                                invalidSearches.add(domain.getDomain());
                            }
                        } finally {
                            synchronized(done) {
                                done.add(Boolean.TRUE);
                            }
                            if(updater != null) {
                                updater.updateProgress("Processed "
                                                           + domain.getDomain()
                                                           + " ["
                                                           + done.size()
                                                           + "/" + todo.size()
                                                           + "]", done.size(),
                                                       todo.size(), 5);
                            }
                        }
                    }
                });
            }
        }
        boolean abortedRequest = false;
        long maxTime = (long) ConfigManager.getInstance().getMaxNetRequestTimeout()
                              * todo.size();
        int count = 0;
        while(sizeOf(done) != todo.size()) {
            try {
                Thread.currentThread();
                Thread.sleep(1000L);
            } catch(InterruptedException ex) {
                // keep polling
            }
            long delta = System.currentTimeMillis() - ts;
            if(delta > maxTime) {
                aborter.setAbort(true);
                DomainMain.getInstance().log("Monitor aborted timed out ["
                                                     + delta + "]");
                synchronized(done) {
                    exceptions.add(new IOException("Domain search-request timed"
                                                           + " out [" + delta
                                                           + "]"));
                }
                abortedRequest = true;
                break;
            }
            count++;
        }
        long delta = System.currentTimeMillis() - ts;
        if(ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug("DomainManager.monitor"
                                               + " initialized "
                                               + done.size()
                                               + "/" + todo.size()
                                               + " domains in "
                                               + delta);
        }
        // Every entry in list is saved, including ones that were not due for a check.
        iter = list.iterator();
        while(iter.hasNext()) {
            DomainEntry domain = (DomainEntry) iter.next();
            try {
                domain.saveWhoisInfo();
            } catch(Exception ex1) {
                DomainMain.getInstance().log("DomainManager failed to"
                                                     + " monitor for domain "
                                                     + domain.getDomain(), ex1);
            }
        }
        if(exceptions.size() > 0) {
            // Which message is thrown depends on the monitored list together with whether the only
            // recorded exception is the timeout.
            if(monitored.size() > 0) {
                if(abortedRequest && exceptions.size() == 1) {
                    throw new SearchFailedException("Timed out while "
                                                            + "monitoring ["
                                                            + invalidSearches
                                                              + "] failed,"
                                                            + " but "
                                                            + "monitoring"
                                                            + " ["
                                                            + monitored
                                                              + "] succeeded", exceptions, monitored, invalidSearches);
                } else {
                    throw new SearchFailedException("Partial partial "
                                + "failure monitoring [" + invalidSearches
                                                          + "] failed, but "
                                                          + "monitoring"
                                                          + " ["
                                                          + monitored
                                                            + "] succeeded", exceptions, monitored, invalidSearches);
                }
            } else {
                throw new SearchFailedException("Failed to monitor "
                                                        + invalidSearches
                                                              , exceptions, monitored, invalidSearches);
            }
        }
        // Contains only entries that whois newly reported as available during this call.
        return availableList;
    }

    // ========================================================================
    // SYSTEM INTERFACE
    // ========================================================================
    public synchronized void rename(final File newFile)
        throws Exception {
        // Unregisters the manager under its old absolute path, switches to the new file, and
        // registers again. The order matters because the factory lookup is keyed by path, so
        // registering before the switch would reuse the old key.
        DomainManagerFactory.removeDomainManager(file
                                                              .getAbsolutePath(),
                                                 this);
        file = newFile;
        if (LicenseManager.isJnlpEnabled()) {
            // The new XmlMetaData gets a null reader, so nothing is read from the new file. The
            // entries and config in memory are what the next save writes there.
            xmldata = new XmlMetaData(file.getName(), null, DomainMain.getInstance());
        } else {
            xmldata = new XmlMetaData(file.getAbsolutePath(), null, null);
        }
        DomainManagerFactory.addDomainManager(this);
        firePropertyChange("domain", null, null);
    }

    public File getFile() {
        return file;
    }

    protected void setBatchJob(BatchJob batchJob) {
        this.batchJob = batchJob;
    }

    /**
     * On first use, looks up batch jobs matching the file name and takes the first; with no match
     * it creates one named after the file and registers it. Later calls return the cached job,
     * refreshed with the current config, a one-element list holding this file's absolute path, and
     * this manager.
     */
    public synchronized BatchJob getBatchJob()
        throws Exception {
        if(batchJob == null) {
            BatchJob[] jobs = DomainMain
                                      .getInstance()
                                      .getBatchManager()
                                      .matches(file.getName());
            if(jobs != null && jobs.length > 0) {
                batchJob = jobs[0];
            } else {
                batchJob = new BatchJob();
                batchJob.setJobName(file.getName());
                DomainMain.getInstance()
                    .getBatchManager()
                    .add(batchJob);
            }
        }
        batchJob.setConfig(config);
        ArrayList a = new ArrayList();
        a.add(file.getAbsolutePath());
        batchJob.setDomainFileNames(a);
        batchJob.setDomainManager(this);

        // Accepts the same domain types, -1 through 8, that search() dispatches on. Any other
        // value throws after the job has already been created, cached and updated.
        switch(config.getDomainType()) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                break;
            default:
                throw new IllegalArgumentException("Illegal domain-type "
                                                       + config.getDomainType());
        }
        return batchJob;
    }

    // ========================================================================
    // I/O INTERFACE
    // ========================================================================
    public synchronized void forceSave()
        throws Exception {
        // Setting the flag first makes save() write even when nothing has changed since the last
        // save.
        dirty = true;
        save();
    }

    /**
     * Reads one entry per line with DomainEntry.importString and adds each one without saving. A
     * bad line or a duplicate is logged and skipped, and the manager is not marked dirty here.
     */
    public synchronized void importDomains(File f)
        throws IOException {
        BufferedReader r = new BufferedReader(new FileReader(f));
        String line;
        while((line = r.readLine()) != null) {
            try {
                DomainEntry domain = DomainEntry.importString(line);
                add(domain, false);
            } catch(Exception ex) {
                DomainMain.getInstance().log("Failed to import " + line, ex);
            }
        }
        r.close();
    }

    public synchronized void exportDomains(File f)
        throws IOException {
        // Writes a heading line from the config, then one line per entry in NAME_CMP order, both
        // formatted by DomainEntry for the current config.
        PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(f)));
        w.println(DomainEntry.exportHeading(config));
        Iterator iter = domains.iterator();
        while(iter.hasNext()) {
            DomainEntry domain = (DomainEntry) iter.next();
            w.println(domain.exportString(config));
        }
        w.close();
    }

    /**
     * Does nothing while the dirty flag is clear. Otherwise it removes every DomainEntry and
     * DomainConfig attribute from the document, adds one attribute per entry followed by the
     * config, writes the document, and notifies ConfigManager by file name. Removing first keeps
     * deleted entries from surviving on disk and stops repeated saves from adding copies.
     */
    public synchronized void save()
        throws Exception {
        if(dirty == false) {
            return;
        }
        XmlMetaData.Attribute root = xmldata.getRoot();
        XmlMetaData.Attribute[] a = root.getAttributes("DomainEntry");
        for(int i = 0; i < a.length; i++) {
            // A failed removal is only printed; the save continues, so the old attribute may
            // remain alongside the new one.
            if(xmldata.removeAttribute(a[i]) == false) {
                System.out.println("#### DomainManager.save unable to remote"
                                           + " attr " + a[i]);
            }
        }
        a = root.getAttributes("DomainConfig");
        for(int i = 0; i < a.length; i++) {
            xmldata.removeAttribute(a[i]);
        }
        int count = 0;
        Iterator iter = domains.iterator();
        while(iter.hasNext()) {
            DomainEntry domain = (DomainEntry) iter.next();
            count++;
            // Entries are written in NAME_CMP order, so the file order follows the comparator
            // rather than the order entries were added.
            xmldata.addAttribute(domain.toXml());
        }
        if(config != null) {
            xmldata.addAttribute(config.toXml());
        }
        xmldata.save();
        ConfigManager.getInstance().markDirty(file.getName());
        // Both flags are cleared only after the write succeeds; an exception from xmldata.save()
        // leaves them set, so a later save tries again.
        dirty = false;
        config.setDirty(false);
    }

    // ========================================================================
    // UTILITY INTERFACE
    // ========================================================================
    public int hashCode() {
        // Derived from the file alone, so managers for the same file hash alike, matching how
        // equals compares them.
        return file.hashCode();
    }

    public boolean equals(Object obj) {
        DomainManager other = (DomainManager) obj;
        return file.hashCode() == other.file.hashCode();
    }

    public String toString() {
        return "DomainManager@" + file;
    }

    /**
     * Takes the same lock the pool tasks hold while adding to done, so each poll reads a count
     * that reflects completed adds.
     */
    private static int sizeOf(final ArrayList list) {
        synchronized(list) {
            return list.size();
        }
    }

    public static void main(final String[] args)
        throws Exception {
        // Loads the file named by the first argument through the normal constructor and prints
        // each entry in NAME_CMP order.
        DomainManager mgr = new DomainManager(args[0]);
        DomainEntry[] entries = mgr.getAll();
        for(int i = 0; i < entries.length; i++) {
            System.out.println(entries[i]);
        }
    }

    /**
     * Read once when the class loads; the default is true, so every search loop that checks it
     * stops after getMaxResults indexes unless the property turns it off.
     */
    private static boolean breakMaxResults = ConfigManager.getInstance()
        .getBooleanProperty("plexdomain.break.max.results", "true");
    private static ThreadPool tpool;
    static {
        // One pool shared by every manager and every static search method, sized once from
        // ConfigManager when the class loads, with at most five idle threads kept.
        tpool = new ThreadPool(new ThreadGroup("DomainEntries"),
                               ConfigManager.getInstance().getDomainThreads());
        tpool.setMaxIdleThreads(5);
    }

}
