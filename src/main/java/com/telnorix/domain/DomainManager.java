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
import com.telnorix.util.IOHelper;
import com.telnorix.util.StringHelper;
import com.telnorix.util.holder.IntegerHolder;
import com.telnorix.xml.XmlMetaData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

/**
 * Holds the domain entries of one file in a sorted set, loads and saves them as XML metadata, runs
 * searches and filters on them, and notifies listeners after each change. The sort order comes
 * from the comparator given at construction.
 */
public class DomainManager extends AbstractManager implements OperatorDefs {
    public static int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL;

    /**
     * Convenience form that wraps the path in a File. The rules of the File constructor apply.
     */
    DomainManager(final String filename, final Comparator cmp) throws Exception {
        this(new File(filename), cmp);
    }

    /**
     * Loads entries from the file. If the XML cannot be parsed, the file is overwritten with an
     * empty metadata document. A file whose name does not end in ".xml" is then imported as plain
     * text lines.
     */
    DomainManager(final File file, Comparator cmp) throws Exception {
        if (file == null) {
            throw new IllegalArgumentException("No filename specified");
        }
        if (file.isDirectory()) {
            throw new IllegalArgumentException("Illegal filename [directory] "
                    + file.getAbsolutePath());
        }

        this.file = file;

        Reader rd = null;
        try {
            // A name starting with "temp" gets no reader, so its XmlMetaData is built from a null
            // reader.
            if (!file.getName().startsWith("temp")) {
                if (LicenseManager.isJnlpEnabled()) {
                    rd = DomainMain.getInstance().getReader(file.getName());
                } else {
                    rd = new BufferedReader(new FileReader(file));
                }
            }
        } catch (FileNotFoundException ignored) {

        }

        // NAME_CMP is the default, so the set orders and deduplicates entries by that comparator's
        // notion of equality.
        if (cmp == null) {
            cmp = DomainEntry.NAME_CMP;
        }
        this.cache = new HashMap();
        this.domains = new TreeSet(cmp);
        boolean imported = false;
        try {
            if (LicenseManager.isJnlpEnabled()) {
                this.xmldata = new XmlMetaData(file.getName(), rd, DomainMain
                        .getInstance());
            } else {
                this.xmldata = new XmlMetaData(file.getAbsolutePath(), rd, null);
            }
        } catch (SAXException e) {
            e.printStackTrace();
            // loadString is called only for its side effect of failing on an unreadable file. Any
            // failure here, including a failed import, is printed and skipped.
            try {
                IOHelper.loadString(file);
                // The file could not be parsed as XML, so a non-".xml" name is treated as a
                // line-based export and imported into the set. The import runs before the
                // DomainEntry loop below, which then finds no XML entries to add.
                if (!file.getName().toLowerCase().endsWith(".xml")) {
                    importDomains(null, null, file);
                    imported = true;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            // The empty document must be written before XmlMetaData is rebuilt, because the
            // rebuild reads from the same location.
            if (LicenseManager.isJnlpEnabled()) {
                final Writer wr = DomainMain.getInstance().getWriter(
                        file.getName());
                wr.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<metadata>\n" + "</metadata>\n").toCharArray());
                wr.close();
            } else {
                final Writer wr = new FileWriter(file.getAbsolutePath());
                wr.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<metadata>\n" + "</metadata>\n").toCharArray());
                wr.close();
            }

            if (LicenseManager.isJnlpEnabled()) {
                this.xmldata = new XmlMetaData(file.getName(), null, DomainMain
                        .getInstance());
            } else {
                this.xmldata = new XmlMetaData(file.getAbsolutePath(), null,
                        null);
            }
        }

        final XmlMetaData.Attribute root = xmldata.getRoot();
        boolean configLoaded = false;
        // A missing or broken DomainConfig element falls back to defaults, so config is never null
        // after this block.
        try {
            final XmlMetaData.Attribute domainConfig = root
                    .getAttribute("DomainConfig");
            if (domainConfig != null) {
                this.config = DomainConfig.newDomainConfig(domainConfig);
                configLoaded = true;
            } else {
                setConfig(new DomainConfig());
            }
        } catch (Exception e) {
            setConfig(new DomainConfig());
            DomainMain.getInstance().log(
                    "DomainManager unable to load domain-config", e);
        }

        final XmlMetaData.Attribute[] attrs = root.getAttributes("DomainEntry");
        for (int i = 0; i < attrs.length; i++) {
            try {
                final DomainEntry de = DomainEntry.newDomainEntry(attrs[i]);
                if (de == null) {
                    DomainMain.getInstance().log(
                            "DomainManager.init found null domain for "
                                    + attrs[i]);
                } else {
                    // The comparator decides what counts as a duplicate. A rejected entry is
                    // logged and dropped, and loading continues.
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.init [" + file
                                        + "] already contains " + de.getDomain());
                    }
                }
            } catch (Exception e) {
                DomainMain.getInstance()
                        .log(
                                "DomainManager unable to load domain #"
                                        + i + ": " + attrs[i], e);
            }
        }
        // load few WHOIS information for display so that we don't
        // need
        // to read all WHOIS information for every record.
        if (this.domains.size() <= 200 || config.getDomainType() == -1) {
            final Iterator iter = domains.iterator();
            while (iter.hasNext()) {
                final DomainEntry de = (DomainEntry) iter.next();
                try {
                    de.loadWhoisInfo();
                } catch (Exception ignore) {

                }
            }
        }
        // The stored "found" count is clamped down to what was actually loaded. For example,
        // found=120 with 80 loaded entries becomes found=80.
        if (domains.size() < config.getFound()) {
            config.setFound(domains.size());
        }
        // Loading only set up the initial state, so a save() right after construction writes
        // nothing; names imported from a text file are not saved yet, so that list is dirty.
        this.dirty = imported;
    }

    /**
     * This method clears all domains
     */
    public synchronized void clear() {
        domains.clear();
    }

    /**
     * This method returns number of domains
     */
    public synchronized int size() {
        return domains.size();
    }

    /**
     * This method determines if domain manager has associated config
     */
    public boolean hasConfig() {
        return config != null;
    }

    /**
     * This method returns domain-config used for searching and display
     */
    public DomainConfig getConfig() {
        return config;
    }

    /**
     * This method sets domain-config used for searching and display
     */
    public void setConfig(DomainConfig config) {
        this.config = config;
    }

    /**
     * This method returns domains for all keywords a list
     */
    public ArrayList getAllAsArrayList() {
        // Locks on this manager, the same monitor the synchronized mutators hold.
        synchronized (this) {
            return new ArrayList(domains);
        }
    }

    /**
     * Locks the same monitor as getAllAsSortedList, which also reads and writes the cache.
     */
    public void clearCache() {
        synchronized (domains) {
            cache.clear();
        }
    }

    /**
     * This method returns domains for a keyword, pre-sorted as a list
     */
    public ArrayList getAllAsSortedList(Comparator cmp) {
        synchronized (domains) {
            if (cmp == null) {
                cmp = DomainEntry.NAME_CMP;
            }

            ArrayList list = (ArrayList) cache.get(cmp);
            // The size check is only a heuristic. A replace that keeps the size the same (update)
            // would leave a stale list. Every firePropertyChange clears the cache, which covers
            // the mutators that fire.
            if (list == null || list.size() == 0 || list.size() != domains.size()) {
                list = new ArrayList(domains);
                Collections.sort(list, cmp);
                cache.put(cmp, list);
            }
            return list;
        }
    }

    /**
     * This method returns domains for a given keyword
     */
    public DomainEntry[] getAll() {
        // Returns a new array in the set's own comparator order. An empty set gives an empty
        // array.
        synchronized (domains) {
            DomainEntry[] entries = new DomainEntry[domains.size()];
            int i = 0;
            for (Iterator iter = domains.iterator(); iter.hasNext(); i++) {
                entries[i] = (DomainEntry) iter.next();
            }
            return entries;
        }
    }

    /**
     * This method removes all domain that are registered
     */
    public synchronized ArrayList purgeRegistered() {
        Iterator iter = domains.iterator();
        final ArrayList deletedDomains = new ArrayList();
        while (iter.hasNext()) {
            final DomainEntry de = (DomainEntry) iter.next();
            final WhoisInfo whoisInfo = de.getWhoisInfo();
            if (whoisInfo != null && whoisInfo.isInitialized()) {
                DomainMain.getInstance().debug(
                        "DomainManager.purgeRegistered() deleting "
                                + de.getDomain());
                deletedDomains.add(de);
                iter.remove();
            }
        }
        // Listeners are notified only if something was actually removed.
        if (deletedDomains.size() > 0) {
            firePropertyChange("domain", null, null);
        }
        return deletedDomains;
    }

    /**
     * This method removes all domains that have zero popularity
     */
    public synchronized ArrayList purgeZeroPopularity(boolean popularity) {
        Iterator iter = domains.iterator();
        final ArrayList deletedDomains = new ArrayList();
        while (iter.hasNext()) {
            final DomainEntry de = (DomainEntry) iter.next();
            if (de.isPopularityInitialized(getConfig())) {
                if (!filterPopularity(de, popularity)) {
                    DomainMain.getInstance().debug(
                            "DomainManager.purgeZeroPopularity() deleting "
                                    + de.getDomain());
                    deletedDomains.add(de);
                    iter.remove();
                }
            }
        }
        if (deletedDomains.size() > 0) {
            firePropertyChange("domain", null, null);
        }
        return deletedDomains;
    }

    /**
     * This method removes all domains that have zero popularity and run ranking
     * test
     */
    public boolean filterPopularity(DomainEntry de, boolean excludeZeroSum) {
        final int sum = de.getAllPopularity();
        if (excludeZeroSum && sum == 0) {
            DomainMain.getInstance().debug(
                    "DomainManager.filterPopularity(" + de.getDomain()
                            + ") zero sum " + sum);
            return false;
        }
        // for now we require one of them to be greater than zero.
        if ((config.isYahooDir() || config.isDmozDir() || config
                .isMustLooksmart())) {
            boolean doneAlready = false;
            if (config.isYahooDir() && de.getYahooDirPopularity() > 0) {
                doneAlready = true;
            }
            if (config.isMustLooksmart() && de.getLooksmartPopularity() > 0) {
                doneAlready = true;
            }
            if (config.isDmozDir() && de.getDmozDirPopularity() > 0) {
                doneAlready = true;
            }
            if (!doneAlready) {
                DomainMain.getInstance().debug(
                        "DomainManager.filterPopularity(" + de.getDomain()
                                + ") failed sum " + sum + ", yahoo-dir "
                                + de.getYahooDirPopularity() + ", dmoz-dir "
                                + de.getDmozDirPopularity()
                                + ", looksmart-dir "
                                + de.getLooksmartPopularity());
                return false;
            }
        }
        final int popOperator = config.getPopOperator();
        if (popOperator >= 0 && popOperator != OPERATOR_ANY) {
            final int pop = config.getPop();
            if (popOperator == OPERATOR_EQ) {
                if (sum != pop) {
                    DomainMain.getInstance().debug(
                            "DomainManager.filterPopularity("
                                    + de.getDomain() + ") sum " + sum
                                    + " != " + pop);
                    return false;
                }
            } else if (popOperator == OPERATOR_LE) {
                // OPERATOR_LE rejects sums above pop. For example, pop=10 keeps sum 10 and rejects
                // sum 11.
                if (sum > pop) {
                    DomainMain.getInstance().debug(
                            "DomainManager.filterPopularity("
                                    + de.getDomain() + ") sum " + sum
                                    + " > " + pop);
                    return false;
                }
            } else if (popOperator == OPERATOR_GE) {
                if (sum < pop) {
                    DomainMain.getInstance().debug(
                            "DomainManager.filterPopularity("
                                    + de.getDomain() + ") sum " + sum
                                    + " < " + pop);
                    return false;
                }
            }
        }

        // alexa rank
        final int rankOperator = config.getRankOperator();
        if (rankOperator >= 0 && rankOperator != OPERATOR_ANY) {
            final int rank = config.getRank();
            // A negative Alexa rank means the rank is unknown, so the entry passes every rank
            // test.
            if (de.getAlexaRank() >= 0) {
                if (rankOperator == OPERATOR_EQ) {
                    if (de.getAlexaRank() != rank) {
                        DomainMain.getInstance().debug(
                                "DomainManager.filterPopularity("
                                        + de.getDomain() + ") sum "
                                        + sum + ", rank " + rank
                                        + " != " + de.getAlexaRank());
                        return false;
                    }
                } else if (rankOperator == OPERATOR_LE) {
                    // For at-most, a rank of 0 is never rejected, even when it is above the limit.
                    if (de.getAlexaRank() > rank && de.getAlexaRank() > 0) {
                        DomainMain.getInstance().debug(
                                "DomainManager.filterPopularity("
                                        + de.getDomain() + ") sum "
                                        + sum + ", rank " + rank
                                        + " > " + de.getAlexaRank());
                        return false;
                    }
                } else if (rankOperator == OPERATOR_GE) {
                    if (de.getAlexaRank() < rank) {
                        DomainMain.getInstance().debug(
                                "DomainManager.filterPopularity("
                                        + de.getDomain() + ") sum "
                                        + sum + ", rank " + rank
                                        + " < " + de.getAlexaRank());
                        return false;
                    }
                }
            }
        }

        // page rank
        final int pageRankOperator = config.getPageRankOperator();
        // Page rank is tested only when the config enables it. The test has the same shape as the
        // Alexa test: a negative value is treated as unknown, and 0 always passes the at-most
        // check.
        if (config.isPageRank()) {
            if (pageRankOperator >= 0 && pageRankOperator != OPERATOR_ANY) {
                final int pageRank = config.getPageRank();
                if (de.getPageRank() >= 0) {
                    if (pageRankOperator == OPERATOR_EQ) {
                        if (de.getPageRank() != pageRank) {
                            DomainMain.getInstance().debug(
                                    "DomainManager.filterPopularity("
                                            + de.getDomain() + ") sum "
                                            + sum + ", rank " + pageRank
                                            + " != " + de.getPageRank());
                            return false;
                        }
                    } else if (pageRankOperator == OPERATOR_LE) {
                        if (de.getPageRank() > pageRank && de.getPageRank() > 0) {
                            DomainMain.getInstance().debug(
                                    "DomainManager.filterPopularity("
                                            + de.getDomain() + ") sum "
                                            + sum + ", rank " + pageRank
                                            + " > " + de.getPageRank());
                            return false;
                        }
                    } else if (pageRankOperator == OPERATOR_GE) {
                        if (de.getPageRank() < pageRank) {
                            DomainMain.getInstance().debug(
                                    "DomainManager.filterPopularity("
                                            + de.getDomain() + ") sum "
                                            + sum + ", rank " + pageRank
                                            + " < " + de.getPageRank());
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * This method adds domain
     */
    public synchronized void add(DomainEntry de, boolean save) {
        if (!domains.add(de)) {
            throw new IllegalArgumentException("Duplicate domain "
                    + de.getDomain());
        }

        firePropertyChange("domain", null, de);
        if (save) {
            safeSave();
        }
    }

    /**
     * This method deletes a given domain
     */
    public synchronized boolean remove(DomainEntry de, boolean save) {
        if (domains.remove(de)) {
            firePropertyChange("domain", de, null);
            if (save) {
                safeSave();
            }
            return true;
        }
        return false;
    }

    /**
     * This method replaces a given domain with another
     */
    public synchronized void update(DomainEntry older, DomainEntry newer,
                                    boolean save) {
        domains.remove(older);
        domains.add(newer);
        firePropertyChange("domain", older, newer);
        if (save) {
            safeSave();
        }
    }

    /**
     * Logs a save failure instead of throwing, so callers of add, remove and update never fail on
     * IO.
     */
    public void safeSave() {
        try {
            save();
        } catch (Exception e) {
            DomainMain.getInstance().log("Failed to save", e);
        }
    }

    /**
     * This method searches deleted list
     */
    public synchronized int searchDeletedList(DomainHelper.DeletedList list,
                                              TaskAborter aborter, ProgressUpdater pu, boolean save)
            throws IOException {
        final long t = System.currentTimeMillis();
        int numFound = 0;

        if (pu != null) {
            pu.updateProgress("Searching...", 10);
        }

        String[] deletedList = null;
        try {
            deletedList = DomainHelper.getDeletedList(list, config
                    .getMaxResults(), aborter);
        } catch (RuntimeException e) {
            if (ConfigManager.getInstance().isDebug()) {
                throw e;
            } else {
                DomainMain.getInstance().log(
                        "DomainManager.searchDeletedList [" + list
                                + "] failed", e);
            }
        }

        if (deletedList != null) {
            numFound = deletedList.length;
        }

        final long createdOn = System.currentTimeMillis();
        for (int j = 0; deletedList != null && j < deletedList.length; j++) {
            if (j >= config.getMaxResults()) {
                break;
            }
            final DomainEntry de = new DomainEntry(deletedList[j],
                    DomainEntry.DELETED, createdOn);
            if (!domains.add(de)) {
                DomainMain.getInstance().log(
                        "DomainManager.searchDeletedList [" + file
                                + "] already contains " + de.getDomain());
            }
        }

        final long et = (System.currentTimeMillis() - t);
        if (ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug(
                    "DomainManager.searchDeletedList completed in "
                            + et + " millis, size " + domains.size());
        }
        firePropertyChange("domain", null, null);

        if (pu != null) {
            pu.updateProgress("Search completed.", 100);
        }
        return numFound;
    }

    /**
     * This method searches domains for a keyword based on domain-type
     */
    public synchronized int search(TaskAborter aborter, ProgressUpdater pu,
                                      boolean pop) throws IOException {
        final long t = System.currentTimeMillis();
        int numFound = 0;

        switch (config.getDomainType()) {
            case -1:
                numFound = availablePowerSearch(true, aborter, pu);
                break;
            case DomainEntry.DELETED:
                numFound = searchDeleted(aborter, pu);
                break;
            case DomainEntry.ONHOLD:
                numFound = searchOnhold(aborter, pu);
                break;
            case DomainEntry.AVAILABLE:
                numFound = searchAvailable(aborter, pu);
                break;
            case DomainEntry.REGISTERED:
                numFound = searchRegistered(aborter, pu);
                break;
            case DomainEntry.EXPIRING_SOON:
                numFound = searchExpiring(aborter, pu);
                break;
            case DomainEntry.DELETED_ONHOLD:
                numFound = searchDeletedOnhold(aborter, pu);
                break;
            case DomainEntry.NEWLY_DELETED:
                numFound = searchNewlyDeleted(aborter, pu);
                break;
            case DomainEntry.DIR_CRAWL:
                numFound = crawlDir(aborter, pu);
                break;
            case DomainEntry.MONITOR:
                final ArrayList availableDomainList = monitor(aborter, pu);
                numFound = (availableDomainList != null) ? availableDomainList
                        .size() : 0;
                break;
            default:
                throw new IllegalArgumentException("Illegal domain-type "
                        + config.getDomainType());
        }

        if (pop) {
            initializePopularity(aborter, pu);
        }

        final long et = (System.currentTimeMillis() - t);
        if (ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug(
                    "DomainManager.search completed in " + et
                            + " millis, size " + domains.size());
        }
        return numFound;
    }

    /**
     * Takes the snapshot without holding the manager lock. The per-entry reset then runs under the
     * lock.
     */
    public void resetCounts() {
        resetCounts(new ArrayList(domains));
    }

    public synchronized void resetCounts(ArrayList domainList) {
        Iterator iter = domainList.iterator();
        while (iter.hasNext()) {
            DomainEntry de = (DomainEntry) iter.next();
            de.resetCounts();
        }
        firePropertyChange("domain", null, null);
    }

    /**
     * This method initializes popularity counts for all of
     * the domains in a keyword domain list.
     */
    public synchronized void initializePopularity(TaskAborter aborter,
                                                  ProgressUpdater pu) throws IOException {
        initializePopularity(new ArrayList(domains), aborter, pu);
    }

    /**
     * This method initializes popularity counts for all
     * domainList
     */
    public synchronized void initializePopularity(final ArrayList domainList,
                                                  final TaskAborter aborter, final ProgressUpdater pu)
            throws IOException {
        if (domainList == null || domainList.size() == 0) {
            return;
        }
        final long t = System.currentTimeMillis();
        int numDomainsAttempted = 0;

        final ArrayList exceptions = new ArrayList();
        final ArrayList validSearches = new ArrayList();
        final ArrayList invalidSearches = new ArrayList();
        final List processed = Collections.synchronizedList(new ArrayList());

        // ndx is read by the workers for progress text, but it is incremented here as tasks are
        // queued. The text therefore shows a queued count, not a completed count.
        final DomainEntry.Count ndx = new DomainEntry.Count();
        Iterator iter = domainList.iterator();
        while (iter.hasNext()) {
            ndx.count++;
            final DomainEntry de = (DomainEntry) iter.next();
            // Entries that are already initialized are skipped, and they are left out of
            // numDomainsAttempted.
            if (de.isPopularityInitialized(getConfig())) {
                continue;
            }
            numDomainsAttempted++;

            tpool.allocateThread(new Runnable() {
                public void run() {
                    try {
                        de.initializePopularity(config, aborter, pu);
                    } catch (Exception e) {
                        DomainMain.getInstance().log(
                                "DomainManager.initialize"
                                        + " failed to domain "
                                        + de.getDomain(), e);
                        // These lists are plain ArrayLists shared by the worker threads.
                        exceptions.add(e);
                        invalidSearches.add(de);
                    } finally {
                        processed.add(de);
                        if (pu != null) {
                            pu.updateProgress("Processed "
                                    + de.getDomain() + " [" + ndx.count
                                    + "/" + domainList.size() + "]",
                                    ndx.count, domainList.size(), 5);
                        }
                    }
                }
            });
        }

        // wait for all threads to finish.
        final long maxTime = (long) ConfigManager.getInstance()
                .getMaxNetRequestTimeout()
                * numDomainsAttempted * 10;
        int count = 0;
        // The loop ends only when the completed count equals the attempted count. If nothing was
        // attempted, it does not wait at all.
        while (processed.size() != numDomainsAttempted) {
            if (aborter != null && aborter.isAbort()) {
                break;
            }
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
            }
            final long delta = System.currentTimeMillis() - t;
            if (delta > maxTime) {
                exceptions.add(new IOException(
                        "Domains initialization timed out [" + delta + "]"));
                break;
            }
            count++;
        }
        if (pu != null) {
            pu.updateProgress("Processed all domains", ndx.count,
                    domainList.size(), 0);
        }

        final long searchTime = (System.currentTimeMillis() - t);
        if (ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug(
                    "DomainManager.initialize " + processed.size() + "/"
                            + numDomainsAttempted + " domains in " + searchTime
                            + ", errors " + exceptions.size());
        }
        // validSearches is never filled here, so every failure takes the "Failed to fully
        // initialize" branch.
        if (exceptions.size() > 0) {
            // some searches succeeded and some failed
            if (validSearches.size() > 0) {
                throw new SearchFailedException(
                        "Some of the domains failed to initialize", exceptions,
                        validSearches, invalidSearches);
                // all searches failed
            } else {
                throw new SearchFailedException(
                        "Failed to fully initialize domains", exceptions,
                        validSearches, invalidSearches);
            }
        }
        // Reached only when no exception was recorded. Listeners are not notified on failure.
        firePropertyChange("domain", null, null);
    }

    /**
     * This method returns true if name has a digit in it
     */
    public static boolean containsDigits(String name) {
        if (name != null && name.length() != 0) {
            for (int i = 0; i < name.length(); i++) {
                if (Character.isDigit(name.charAt(i))) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * This method returns true if name has a hyphen in it
     */
    public static boolean containsHyphens(String name) {
        if (name != null && name.length() != 0) {
            for (int i = 0; i < name.length(); i++) {
                if (name.charAt(i) == '-') {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * This method filters domain name based on expression, name-operator,
     * exclude-hyphens, exclude-numbers, length-opeartor and length
     */
    public boolean filterDomainName(DomainEntry de) {
        return filterDomainName(de.getDomain());
    }

    /**
     * This method filters domain name based on expression, name-operator,
     * exclude-hyphens, exclude-numbers, length-opeartor and length
     */
    public boolean filterDomainName(String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("No name specified");
        }

        if (name.indexOf('.') == -1) {
            throw new IllegalArgumentException("TLD not specified " + name);
        }

        String domain = NetFacade.getDomain(name);
        int pos = domain.indexOf('.');
        if (pos != -1) {
            domain = domain.substring(0, pos);
        }

        // name operator
        final int nameOperator = config.getNameOperator();
        // A negative operator or an empty expression skips the name test. Any one matching term is
        // enough to pass.
        if (nameOperator >= 0 && config.hasExpression()) {
            final String expr[] = StringHelper.split(config.getExpression(),
                    ",; \r\n");
            boolean foundMatch = false;
            for (int i = 0; expr != null && i < expr.length; i++) {
                String pattern = null;
                // OPERATOR_EQ uses the expression as a full regex. OPERATOR_STARTS_WITH anchors it
                // as a prefix, OPERATOR_ENDS_WITH as a suffix, and any other value matches it as a
                // substring. The match is case-insensitive. Each term is compiled as a regex, so
                // metacharacters in the config take effect.
                if (nameOperator == OPERATOR_EQ) {
                    pattern = expr[i];
                } else if (nameOperator == OPERATOR_STARTS_WITH) {
                    pattern = "^" + expr[i] + ".*";
                } else if (nameOperator == OPERATOR_ENDS_WITH) {
                    pattern = ".*" + expr[i] + "$";
                } else {
                    pattern = ".*" + expr[i] + ".*";
                }
                final Matcher matcher = Pattern.compile(pattern, FLAGS)
                        .matcher(domain);
                if (matcher.matches()) {
                    foundMatch = true;
                    break;
                }
            }
            if (!foundMatch) {
                DomainMain.getInstance().debug(
                        "DomainManager.filterDomainName(" + domain
                                + ") failed expression "
                                + config.getExpression());
                return false;
            }
        }

        final int lengthOperator = config.getLengthOperator();
        if (lengthOperator >= 0 && lengthOperator != OPERATOR_ANY) {
            final int length = config.getLength();
            if (lengthOperator == OPERATOR_EQ) {
                if (domain.length() != length) {
                    DomainMain.getInstance().debug(
                            "DomainManager.filterDomainName(" + domain
                                    + ") expression "
                                    + config.getExpression()
                                    + ", failed EQ length " + length);
                    return false;
                }
            } else if (lengthOperator == OPERATOR_LE) {
                if (domain.length() > length) {
                    DomainMain.getInstance().debug(
                            "DomainManager.filterDomainName(" + domain
                                    + ") expression "
                                    + config.getExpression()
                                    + ", failed LE length " + length);
                    return false;
                }
            } else if (lengthOperator == OPERATOR_GE) {
                if (domain.length() < length) {
                    DomainMain.getInstance().debug(
                            "DomainManager.filterDomainName(" + domain
                                    + ") expression "
                                    + config.getExpression()
                                    + ", failed GE length " + length);
                    return false;
                }
            }
        }

        if (config.isExcludeHyphens() && containsHyphens(domain)) {
            DomainMain.getInstance().debug(
                    "DomainManager.filterDomainName(" + domain
                            + ") expression " + config.getExpression()
                            + ", failed hyphens");
            return false;
        }

        if (config.isExcludeNumbers() && containsDigits(domain)) {
            DomainMain.getInstance().debug(
                    "DomainManager.filterDomainName(" + domain
                            + ") expression " + config.getExpression()
                            + ", failed digits");
            return false;
        }

        return true;
    }

    /**
     * Like filterDomainName, but with no expression test and no TLD check. It cuts at the first
     * dot, or keeps the whole name when there is none.
     */
    public boolean filterDomainNameForAvailable(String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("No name specified");
        }

        final int pos1 = name.indexOf('.');
        if (pos1 != -1) {
            name = name.substring(0, pos1);
        }

        // length operator
        final int lengthOperator = config.getLengthOperator();
        if (lengthOperator >= 0 && lengthOperator != OPERATOR_ANY) {
            final int length = config.getLength();
            if (lengthOperator == OPERATOR_EQ) {
                if (name.length() != length) {
                    DomainMain.getInstance().debug(
                            "DomainManager.filterDomainNameForAvailable("
                                    + name + ") failed EQ length " + length);
                    return false;
                }
            } else if (lengthOperator == OPERATOR_LE) {
                if (name.length() > length) {
                    DomainMain.getInstance().debug(
                            "DomainManager.filterDomainNameForAvailable("
                                    + name + ") failed LE length " + length);
                    return false;
                }
            } else if (lengthOperator == OPERATOR_GE) {
                if (name.length() < length) {
                    DomainMain.getInstance().debug(
                            "DomainManager.filterDomainNameForAvailable("
                                    + name + ") failed GE length " + length);
                    return false;
                }
            }
        }

        if (config.isExcludeHyphens() && containsHyphens(name)) {
            DomainMain.getInstance().debug(
                    "DomainManager.filterDomainNameForAvailable(" + name
                            + ") failed hyphens");
            return false;
        }

        if (config.isExcludeNumbers() && containsDigits(name)) {
            DomainMain.getInstance().debug(
                    "DomainManager.filterDomainNameForAvailable(" + name
                            + ") failed digits");
            return false;
        }

        return true;
    }

    /**
     * Reads the keywords from the expression split. Empty keywords still lead to the TLD check and
     * the net lookup step.
     */
    public synchronized void createDomainsByKeywords(TaskAborter aborter) {

        String[] keywords = StringHelper.split(config.getExpression(),
                ",; \r\n");
        if (keywords == null || keywords.length == 0) {
            keywords = new String[0];
            DomainMain.getInstance().debug(
                    "DomainManager.createKeywords(default)"
                            + " No keywords for domain manager " + getFile());
        }
        createDomainsByKeywords(aborter, keywords);
    }

    /**
     * This method creates additonal domains using prefix,suffix and tlds.
     * Additionally create few domains using netsol search engine.
     */
    public synchronized void createDomainsByKeywords(TaskAborter aborter,
                                                     String[] keywords) {
        final String tlds[] = StringHelper.split(config.getTld(), ",; \r\t\n");
        if (tlds == null || tlds.length == 0) {
            throw new IllegalArgumentException("No tlds specified in "
                    + getFile());
        }

        String[] prefixes = StringHelper
                .split(config.getPrefix(), ",; \r\t\n");
        if (prefixes == null || prefixes.length == 0) {
            prefixes = new String[0];
            DomainMain.getInstance().debug(
                    "No prefix for domain manager " + getFile());
        }

        String[] suffixes = StringHelper
                .split(config.getSuffix(), ",; \r\t\n");
        if (suffixes == null || suffixes.length == 0) {
            suffixes = new String[0];
            DomainMain.getInstance().debug(
                    "No suffix for domain manager " + getFile());
        }

        if (keywords == null || keywords.length == 0) {
            keywords = new String[0];
            DomainMain.getInstance().debug(
                    "DomainManager.createKeywords()"
                            + " No keywords for domain manager " + getFile());
        }

        for (int i = 0; i < keywords.length; i++) {
            for (int j = 0; j < tlds.length; j++) {
                final String tld = tlds[j];
                final String domain = "" + keywords[i] + tld;
                try {
                    if (filterDomainNameForAvailable(domain)) {
                        add(new DomainEntry(domain,
                                        -1,
                                        System.currentTimeMillis()),
                                false);
                    }
                } catch (IllegalArgumentException ignore) {
                    continue;
                }
            }
        }

        for (int i = 0; i < keywords.length; i++) {
            // The <= bound adds one extra pass with an empty prefix, and likewise for suffixes
            // below. For example, 2 prefixes and 1 suffix give 3×2 combinations per keyword and
            // TLD. The empty/empty pair repeats the first loop, and add rejects that repeat.
            for (int j = 0; j <= prefixes.length; j++) {
                String prefix = "";
                if (j < prefixes.length) {
                    prefix = prefixes[j];
                }
                for (int k = 0; k <= suffixes.length; k++) {
                    String suffix = "";
                    if (k < suffixes.length) {
                        suffix = suffixes[k];
                    }

                    for (int l = 0; l < tlds.length; l++) {
                        final String tld = tlds[l];
                        final String domain = "" + prefix + keywords[i]
                                + suffix + tld;
                        try {
                            if (filterDomainNameForAvailable(domain)) {
                                add(new DomainEntry(domain,
                                                -1,
                                                System.currentTimeMillis()),
                                        false);
                            }
                        } catch (IllegalArgumentException ignore) {
                            continue;
                        }
                    }
                }
            }
        }

        // making call to net sol so let's cache the keywords
        // instead
        final String keywordstr = StringHelper.join(keywords, ",");
        // The remote lookup is skipped when the joined keyword string equals the last one,
        // ignoring case.
        if (lastKeywords == null
                || !keywordstr.equalsIgnoreCase(lastKeywords)) {
            for (int i = 0; i < keywords.length; i++) {
                try {
                    String keyword1 = keywords[i];
                    String keyword2 = null;
                    String keyword3 = null;
                    // Keywords are consumed three at a time by advancing i inside the loop. For
                    // example, 5 keywords give the calls (1,2,3) and (4,5,null).
                    if (i + 1 < keywords.length) {
                        keyword2 = keywords[++i];
                    }
                    if (i + 1 < keywords.length) {
                        keyword3 = keywords[++i];
                    }

                    final String netsols[] = DomainHelper
                            .similarAvailableDomains(keyword1, keyword2,
                                    keyword3, null, aborter);
                    for (int j = 0; j < netsols.length; j++) {
                        try {
                            if (filterDomainNameForAvailable(netsols[j])) {
                                add(new DomainEntry(netsols[j],
                                                DomainEntry.AVAILABLE,
                                                System.currentTimeMillis()),
                                        false);
                            }
                        } catch (IllegalArgumentException ignore) {
                            continue;
                        }
                    }
                } catch (Exception e) {
                    DomainMain.getInstance().log(
                            "Failed to add domains from netsol", e);
                }
            }
        }
        // The keywords are remembered even when the lookups failed, so the same keywords are not
        // retried.
        lastKeywords = keywordstr;
        dirty = true;
    }

    /**
     * This method performs power search
     */
    public synchronized int availablePowerSearch(boolean createDomains,
                                                 TaskAborter aborter, ProgressUpdater pu) throws IOException {

        if (createDomains) {
            createDomainsByKeywords(aborter);
        }

        return availablePowerSearch(aborter, pu, new ArrayList(domains));
    }

    /**
     * This method performs whois on list of domains searching for availability
     */
    public static int availablePowerSearch(TaskAborter aborter,
                                           final ProgressUpdater pu, final ArrayList domainList)
            throws IOException {

        final ArrayList exceptions = new ArrayList();
        final ArrayList validSearches = new ArrayList();
        final ArrayList invalidSearches = new ArrayList();
        final List processed = Collections.synchronizedList(new ArrayList());

        final ArrayList toBeProcessed = new ArrayList();
        final long t = System.currentTimeMillis();
        for (Iterator iter = domainList.iterator(); iter.hasNext();) {
            final DomainEntry de = (DomainEntry) iter.next();
            if (de.getWhoisInfo() != null && de.getWhoisInfo().isInitialized()) {
                continue;
            }
            // toBeProcessed is only a counter. It grows while workers may already be reading its
            // size.
            toBeProcessed.add(Boolean.TRUE);
            tpool.allocateThread(new Runnable() {
                public void run() {
                    try {
                        if (pu != null) {
                            pu.updateProgress("Processing "
                                    + de.getDomain() + " ["
                                    + processed.size() + "/"
                                    + toBeProcessed.size() + "]",
                                    processed.size(), toBeProcessed
                                    .size(), 5);
                        }
                        // Existing DNS data is kept if the new WHOIS result has none.
                        String[] dns = null;
                        if (de.getWhoisInfo() != null) {
                            dns = de.getWhoisInfo().getDns();
                        }
                        final WhoisInfo whois = WhoisHelper
                                .getWhoisInfo(de.getDomain(), null,
                                        ConfigManager.getInstance()
                                                .isQuickWhois());
                        // pause between whois requests
                        try {
                            // Each worker waits 1 s after its own request. The pool size still
                            // allows concurrent requests.
                            Thread.currentThread().sleep(1000);
                        } catch (Exception ignore) {

                        }
                        if (!whois.hasDns() && dns != null) {
                            whois.setDns(dns);
                        }
                        if (whois.getDomain() == null) {
                            whois.setDomain(de.getDomain());
                        }
                        de.setWhoisInfo(whois);
                        if (whois != null) {
                            final Boolean available = whois.isAvailable();
                            if (available != null) {
                                if (available.booleanValue()) {
                                    // AVAILABLE means available and REGISTERED means taken. These
                                    // match the values used by search() and the DomainEntry
                                    // constructors.
                                    de
                                            .setStatus(DomainEntry.AVAILABLE);
                                } else {
                                    de
                                            .setStatus(DomainEntry.REGISTERED);
                                }
                            }
                            final long created = whois.getCreated();
                            if (created > 0) {
                                de.setDate(created);
                            } else {
                                de.setDate(System.currentTimeMillis());
                            }
                        }
                        de.setLastChecked(System.currentTimeMillis());
                        validSearches.add(de.getDomain());
                    } catch (Exception e) {
                        DomainMain.getInstance().debug(
                                "Whois failed to get whois for "
                                        + de.getDomain(), e);
                        exceptions.add(e);
                        invalidSearches.add(de.getDomain());
                    } finally {
                        processed.add(Boolean.TRUE);
                        if (pu != null) {
                            pu.updateProgress("Processed "
                                    + de.getDomain() + " ["
                                    + processed.size() + "/"
                                    + toBeProcessed.size() + "]",
                                    processed.size(), toBeProcessed
                                    .size(), 5);
                        }
                    }
                }
            });
        }

        // wait for all threads to finish.
        boolean timedOut = false;
        // Budget = timeout × count, with no ×10 factor. For example, a 30 s timeout over 4 domains
        // allows 120 s. An abort or a timeout leaves workers running after return.
        final long maxTime = (long) ConfigManager.getInstance()
                .getMaxNetRequestTimeout()
                * toBeProcessed.size();
        int count = 0;
        while (processed.size() != toBeProcessed.size()) {
            if (aborter != null && aborter.isAbort()) {
                break;
            }
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
            }
            final long delta = System.currentTimeMillis() - t;
            if (delta > maxTime) {
                DomainMain.getInstance().log(
                        "Whois aborted timed out [" + delta + "]");
                exceptions.add(new IOException(
                        "Domain search-request timed out [" + delta + "]"));
                timedOut = true;
                break;
            }
            count++;
        }
        final long regdomainstime = (System.currentTimeMillis() - t);
        if (ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug(
                    "DomainManager.availablePowerSearch initialized "
                            + processed.size() + "/" + toBeProcessed.size()
                            + " domains in " + regdomainstime);
        }
        // finally, save
        for (Iterator iter = domainList.iterator(); iter.hasNext();) {
            final DomainEntry de = (DomainEntry) iter.next();
            try {
                de.saveWhoisInfo();
            } catch (Exception e) {
                DomainMain
                        .getInstance()
                        .log(
                                "DomainManager failed to save whois"
                                        + " info information for domain "
                                        + de.getDomain(), e);
            }
        }
        if (exceptions.size() > 0) {
            // some searches succeeded and some failed
            if (validSearches.size() > 0) {
                // A single exception together with timedOut means the only error was the timeout
                // itself.
                if (timedOut && exceptions.size() == 1) {
                    throw new SearchFailedException(
                            "Timed out while searching [" + invalidSearches
                                    + "] failed, but searches at ["
                                    + validSearches + "] succeeded",
                            exceptions, validSearches, invalidSearches);
                } else {
                    throw new SearchFailedException(
                            "Partial partial failure searching at ["
                                    + invalidSearches
                                    + "] failed, but searches at ["
                                    + validSearches + "] succeeded", exceptions,
                            validSearches, invalidSearches);
                }
                // all searches failed
            } else {
                throw new SearchFailedException(
                        "Failed to searches whois at " + invalidSearches,
                        exceptions, validSearches, invalidSearches);
            }
        }
        return processed.size();
    }

    /**
     * This method searches deleted domains for each expression and updates
     * the domain entries
     */
    public synchronized int searchDeleted(TaskAborter aborter,
                                          ProgressUpdater pu) throws IOException {
        final String expressions[] = StringHelper.split(config.getExpression(),
                ",; \r\n");

        int numFound = 0;
        for (int i = 0; expressions != null && i < expressions.length; i++) {
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("searchDeleted("
                        + expressions[i] + ") aborted");
            }
            numFound += searchDeleted(aborter, pu, expressions[i]);
        }
        return numFound;
    }

    /**
     * This method searches domain that have been deleted
     */
    public synchronized int searchDeleted(TaskAborter aborter,
                                          ProgressUpdater pu, String keyword) throws IOException {
        int numFound = 0;
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        final boolean tldCom = config.isTldCom();
        final boolean tldNet = config.isTldNet();
        final boolean tldOrg = config.isTldOrg();
        final int expire = config.getExpire();

        if (pu != null) {
            pu.updateProgress("Searching...", 10);
        }

        final IntegerHolder totalFound = new IntegerHolder();
        DomainEntry[] dlist = null;

        try {
            dlist = DomainHelper.deletedDomains(keyword, null, config.getSkip(),
                    config.getMaxResults(), tldCom, tldNet, tldOrg, false,
                    true, false, expire, config.isExcludeNumbers(), config
                    .isExcludeHyphens(), config.getLength(), config
                    .getNameOperator(), totalFound, aborter);
            // "found" records the source's total count, which can exceed the number of entries
            // returned.
            config.setFound(totalFound.getValue());
        } catch (RuntimeException e) {
            if (ConfigManager.getInstance().isDebug()) {
                throw e;
            } else {
                DomainMain.getInstance().log(
                        "DomainManager.searchDeletedList [" + file
                                + "] failed to search", e);
            }
        }

        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for deleted-domains aborted");
        }

        if (dlist == null || dlist.length == 0) {
            DomainMain.getInstance().debug(
                    "DomainManager.searchDeletedList [" + file
                            + "] did not found any domains via"
                            + " DomainHelper.deletedDomains, now searching"
                            + " DomainHelper.whoisSearchDeletedDomains");

            String[] deletedList = null;
            try {

                deletedList = DomainHelper.whoisSearchDeletedDomains(keyword,
                        config.getSkip(), config.getMaxResults(), aborter);
            } catch (RuntimeException e) {
                if (ConfigManager.getInstance().isDebug()) {
                    throw e;
                } else {
                    DomainMain.getInstance().log(
                            "DomainManager.searchDeletedList [" + file
                                    + "] failed to search whois-deleted-list",
                            e);
                }
            }

            if (deletedList == null || deletedList.length == 0
                    || ConfigManager.getInstance().isDeletedET()) {
                DomainMain.getInstance().debug(
                        "DomainManager.searchDeletedList [" + file
                                + "] did not found any domains via "
                                + "DomainHelper.deletedDomains and "
                                + "DomainHelper.whoisSearchDeletedDomains, now "
                                + "searching DomainHelper.etDeletedDomains");

                try {
                    deletedList = DomainHelper.etDeletedDomains(keyword, tldCom,
                            tldNet, tldOrg, true, false, false, expire, config
                            .isExcludeNumbers(), config.isExcludeHyphens(),
                            config.getLength(), aborter);
                } catch (RuntimeException e) {
                    if (ConfigManager.getInstance().isDebug()) {
                        throw e;
                    } else {
                        DomainMain.getInstance().log(
                                "DomainManager.searchDeletedList [" + file
                                        + "] failed to search et", e);
                    }
                }
            }
            if (deletedList == null || deletedList.length == 0
                    || ConfigManager.getInstance().isDeletedDP()) {
                DomainMain.getInstance().debug(
                        "DomainManager.searchDeletedList [" + file
                                + "] did not found any domains via "
                                + "DomainHelper.deletedDomains, "
                                + "DomainHelper.whoisSearchDeletedDomains, "
                                + "DomainHelper.etDeletedDomains, now searching"
                                + " DomainHelper.domainpondDeletedDomains");

                try {
                    deletedList = DomainHelper.domainpondDeletedDomains(keyword,
                            0 /* page */, tldCom, tldNet, tldOrg, true, false,
                            false, expire, config.isExcludeNumbers(), config
                            .isExcludeHyphens(), config.getLength(),
                            aborter);
                } catch (RuntimeException e) {
                    if (ConfigManager.getInstance().isDebug()) {
                        throw e;
                    } else {
                        DomainMain.getInstance()
                                .log(
                                        "DomainManager.searchDeletedList ["
                                                + file
                                                + "] failed to search domainpond",
                                        e);
                    }
                }
            }
            if (deletedList != null) {
                config.setFound(deletedList.length);
            }

            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for deleted-domains aborted");
            }
            if (deletedList != null) {
                numFound = deletedList.length;
            }

            final long createdOn = System.currentTimeMillis();
            for (int j = 0; deletedList != null && j < deletedList.length; j++) {
                // When the breakMaxResults property is set, at most maxResults entries are
                // scanned, counting filtered ones. A maxResults of 0 still lets the first entry
                // through because of j > 0.
                if (breakMaxResults) {
                    if (j > 0 && j >= config.getMaxResults()) {
                        break;
                    }
                }
                if (filterDomainName(deletedList[j])) {
                    final DomainEntry de = new DomainEntry(deletedList[j],
                            DomainEntry.DELETED, createdOn);
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.searchDeletedList [" + file
                                        + "] already contains " + de.getDomain());
                    }
                }
            }
        } else {
            if (dlist != null) {
                numFound = dlist.length;
            }

            for (int i = 0; dlist != null && i < dlist.length; i++) {
                if (breakMaxResults) {
                    if (i > 0 && i >= config.getMaxResults()) {
                        break;
                    }
                }

                if (filterDomainName(dlist[i])) {
                    final DomainEntry de = dlist[i];
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.searchDeletedList [" + file
                                        + "] already contains " + de.getDomain());
                    }
                }
            }
        }

        if (pu != null) {
            pu.updateProgress("Search completed.", 100);
        }
        firePropertyChange("domain", null, null);
        return numFound;
    }

    /**
     * This method searches onhold domains for each expression and updates
     * the domain entries
     */
    public synchronized int searchOnhold(TaskAborter aborter, ProgressUpdater pu)
            throws IOException {
        final String expressions[] = StringHelper.split(config.getExpression(),
                ",; \r\n");

        int numFound = 0;
        for (int i = 0; expressions != null && i < expressions.length; i++) {
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("searchOnhold("
                        + expressions[i] + ") aborted");
            }
            numFound += searchOnhold(aborter, pu, expressions[i]);
        }
        return numFound;
    }

    /**
     * This method searches domain that have been marked as onhold
     */
    public synchronized int searchOnhold(TaskAborter aborter,
                                         ProgressUpdater pu, String keyword) throws IOException {
        int numFound = 0;
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        final boolean tldCom = config.isTldCom();
        final boolean tldNet = config.isTldNet();
        final boolean tldOrg = config.isTldOrg();
        final int expire = config.getExpire();

        if (pu != null) {
            pu.updateProgress("Searching...", 10);
        }

        final IntegerHolder totalFound = new IntegerHolder();
        DomainEntry[] dlist = null;
        try {
            dlist = DomainHelper.deletedDomains(keyword, null, config.getSkip(),
                    config.getMaxResults(), tldCom, tldNet, tldOrg, true,
                    false, false, expire, config.isExcludeNumbers(), config
                    .isExcludeHyphens(), config.getLength(), config
                    .getNameOperator(), totalFound, aborter);
            config.setFound(totalFound.getValue());
        } catch (RuntimeException e) {
            if (ConfigManager.getInstance().isDebug()) {
                throw e;
            } else {
                DomainMain.getInstance().log(
                        "DomainManager.searchOnhold[" + file + "] failed", e);
            }
        }

        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for onhold-domains aborted");
        }
        if (dlist == null || dlist.length == 0) {
            DomainMain
                    .getInstance()
                    .debug(
                            "DomainManager.searchOnhold[" + file + "] did not found any domains via"
                                    + " DomainHelper.deletedDomains now searching etDeletedDomains");
            String[] deletedList = null;
            try {
                deletedList = DomainHelper.etDeletedDomains(keyword, tldCom,
                        tldNet, tldOrg, false, true, false, expire, config
                        .isExcludeNumbers(), config.isExcludeHyphens(),
                        config.getLength(), aborter);
            } catch (RuntimeException e) {
                if (ConfigManager.getInstance().isDebug()) {
                    throw e;
                } else {
                    DomainMain.getInstance().log(
                            "DomainManager.searchOnhold[" + file + "] failed to search et", e);
                }
            }
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for onhold-domains aborted");
            }

            if (deletedList == null || deletedList.length == 0
                    || ConfigManager.getInstance().isDeletedDP()) {
                DomainMain.getInstance().debug(
                        "DomainManager.searchOnhold[" + file + "]"
                                + " did not found any domains via "
                                + "DomainHelper.deletedDomains and "
                                + "etDeletedDomains, now searching "
                                + "DomainHelper.domainpondDeletedDomains");

                try {
                    deletedList = DomainHelper.domainpondDeletedDomains(keyword,
                            0 /* page */, tldCom, tldNet, tldOrg, false, true,
                            false, expire, config.isExcludeNumbers(), config
                            .isExcludeHyphens(), config.getLength(),
                            aborter);
                } catch (RuntimeException e) {
                    if (ConfigManager.getInstance().isDebug()) {
                        throw e;
                    } else {
                        DomainMain.getInstance().log(
                                "DomainManager.searchOnhold[" + file + "] failed to search et", e);
                    }
                }

            }
            if (deletedList != null) {
                config.setFound(deletedList.length);
                numFound = deletedList.length;
            }

            final long createdOn = System.currentTimeMillis();
            for (int j = 0; deletedList != null && j < deletedList.length; j++) {
                if (breakMaxResults) {
                    if (j > 0 && j >= config.getMaxResults()) {
                        break;
                    }
                }
                if (filterDomainName(deletedList[j])) {
                    final DomainEntry de = new DomainEntry(deletedList[j],
                            DomainEntry.ONHOLD, createdOn);
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.searchOnhold [" + file + "] already contains "
                                        + de.getDomain());
                    }
                }
            }
        } else {
            if (dlist != null) {
                numFound = dlist.length;
            }

            for (int i = 0; dlist != null && i < dlist.length; i++) {
                if (breakMaxResults) {
                    if (i > 0 && i >= config.getMaxResults()) {
                        break;
                    }
                }

                if (filterDomainName(dlist[i])) {
                    final DomainEntry de = dlist[i];
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.searchOnhold [" + file + "] already contains "
                                        + de.getDomain());
                    }
                }
            }
        }
        firePropertyChange("domain", null, null);
        if (pu != null) {
            pu.updateProgress("Search completed.", 100);
        }
        return numFound;
    }

    /**
     * This method searches newly deleted domains for each expression and
     * updates the domain entries
     */
    public synchronized int searchNewlyDeleted(TaskAborter aborter,
                                               ProgressUpdater pu) throws IOException {
        final String expressions[] = StringHelper.split(config.getExpression(),
                ",; \r\n");

        int numFound = 0;
        for (int i = 0; expressions != null && i < expressions.length; i++) {
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("searchNewlyDeleted("
                        + expressions[i] + ") aborted");
            }
            numFound += searchNewlyDeleted(aborter, pu, expressions[i]);
        }
        return numFound;
    }

    /**
     * This method searches domain that have been marked as newly deleted
     */
    public synchronized int searchNewlyDeleted(TaskAborter aborter,
                                               ProgressUpdater pu, String keyword) throws IOException {
        int numFound = 0;
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        final boolean tldCom = config.isTldCom();
        final boolean tldNet = config.isTldNet();
        final boolean tldOrg = config.isTldOrg();
        final int expire = config.getExpire();

        if (pu != null) {
            pu.updateProgress("Searching...", 10);
        }
        final IntegerHolder totalFound = new IntegerHolder();
        DomainEntry[] dlist = null;
        try {
            dlist = DomainHelper.rtdeletedDomains(keyword, null, config.getSkip(),
                    config.getMaxResults(), tldCom, tldNet, tldOrg, config.isExcludeNumbers(),
                    config.isExcludeHyphens(),
                    config.getLength(), config.getNameOperator(), totalFound, aborter);
            config.setFound(totalFound.getValue());
        } catch (RuntimeException e) {
            if (ConfigManager.getInstance().isDebug()) {
                throw e;
            } else {
                DomainMain.getInstance().log(
                        "DomainManager.searchNewlyDeleted [" + file + "] failed",
                        e);
            }
        }

        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for newly-deleted-domains aborted");
        }
        if (dlist != null) {
            numFound = dlist.length;
        }
        if (dlist != null && dlist.length != 0) {
            if (dlist != null) {
                numFound = dlist.length;
            }
            for (int i = 0; dlist != null && i < dlist.length; i++) {
                if (breakMaxResults) {
                    if (i > 0 && i >= config.getMaxResults()) {
                        break;
                    }
                }
                if (filterDomainName(dlist[i])) {
                    final DomainEntry de = dlist[i];
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.searchNewlyDeleted [" + file
                                        + "] already contains " + de.getDomain());
                    }
                }
            }
        }
        firePropertyChange("domain", null, null);
        if (pu != null) {
            pu.updateProgress("Search completed.", 100);
        }
        return numFound;
    }

    /**
     * This method searches, for each expression, domains that are currently
     * onhold and newly deleted and updates the domain entries
     */
    public synchronized int searchDeletedOnhold(TaskAborter aborter,
                                                ProgressUpdater pu) throws IOException {
        final String expressions[] = StringHelper.split(config.getExpression(),
                ",; \r\n");

        int numFound = 0;
        for (int i = 0; expressions != null && i < expressions.length; i++) {
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("searchDeletedOnhold("
                        + expressions[i] + ") aborted");
            }
            numFound += searchDeletedOnhold(aborter, pu, expressions[i]);
        }
        return numFound;
    }

    /**
     * This method searches domain that have been deleted and onhold
     */
    public synchronized int searchDeletedOnhold(TaskAborter aborter,
                                                ProgressUpdater pu, String keyword) throws IOException {
        int numFound = 0;
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        final boolean tldCom = config.isTldCom();
        final boolean tldNet = config.isTldNet();
        final boolean tldOrg = config.isTldOrg();
        final int expire = config.getExpire();

        if (pu != null) {
            pu.updateProgress("Searching...", 10);
        }

        final IntegerHolder totalFound = new IntegerHolder();
        DomainEntry[] dlist = null;
        try {
            dlist = DomainHelper.deletedDomains(keyword, null, config.getSkip(),
                    config.getMaxResults(), tldCom, tldNet, tldOrg, false,
                    false, true, expire, config.isExcludeNumbers(), config
                    .isExcludeHyphens(), config.getLength(), config
                    .getNameOperator(), totalFound, aborter);
            config.setFound(totalFound.getValue());
        } catch (RuntimeException e) {
            if (ConfigManager.getInstance().isDebug()) {
                throw e;
            } else {
                DomainMain.getInstance().log(
                        "DomainManager.searchDeletedOnhold["
                                + file + "] failed", e);
            }
        }

        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for onhold-domains aborted");
        }
        if (dlist == null || dlist.length == 0) {
            DomainMain
                    .getInstance()
                    .debug(
                            "DomainManager.searchDeletedOnhold[" + file + "]"
                                    + " did not found any domains via"
                                    + " DomainHelper.deletedDomains now searching "
                                    + "etDeletedDomains");
            String[] deletedList = null;
            try {
                deletedList = DomainHelper.etDeletedDomains(keyword, tldCom,
                        tldNet, tldOrg, true, false, false, expire, config
                        .isExcludeNumbers(), config.isExcludeHyphens(),
                        config.getLength(), aborter);
            } catch (RuntimeException e) {
                if (ConfigManager.getInstance().isDebug()) {
                    throw e;
                } else {
                    DomainMain.getInstance().log(
                            "DomainManager.searchDeletedOnhold["
                                    + file + "] failed", e);
                }
            }
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for onhold-domains aborted");
            }

            if (deletedList == null || deletedList.length == 0
                    || ConfigManager.getInstance().isDeletedDP()) {
                DomainMain.getInstance().debug(
                        "DomainManager.searchDeletedOnhold["
                                + file + "]" + " did not found any domains via "
                                + "DomainHelper.deletedDomains and "
                                + "etDeletedDomains, now searching "
                                + "DomainHelper.domainpondDeletedDomains");

                try {
                    deletedList = DomainHelper.domainpondDeletedDomains(keyword,
                            0 /* page */, tldCom, tldNet, tldOrg, true, false,
                            false, expire, config.isExcludeNumbers(), config
                            .isExcludeHyphens(), config.getLength(),
                            aborter);
                } catch (RuntimeException e) {
                    if (ConfigManager.getInstance().isDebug()) {
                        throw e;
                    } else {
                        DomainMain.getInstance().log(
                                "DomainManager.searchDeletedOnhold["
                                        + file + "] failed", e);
                    }
                }
            }
            if (deletedList != null) {
                config.setFound(deletedList.length);
                numFound = deletedList.length;
            }
            final long createdOn = System.currentTimeMillis();
            for (int j = 0; deletedList != null && j < deletedList.length; j++) {
                if (breakMaxResults) {
                    if (j > 0 && j >= config.getMaxResults()) {
                        break;
                    }
                }
                if (filterDomainName(deletedList[j])) {
                    final DomainEntry de = new DomainEntry(deletedList[j],
                            DomainEntry.DELETED, createdOn);
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.searchDeletedOnhold ["
                                        + file + "] already contains "
                                        + de.getDomain());
                    }
                }
            }
        } else {
            if (dlist != null) {
                numFound = dlist.length;
            }
            for (int i = 0; dlist != null && i < dlist.length; i++) {
                if (breakMaxResults) {
                    if (i > 0 && i >= config.getMaxResults()) {
                        break;
                    }
                }

                if (filterDomainName(dlist[i])) {
                    final DomainEntry de = dlist[i];
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.searchDeletedOnhold [" + file
                                        + "] already contains " + de.getDomain());
                    }
                }
            }
        }
        firePropertyChange("domain", null, null);
        if (pu != null) {
            pu.updateProgress("Search completed.", 100);
        }
        return numFound;
    }

    /**
     * This method invokes DomainHelper.searchAvailableDomains API and updates
     * the domain entries with availability status
     */
    public synchronized int searchAvailable(TaskAborter aborter,
                                            ProgressUpdater pu) throws IOException {
        final String expressions[] = StringHelper.split(config.getExpression(),
                ",; \r\n");

        int numFound = 0;
        for (int i = 0; expressions != null && i < expressions.length; i++) {
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("searchAvailable("
                        + expressions[i] + ") aborted");
            }
            numFound += searchAvailable(aborter, pu, expressions[i]);
        }
        return numFound;
    }

    /**
     * This method searches domain that are deemed available
     */
    public synchronized int searchAvailable(TaskAborter aborter,
                                            ProgressUpdater pu, String keyword) throws IOException {
        int numFound = 0;
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }

        if (pu != null) {
            pu.updateProgress("Searching...", 10);
        }

        final String avail[] = DomainHelper.searchAvailableDomains(keyword, config
                .getTld(), aborter);
        if (avail != null) {
            config.setFound(avail.length);
        }

        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for available-domains aborted");
        }

        if (avail != null) {
            numFound = avail.length;
        }

        final long createdOn = System.currentTimeMillis();
        for (int j = 0; avail != null && j < avail.length; j++) {
            if (breakMaxResults) {
                if (j > 0 && j >= config.getMaxResults()) {
                    break;
                }
            }
            try {
                if (filterDomainName(avail[j])) {
                    final DomainEntry de = new DomainEntry(avail[j],
                            DomainEntry.AVAILABLE, createdOn);
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.searchAvailable [" + file
                                        + "] already contains " + de.getDomain());
                    }
                }
            } catch (IllegalArgumentException ignore) {
                continue;
            }
        }

        firePropertyChange("domain", null, null);
        if (pu != null) {
            pu.updateProgress("Search completed.", 100);
        }
        return numFound;

    }

    /**
     * This method invokes DomainHelper.searchRegisteredDomains API and updates
     * the domain entries
     */
    public synchronized int searchRegistered(TaskAborter aborter,
                                             ProgressUpdater pu) throws IOException {
        final String expressions[] = StringHelper.split(config.getExpression(),
                ",; \r\n");

        int numFound = 0;
        for (int i = 0; expressions != null && i < expressions.length; i++) {
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("searchRegistered("
                        + expressions[i] + ") aborted");
            }
            numFound += searchRegistered(aborter, pu, expressions[i]);
        }
        return numFound;
    }

    /**
     * This method searches domain that are registered
     */
    public synchronized int searchRegistered(TaskAborter aborter,
                                             ProgressUpdater pu, String keyword) throws IOException {
        int numFound = 0;
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        final boolean tldCom = config.isTldCom();
        final boolean tldNet = config.isTldNet();
        final boolean tldOrg = config.isTldOrg();
        final int expire = config.getExpire();

        if (pu != null) {
            pu.updateProgress("Searching...", 10);
        }
        final String registered[] = DomainHelper.searchRegisteredDomains(keyword, config
                .getSkip(), config.getMaxResults(), aborter);
        if (registered != null) {
            config.setFound(registered.length);
        }

        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for registered-domains aborted");
        }

        if (registered != null) {
            numFound = registered.length;
        }
        final long createdOn = System.currentTimeMillis();
        final int expiryDays = config.getExpire();
        // The 24L widens the expression to long before multiplying, so large day counts do not
        // overflow int.
        final long expireMillis = (expiryDays > 0) ? expiryDays * 24L * 60 * 60 * 1000 : 0;
        for (int j = 0; registered != null && j < registered.length; j++) {
            if (breakMaxResults) {
                if (j > 0 && j >= config.getMaxResults()) {
                    break;
                }
            }
            try {
                if (filterDomainName(registered[j])) {
                    final DomainEntry de = new DomainEntry(registered[j],
                            DomainEntry.REGISTERED, createdOn);
                    // if expire was specified, we need to read whois that
                    // is expensive
                    try {
                        if (expiryDays > 0) {
                            if (pu != null) {
                                pu.updateProgress("Checking Whois record for "+registered[j], -1);
                            }
                            // check if we have already loaded whois record
                            WhoisInfo whoisInfo = de.loadWhoisInfo();
                            if (whoisInfo == null) {
                                whoisInfo = WhoisHelper.getWhoisInfo(registered[j],
                                        "whois.internic.net",
                                        true);
                                if (whoisInfo != null) {
                                    de.setWhoisInfo(whoisInfo);
                                }
                                // pause between whois requests
                                try {
                                    Thread.currentThread().sleep(1000);
                                } catch (Exception ignore) {
                                }

                            }
                            if (whoisInfo != null && whoisInfo.isInitialized()) {
                                if (whoisInfo.getCreated() > 0) {
                                    final long delta = createdOn - whoisInfo.getCreated();
                                    if (delta > expireMillis) {
                                        DomainMain.getInstance().log("DomainManager.searchRegistered [" + file
                                                +"] skipping " + registered[j]
                                                + ", because it was registered on "
                                                + new Date(whoisInfo.getCreated())
                                                + ", whereas we need domains since "
                                                + expiryDays);
                                        // A skipped hit is never added. An entry with unknown or
                                        // failed WHOIS is still added.
                                        continue;
                                    }
                                    de.saveWhoisInfo();
                                }
                            }
                        }
                    } catch (Exception e) {
                        DomainMain.getInstance().log("DomainManager.searchRegistered [" + file
                                +"] failed to find whois", e);
                    }
                    if (!domains.add(de)) {
                    }
                }
            } catch (IllegalArgumentException ignore) {
                continue;
            }
        }
        firePropertyChange("domain", null, null);
        if (pu != null) {
            pu.updateProgress("Search completed.", 100);
        }
        return numFound;
    }


    /**
     * This method searches soon-to-expire domains for each expression and
     * updates the domain entries
     */
    public synchronized int searchExpiring(TaskAborter aborter,
                                           ProgressUpdater pu) throws IOException {
        final String expressions[] = StringHelper.split(config.getExpression(),
                ",; \r\n");

        int numFound = 0;
        for (int i = 0; expressions != null && i < expressions.length; i++) {
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("searchExpiring("
                        + expressions[i] + ") aborted");
            }
            numFound += searchExpiring(aborter, pu, expressions[i]);
        }
        return numFound;
    }

    /**
     * This method searches domain that will expire soon
     */
    public synchronized int searchExpiring(TaskAborter aborter,
                                           ProgressUpdater pu, String keyword) throws IOException {
        int numFound = 0;
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("No keyword specified");
        }
        final boolean tldCom = config.isTldCom();
        final boolean tldNet = config.isTldNet();
        final boolean tldOrg = config.isTldOrg();
        final int expire = config.getExpire();

        if (pu != null) {
            pu.updateProgress("Searching...", 10);
        }
        String[] expiringList = null;
        try {
            expiringList = DomainHelper.etDeletedDomains(keyword, tldCom, tldNet,
                    tldOrg, false, false, true, expire, config.isExcludeNumbers(),
                    config.isExcludeHyphens(),
                    config.getLength(), aborter);
        } catch (RuntimeException e) {
            if (ConfigManager.getInstance().isDebug()) {
                throw e;
            } else {
                DomainMain.getInstance().log(
                        "DomainManager.searchExpiring["
                                + file + "] failed", e);
            }
        }

        if (expiringList == null || expiringList.length == 0
                || ConfigManager.getInstance().isDeletedDP()) {
            DomainMain.getInstance().debug(
                    "DomainManager.searchExpiring["
                            + file + "] did not found any domains via "
                            + "DomainHelper.etDeletedDomains, now searching "
                            + "DomainHelper.domainpondDeletedDomains");

            try {
                expiringList = DomainHelper.domainpondDeletedDomains(keyword,
                        0 /* page */, tldCom, tldNet, tldOrg,
                        false, false, true, expire,
                        config.isExcludeNumbers(), config
                        .isExcludeHyphens(), config.getLength(),
                        aborter);
            } catch (RuntimeException e) {
                if (ConfigManager.getInstance().isDebug()) {
                    throw e;
                } else {
                    DomainMain.getInstance().log(
                            "DomainManager.searchExpiring["
                                    + file + "] failed", e);
                }
            }
        }
        if (expiringList
                != null) {
            config.setFound(expiringList
                    .length);

        }

        if (aborter
                != null && aborter.isAbort()) {
            throw new AbortException("Search for soon-to-expire domains aborted");
        }
        if (expiringList
                != null) {
            numFound = expiringList.length;

        }
        final long createdOn = System.currentTimeMillis();
        for (int j = 0; expiringList
                != null && j < expiringList.length; j++) {
            try {
                if (filterDomainName(expiringList[j])) {
                    final DomainEntry de = new DomainEntry(expiringList[j],
                            DomainEntry.EXPIRING_SOON,
                            createdOn);
                    if (!domains.add(de)) {
                        DomainMain.getInstance().log(
                                "DomainManager.searchExpiring [" + file
                                        + "] already contains "
                                        + de.getDomain());
                    }
                }
            } catch (IllegalArgumentException ignore) {
                continue;
            }
        }
        firePropertyChange("domain", null, null);
        if (pu != null) {
            pu.updateProgress("Search completed.", 100);

        }
        return numFound;
    }
    /**
     * This method crawls the yahoo/dmoz directories to get domain-names.
     *
     * @param pu indicates progress of the search
     * @return number domains found by crawling the yahoo/dmoz directories
     */
    public synchronized int crawlDir(TaskAborter aborter,
                                     ProgressUpdater pu) throws IOException {
        final long t = System.currentTimeMillis();
        int numFound = 0;
        final boolean yahooEnabled = config.isYahoo() || config.isYahooDir();

        final boolean dmozEnabled = config.isDmoz() || config.isDmozDir();
        if (!yahooEnabled && !dmozEnabled) {
            throw new IllegalArgumentException("Yahoo or DMOZ not specified");
        }

        if (pu != null) {
            pu.updateProgress("Crawling...", 10);
        }
        // get domains from yahoo directory:
        com.telnorix.domain.util.DomainHelper.CrawlEntry[] yahooDomains = null;
        if (yahooEnabled) {
            yahooDomains = com.telnorix.domain.util.DomainHelper.crawlYahooDir(config.getSkip(), config
                    .getMaxResults(), aborter);
        }
        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("crawl-directory aborted");
        }

        int domainCount = 0;
        if (yahooDomains != null) {
            for (int k = 0; k < yahooDomains.length; k++) {
                for (final Iterator iter = yahooDomains[k].links.iterator(); iter.hasNext();) {
                    final String domain = (String) iter.next();
                    domainCount++;
                    try {
                        if (filterDomainName(domain)) {
                            final DomainEntry de = new DomainEntry(domain,
                                    DomainEntry.DELETED, t);
                            // numFound counts filter passes, including duplicates that were not
                            // added. Only newly added entries get a category.
                            numFound++;
                            if (!domains.add(de)) {
                                DomainMain.getInstance().log(
                                        "DomainManager.crawlDir [" + file
                                                + "] already contains " + de.getDomain());
                            } else {
                                de.setYahooCategory(yahooDomains[k].category);
                            }
                        }
                    } catch (IllegalArgumentException ignore) {
                        continue;
                    }
                }
            }
        }

        // get domains from dmoz directory:
        com.telnorix.domain.util.DomainHelper.CrawlEntry[] dmozDomains = null;
        if (dmozEnabled) {
            dmozDomains = com.telnorix.domain.util.DomainHelper.crawlDmozDir(config.getSkip(), config
                    .getMaxResults(), aborter);
        }
        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("crawl-directory aborted");
        }
        if (dmozDomains != null) {
            for (int k = 0; k < dmozDomains.length; k++) {
                for (final Iterator iter = dmozDomains[k].links.iterator(); iter.hasNext();) {
                    final String domain = (String) iter.next();
                    domainCount++;
                    try {
                        if (filterDomainName(domain)) {
                            final DomainEntry de = new DomainEntry(domain,
                                    DomainEntry.DELETED, t);
                            numFound++;
                            if (!domains.add(de)) {
                                DomainMain.getInstance().log(
                                        "DomainManager.crawlDir [" + file
                                                + "] already contains " + de.getDomain());
                            } else {
                                de.setDmozCategory(dmozDomains[k].category);
                            }
                        }
                    } catch (IllegalArgumentException ignore) {
                        continue;
                    }
                }
            }
        }

        // we will run search from previous skip count
        config.setFound(domainCount);
        config.setSkip(config.getSkip() + config.getMaxResults());
        firePropertyChange("domain", null, null);
        if (pu != null) {
            pu.updateProgress("Crawling completed.", 100);
        }
        return numFound;

    }


    /**
     * This method looks up SOA records from DNS servers for all domains
     * that have no dns info yet.
     */
    public synchronized int dnsSearch(TaskAborter aborter,
                                      ProgressUpdater pu) throws IOException {
        return dnsSearch(aborter, pu, new ArrayList(domains));
    }

    /**
     * This method looks up SOA records for the list of domains that have no
     * dns info yet
     */
    public static int dnsSearch(TaskAborter aborter,
                                final ProgressUpdater pu, final ArrayList domainList)
            throws IOException {

        final ArrayList exceptions = new ArrayList();
        final ArrayList validSearches = new ArrayList();
        final ArrayList invalidSearches = new ArrayList();
        final ArrayList processed = new ArrayList();

        final ArrayList toBeProcessed = new ArrayList();
        final long t = System.currentTimeMillis();
        for (Iterator iter = domainList.iterator(); iter.hasNext();) {
            final DomainEntry de = (DomainEntry) iter.next();
            if (de.getWhoisInfo() != null && (de.getWhoisInfo().hasDns() || de.getWhoisInfo().getDnsTS() != 0)) {
                continue;
            }
            toBeProcessed.add(Boolean.TRUE);
            try {
                String dns[] = null;
                final String d = NetFacade.getDomain(de.getDomain());
                final WhoisInfo whois = de.getWhoisInfo();
                // An entry without WhoisInfo gets an empty one from getWhoisInfo.
                whois.setDomain(d);
                final DnsUtil.SOA soa =  DnsUtil.soa(d);
                // A SOA without an admin field records neither success nor failure, and the DNS
                // timestamp stays 0, so the entry is retried next time.
                if (soa != null && soa.admin != null && soa.admin.length() > 0) {
                    dns = new String[] {
                            soa.admin, soa.host
                    };
                    whois.setDns(dns);
                    whois.setDnsTS(t);
                    de.setLastChecked(System.currentTimeMillis());
                    validSearches.add(de.getDomain());
                }
            } catch (Exception e) {
                DomainMain.getInstance().debug(
                        "Whois failed to get dns for "
                                + de.getDomain(), e);
                exceptions.add(e);
                invalidSearches.add(de.getDomain());
            } finally {
                processed.add(Boolean.TRUE);
            }
        }

        boolean timedOut = false;
        final long maxTime = (long) ConfigManager.getInstance()
                .getMaxNetRequestTimeout()
                * toBeProcessed.size();
        int count = 0;
        while (processed.size() != toBeProcessed.size()) {
            if (aborter != null && aborter.isAbort()) {
                break;
            }
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
            }
            final long delta = System.currentTimeMillis() - t;
            if (delta > maxTime) {
                DomainMain.getInstance().log(
                        "Dns aborted timed out [" + delta + "]");
                exceptions.add(new IOException(
                        "Domain search-request timed out [" + delta + "]"));
                timedOut = true;
                break;
            }
            count++;
        }
        final long regdomainstime = (System.currentTimeMillis() - t);
        if (ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug(
                    "DomainManager.searchDns initialized "
                            + processed.size() + "/" + toBeProcessed.size()
                            + " domains in " + regdomainstime);
        }
        // finally, save
        for (Iterator iter = domainList.iterator(); iter.hasNext();) {
            final DomainEntry de = (DomainEntry) iter.next();
            try {
                de.saveWhoisInfo();
            } catch (Exception e) {
                DomainMain
                        .getInstance()
                        .log(
                                "DomainManager failed to save whois"
                                        + " info information for domain "
                                        + de.getDomain(), e);
            }
        }
        if (exceptions.size() > 0) {
            // some searches succeeded and some failed
            if (validSearches.size() > 0) {
                if (timedOut && exceptions.size() == 1) {
                    throw new SearchFailedException(
                            "Timed out while searching [" + invalidSearches
                                    + "] failed, but searches at ["
                                    + validSearches + "] succeeded",
                            exceptions, validSearches, invalidSearches);
                } else {
                    throw new SearchFailedException(
                            "Partial partial failure searching at ["
                                    + invalidSearches
                                    + "] failed, but searches at ["
                                    + validSearches + "] succeeded", exceptions,
                            validSearches, invalidSearches);
                }
                // all searches failed
            } else {
                throw new SearchFailedException(
                        "Failed to searches whois at " + invalidSearches,
                        exceptions, validSearches, invalidSearches);
            }
        }
        return processed.size();
    }

    /**
     * This method invokes whois for all monitored domains and determines if
     * domains have become available. Domains that became available are returned.
     */
    public synchronized ArrayList monitor(TaskAborter aborter,
                                         ProgressUpdater pu) throws IOException {
        return monitor(aborter, pu, new ArrayList(domains));
    }

    /**
     * This method monitors list of domains searching for availability
     */
    public static ArrayList monitor(TaskAborter aborter,
                                           final ProgressUpdater pu, final ArrayList domainList)
            throws IOException {

        final ArrayList exceptions = new ArrayList();
        final ArrayList validSearches = new ArrayList();
        final ArrayList invalidSearches = new ArrayList();
        final List processed = Collections.synchronizedList(new ArrayList());

        final ArrayList toBeProcessed = new ArrayList();
        final ArrayList availableList = new ArrayList();
        final long t = System.currentTimeMillis();
        for (Iterator iter = domainList.iterator(); iter.hasNext();) {
            final DomainEntry de = (DomainEntry) iter.next();
            final long diff = t - de.getMonitorDate();
            // 24 × 60 × 60 × 1000 = 86,400,000 ms. This still fits in an int.
            if (!de.isMonitor() || de.isMonitorAvailable() || (de.getWhoisInfo() != null && diff <= 24 * 60 * 60 * 1000)) {
                continue;
            }
            toBeProcessed.add(Boolean.TRUE);
            tpool.allocateThread(new Runnable() {
                public void run() {
                    try {
                        if (pu != null) {
                            pu.updateProgress("Processing "
                                    + de.getDomain() + " ["
                                    + processed.size() + "/"
                                    + toBeProcessed.size() + "]",
                                    processed.size(), toBeProcessed
                                    .size(), 5);
                        }
                        // The check time is stamped before the request, so a failed check also
                        // waits 24 hours before the next try.
                        de.setMonitorDate(t);
                        String[] dns = null;
                        if (de.getWhoisInfo() != null) {
                            dns = de.getWhoisInfo().getDns();
                        }
                        final WhoisInfo whois = WhoisHelper
                                .getWhoisInfo(de.getDomain(), null,
                                        ConfigManager.getInstance()
                                                .isQuickWhois());
                        // pause between whois requests
                        try {
                            Thread.currentThread().sleep(1000);
                        } catch (Exception ignore) {

                        }
                        if (!whois.hasDns() && dns != null) {
                            whois.setDns(dns);
                        }
                        if (whois.getDomain() == null) {
                            whois.setDomain(de.getDomain());
                        }
                        de.setWhoisInfo(whois);
                        if (whois != null) {
                            final Boolean available = whois.isAvailable();
                            if (available != null) {
                                if (available.booleanValue()) {
                                    de
                                            .setStatus(DomainEntry.AVAILABLE);
                                    de.setMonitor(false);
                                    de.setMonitorAvailable(true);
                                    synchronized (availableList) {
                                        availableList.add(de);
                                    }
                                } else {
                                    de
                                            .setStatus(DomainEntry.REGISTERED);
                                }
                            }
                            final long created = whois.getCreated();
                            if (created > 0) {
                                de.setDate(created);
                            }
                        }
                        de.setLastChecked(System.currentTimeMillis());
                    } catch (Exception e) {
                        DomainMain.getInstance().debug(
                                "Whois failed to get monitor for "
                                        + de.getDomain(), e);
                        exceptions.add(e);
                        invalidSearches.add(de.getDomain());
                    } finally {
                        processed.add(Boolean.TRUE);
                        if (pu != null) {
                            pu.updateProgress("Processed "
                                    + de.getDomain() + " ["
                                    + processed.size() + "/"
                                    + toBeProcessed.size() + "]",
                                    processed.size(), toBeProcessed
                                    .size(), 5);
                        }
                    }
                }
            });
        }

        // wait for all threads to finish.
        boolean timedOut = false;
        final long maxTime = (long) ConfigManager.getInstance()
                .getMaxNetRequestTimeout()
                * toBeProcessed.size();
        int count = 0;
        while (processed.size() != toBeProcessed.size()) {
            if (aborter != null && aborter.isAbort()) {
                break;
            }
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
            }
            final long delta = System.currentTimeMillis() - t;
            if (delta > maxTime) {
                DomainMain.getInstance().log(
                        "Monitor aborted timed out [" + delta + "]");
                exceptions.add(new IOException(
                        "Domain search-request timed out [" + delta + "]"));
                timedOut = true;
                break;
            }
            count++;
        }
        final long regdomainstime = (System.currentTimeMillis() - t);
        if (ConfigManager.getInstance().isDebug()) {
            DomainMain.getInstance().debug(
                    "DomainManager.monitor initialized "
                            + processed.size() + "/" + toBeProcessed.size()
                            + " domains in " + regdomainstime);
        }
        // finally, save
        for (Iterator iter = domainList.iterator(); iter.hasNext();) {
            final DomainEntry de = (DomainEntry) iter.next();
            try {
                de.saveWhoisInfo();
            } catch (Exception e) {
                DomainMain
                        .getInstance()
                        .log(
                                "DomainManager failed to monitor"
                                        + " for domain "
                                        + de.getDomain(), e);
            }
        }
        if (exceptions.size() > 0) {
            // some searches succeeded and some failed
            if (validSearches.size() > 0) {
                if (timedOut && exceptions.size() == 1) {
                    throw new SearchFailedException(
                            "Timed out while monitoring [" + invalidSearches
                                    + "] failed, but monitoring ["
                                    + validSearches + "] succeeded",
                            exceptions, validSearches, invalidSearches);
                } else {
                    throw new SearchFailedException(
                            "Partial partial failure monitoring ["
                                    + invalidSearches
                                    + "] failed, but monitoring ["
                                    + validSearches + "] succeeded", exceptions,
                            validSearches, invalidSearches);
                }
                // all searches failed
            } else {
                throw new SearchFailedException(
                        "Failed to monitor " + invalidSearches,
                        exceptions, validSearches, invalidSearches);
            }
        }
        return availableList;
    }


    /**
     * This method changes file associated with manager
     */
    public synchronized void rename(final File newFile) throws Exception {
        DomainManagerFactory.removeDomainManager(this.file.getAbsolutePath(), this);
        this.file = newFile;
        if (LicenseManager.isJnlpEnabled()) {
            this.xmldata = new XmlMetaData(this.file.getName(), null, DomainMain
                    .getInstance());
        } else {
            this.xmldata = new XmlMetaData(this.file.getAbsolutePath(), null,
                    null);
        }
        DomainManagerFactory.addDomainManager(this);
        firePropertyChange("domain", null, null);
    }

    public void setFile(File newFile) throws Exception {
        rename(newFile);
    }

    public File getFile() {
        return file;
    }

    protected void setBatchJob(BatchJob bj) {
        this.batchJob = bj;
    }

    /**
     * Reuses the first batch job that matches the file name, or creates and registers one named
     * after the file without its extension. The job is always rebound to this manager's current
     * config and file. Any domain type outside -1 to 8 throws.
     */
    public synchronized BatchJob getBatchJob() throws Exception{
        int newSchedulerCreated = 0;
        // see if batch job exists
        if (batchJob == null) {
            final BatchJob[] bjobs = DomainMain.getInstance().getBatchManager().matches(file.getName());
            if (bjobs != null && bjobs.length > 0) {
                batchJob = bjobs[0];
            } else {
                newSchedulerCreated = 1;
                batchJob = new BatchJob();
                String name = file.getName();
                int pos = name.lastIndexOf('.');
                if (pos != -1) {
                    name = name.substring(0, pos);
                }
                batchJob.setJobName(name);
                DomainMain.getInstance().getBatchManager().add(batchJob);
            }
        }
        batchJob.setConfig(config);
        final ArrayList filenames = new ArrayList();
        filenames.add(file.getAbsolutePath());
        batchJob.setDomainFileNames(filenames);
        batchJob.setDomainManager(this);

        switch (config.getDomainType()) {
            case -1:

                break;
            case DomainEntry.DELETED:
                break;
            case DomainEntry.ONHOLD:
                break;
            case DomainEntry.AVAILABLE:
                break;
            case DomainEntry.REGISTERED:
                break;
            case DomainEntry.EXPIRING_SOON:
                break;
            case DomainEntry.DELETED_ONHOLD:
                break;
            case DomainEntry.NEWLY_DELETED:
                break;
            case DomainEntry.DIR_CRAWL:

                break;
            case DomainEntry.MONITOR:

                break;
            default:
                throw new IllegalArgumentException("Illegal domain-type "
                        + config.getDomainType());
        }
        return  batchJob;
    }

    public synchronized void forceSave() throws Exception {
        this.dirty = true;
        save();
    }

    /**
     * Reads the file twice: once to count lines for progress, then to import them. Lines that fail
     * to parse are logged and skipped. Duplicates are dropped by the set without being counted as
     * failures, but they still increment imported.
     */
    public synchronized int importDomains(TaskAborter aborter, ProgressUpdater pu, final File file) throws IOException {
        final BufferedReader rd = new BufferedReader((new FileReader(file)));
        int count = 0;
        String line = null;
        while ((line = rd.readLine()) != null) {
            count++;
        }
        rd.close();
        final BufferedReader r = new BufferedReader((new FileReader(file)));

        int imported = 0;
        if (pu != null) {
            pu.updateProgress("Importing domains from "+file, 0);
        }
        DomainEntry lastDomain = null;
        while ((line = r.readLine()) != null) {
            try {
                if (aborter != null && aborter.isAbort()) {
                    // The abort thrown inside the loop is caught by the generic handler, which
                    // logs it and continues. The check after the loop is what actually stops the
                    // import.
                    throw  new AbortException("import aborted");
                }
                final DomainEntry de = DomainEntry.importString(line);
                lastDomain = de;
                domains.add(de);
                imported++;
                if ((imported % 100) == 0) {
                    if (pu != null) {
                        pu.updateProgress("Importing "+lastDomain.getDomain()+" [" + imported + "/" + count + "]", imported, count, 20);
                    }
                }
            } catch (IllegalArgumentException e) {
                DomainMain.getInstance().log("Failed to import " + line + "==>" + e);
                continue;
            } catch (Exception e) {
                DomainMain.getInstance().log("Failed to import " + line, e);
                continue;
            }
        }
        r.close();
        if (aborter != null && aborter.isAbort()) {
            throw  new AbortException("import aborted");
        }
        if (pu != null) {
            pu.updateProgress("Importing " + imported + " domains from " + file+", now updating tables...", 80);
        }

        if (imported > 0 && lastDomain != null) {
            firePropertyChange("domain", null, lastDomain, aborter, pu);
        }
        if (pu != null) {
            pu.updateProgress("Importing " + imported + " domains from " + file, 100);
        }
        return imported;
    }

    protected synchronized void firePropertyChange(final String type, Object oldObj, Object newObj) {
        firePropertyChange(type, oldObj, newObj, null, null);
    }

    /**
     * Marks the manager dirty and clears sorted caches, then calls every listener in turn on this
     * thread. The event always carries null old and new values, whatever the caller passed. The
     * final loop waits until all listeners are recorded, and it may be cancelled by the aborter.
     */
    protected synchronized void firePropertyChange(final String type, Object oldObj, Object newObj, final TaskAborter aborter, final ProgressUpdater pu) {
        this.dirty = true;
        this.cache.clear();
        System.gc();
        final Thread threads[] = new Thread[listeners.size()];
        // Iterates over a copy so a listener can register others without causing a
        // ConcurrentModificationException.
        final Iterator iter = new ArrayList(listeners).iterator();
        final PropertyChangeEvent evt = new PropertyChangeEvent(this, "domain", null, null);
        int count = 0;
        final ArrayList notified = new ArrayList();
        while (iter.hasNext()) {
            if (aborter != null && aborter.isAbort()) {
                throw  new AbortException("import aborted");
            }
            final PropertyChangeListener listener = (PropertyChangeListener) iter.next();
            try {
            listener.propertyChange(evt);
            } catch (Exception e) {
                DomainMain.getInstance().log("DomainManager failed to notify domains "+listener);
            } finally {
                notified.add(listener);
            }
        }
        final long beginTimeMillis = System.currentTimeMillis();
        while (notified.size() < threads.length) {
            if (aborter != null && aborter.isAbort()) {
                throw  new AbortException("import aborted");
            }
            final long delta = System.currentTimeMillis() - beginTimeMillis;
            try { Thread.currentThread().sleep(2000); } catch (InterruptedException ignore) {}
        }
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // The same listener is added only once.
        if (listeners.indexOf(listener) == -1) {
            listeners.add(listener);
        }
    }

    ArrayList listeners = new ArrayList();

    /**
     * This method exports domains to a file
     */
    public synchronized void exportDomains(File file) throws IOException {
        final PrintWriter pr = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        pr.println(DomainEntry.exportHeading(this.config));
        final Iterator iter = domains.iterator();
        while (iter.hasNext()) {
            final DomainEntry de = (DomainEntry) iter.next();
            pr.println(de.exportString(this.config));
        }
        pr.close();
    }

    /**
     * This method saves domain manager as XML
     */
    public synchronized void save() throws Exception {
        clearCache();
        if (!dirty) {
            return;
        }
        final XmlMetaData.Attribute root = xmldata.getRoot();
        final XmlMetaData.Attribute[] attrs = root.getAttributes("DomainEntry");
        for (int i = 0; i < attrs.length; i++) {
            if (!xmldata.removeAttribute(attrs[i])) {
                System.out.println("#### DomainManager.save unable to remote attr " + attrs[i]);
            }
        }

        final XmlMetaData.Attribute[] cattrs = root.getAttributes("DomainConfig");
        for (int i = 0; i < cattrs.length; i++) {
            xmldata.removeAttribute(cattrs[i]);
        }

        int i = 0;
        Iterator iter = domains.iterator();
        while (iter.hasNext()) {
            final DomainEntry entry = (DomainEntry) iter.next();
            i++;
            xmldata.addAttribute(entry.toXml());

        }
        if (config != null) {
            xmldata.addAttribute(config.toXml());
        }
        xmldata.save();
        ConfigManager.getInstance().markDirty(file.getName());
        this.dirty = false;
        config.setDirty(false);
    }

    public int hashCode() {
        return file.hashCode();
    }

    /**
     * Equality compares only the file hash codes. A non-DomainManager argument throws
     * ClassCastException.
     */
    public boolean equals(Object another) {
        final DomainManager other = (DomainManager) another;
        return file.hashCode() == other.file.hashCode();
    }

    public String toString() {
        return "DomainManager@" + file;
    }

    protected transient BatchJob batchJob;
    protected DomainConfig config;
    protected TreeSet domains;

    protected File file;
    protected XmlMetaData xmldata;
    // cached previous keywords
    protected transient String lastKeywords;
    protected transient Map cache;
    /**
     * Defaults to true. Set the property to "false" to scan every returned hit.
     */
    protected static boolean breakMaxResults = ConfigManager.getInstance()
            .getBooleanProperty("plexdomain.break.max.results", "true");
    /**
     * One shared pool for all managers. Static workers therefore compete across files.
     */
    protected static ThreadPool tpool = new ThreadPool(new ThreadGroup("DomainEntries"),
            ConfigManager.getInstance().getDomainThreads());

    static {
        tpool.setMaxIdleThreads(5);
    }

    public static void main(String[] args) throws Exception {
        final DomainManager dm = new com.telnorix.domain.DomainManager(args[0], null);
        final DomainEntry[] entries = dm.getAll();
        for (int i = 0; i < entries.length; i++) {
            System.out.println(entries[i]);
        }
    }
}
