package com.telnorix.domain.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that build a list from the web stand-in's sites (stubs/web/data), run as their windows
 * run them: New search, New deleted list, Stats, Crawl job and New available domains.
 */
public class WebListJobsTest {
    // the domain types of a search (DomainConfig): the panel's Domains choice
    static final int DELETED = 0, ON_HOLD = 1, AVAILABLE = 2, REGISTERED = 3, EXPIRING = 4,
            DELETED_ON_HOLD = 5, NEWLY_DELETED = 6, CRAWL = 7;

    /**
     * program() sets the settings folder and waits for the trial reminder, so the jobs below run
     * with the program already up.
     */
    @BeforeClass
    public static void start() throws Exception {
        WizardTesting.program();
    }

    /** Domain > New > New search with the panel's defaults: deleted .com names of 60 days. */
    @Test
    public void searchListsTheKeywordsDeletedNames() throws Exception {
        assertEquals(names("widget-hub.com", "widgetworld.com"), search(DELETED, ".com", "widget"));
    }

    /** Each status and TLD of a search gives its own names only. */
    @Test
    public void eachStatusAndTldGivesItsOwnNames() throws Exception {
        assertEquals(names("widgetmill.net"), search(ON_HOLD, ".net", "widget"));
        assertEquals(names("frogpond.net", "tinyfrog.net"), search(DELETED_ON_HOLD, ".net", "frog"));
        assertEquals(names("widgetzone.com"), search(NEWLY_DELETED, ".com", "widget"));
        assertEquals(names("greenleaf.org"), search(EXPIRING, ".org", "leaf"));
        assertEquals(names("acmewidgets.com"), search(REGISTERED, ".com", "widget"));
        // whois.net's answer for frog.com, and the name generator's names of the keyword
        assertEquals(names("frog.com", "frog.net", "frog.org", "froghq.com", "frogonline.com",
                "frogshop.com", "myfrog.com", "thefrog.com"), search(AVAILABLE, ".com", "frog"));
    }

    /**
     * A site that turns the search away (its home page) hands the search of deleted names to the
     * next: deleteddomains.com, whois.net (which is asked no TLD), expiredtraffic.com,
     * domainpond.com.
     */
    @Test
    public void fallbackSitesAnswerInTurn() throws Exception {
        Path closed = Path.of("stubs/web/data/closed.txt");
        // The closed-sites file is shared by the web stubs, so its bytes are kept and the finally
        // block puts them back even when an assertion fails partway.
        byte[] kept = Files.readAllBytes(closed);
        try {
            // Each step closes one more site, so the deleted-name search falls through to the next
            // site in the order the Javadoc lists.
            Files.writeString(closed, "www.deleteddomains.com\n");
            // whois.net is asked no TLD, so a .net search can return a .com name; only its
            // presence is checked.
            assertTrue(search(DELETED, ".net", "o").contains("lostlinks.com"));
            Files.writeString(closed, "www.deleteddomains.com\nwww.whois.net\n");
            assertEquals(names("frogleap.net", "frogpond.net", "gonepage.net"),
                    search(DELETED, ".net", "g"));
            Files.writeString(closed, "www.deleteddomains.com\nwww.whois.net\nwww.expiredtraffic.com\n");
            assertEquals(names("frogleap.net", "frogpond.net"), search(DELETED, ".net", "fro"));
            Files.writeString(closed, "www.deleteddomains.com\nwww.whois.net\nwww.expiredtraffic.com\n"
                    + "www.domainpond.com\n");
            // With all four sites closed, the search yields no names rather than failing.
            assertEquals(names(), search(DELETED, ".net", "p"));
        } finally {
            Files.write(closed, kept);
        }
    }

    /** Domain > New > New deleted list: the lists by TLD and length, then one list's names. */
    @Test
    public void deletedListOfATldAndLength() throws Exception {
        Map<String, DomainHelper.DeletedList> lists = new TreeMap<>();
        for (DomainHelper.DeletedList list : DomainHelper.getDeletedList(new TaskAborter())) {
            // The key joins TLD, length and excludeHN: ".com" and 9 give ".com9", or ".com9
            // without" when excludeHN is set.
            lists.put(list.tld + list.length + (list.excludeHN ? " without" : ""), list);
        }
        assertEquals(2, lists.get(".com9").total);
        DomainManager m = manager(new DomainConfig());
        // A limit of 100 is far above the two names expected.
        m.getConfig().setMaxResults(100);
        m.searchDeletedList(lists.get(".com9 without"), new TaskAborter(), null, false);
        assertEquals(names("lostlinks.com"), names(m));
        // The same manager runs both lists; this holds whether or not the first list's names stay,
        // since lostlinks.com is in both.
        m.searchDeletedList(lists.get(".com9"), new TaskAborter(), null, false);
        assertEquals(names("lostlinks.com", "widgets4u.com"), names(m));
    }

    /** Domain > Stats: all, .com, .net and .org counted from the names' statuses and days. */
    @Test
    public void statsCountTheNamesOfEachTld() throws Exception {
        DomainHelper.Stats[] stats = DomainHelper.getDeletedStats(new TaskAborter());
        int[][] counts = new int[4][];
        for (int i = 0; i < 4; i++) {
            DomainHelper.Stats s = stats[i];
            counts[i] = new int[] { s.getDomainsRegistered(), s.getDomainsRegistered24(),
                    s.getDomainsOnHold(), s.getDomainsOnHold60(), s.getDomainsOnHold7(),
                    s.getDomainsDeleted(), s.getDomainsDeleted60(), s.getDomainsDeleted30(),
                    s.getDomainsDeleted7(), s.getDomainsDeleted24() };
        }
        // Columns follow the getter order above. Each narrower window never counts more than the
        // wider one, e.g. deleted 11, 10, 9, 6 and 4 for the whole row.
        assertEquals("[4, 1, 4, 3, 2, 11, 10, 9, 6, 4]", Arrays.toString(counts[0]));
        assertEquals("[1, 0, 1, 1, 1, 5, 4, 4, 3, 2]", Arrays.toString(counts[1]));
        assertEquals("[1, 1, 2, 1, 1, 3, 3, 3, 2, 1]", Arrays.toString(counts[2]));
        assertEquals("[1, 0, 1, 1, 0, 3, 3, 2, 1, 1]", Arrays.toString(counts[3]));
    }

    /**
     * Domain > New > Crawl job: of the directory pages' links only those whose domain has no MX
     * and no SOA; a second crawl reads the (gzip-compressed) Yahoo pages from the cache.
     */
    @Test
    public void crawlKeepsTheLinksOfDeadNames() throws Exception {
        // Each run uses a fresh manager, and the cached second run must give the same three names
        // as the first.
        for (int run = 0; run < 2; run++) {
            DomainConfig c = new DomainConfig();
            c.setDomainType(CRAWL);
            c.setYahooDir(true);
            c.setDmozDir(true);
            c.setSkip(0);
            c.setMaxResults(100);
            DomainManager m = manager(c);
            m.crawlDir(new TaskAborter(), null);
            assertEquals(names("www.gonepage.net", "www.lostlinks.com", "www.oldtimer.org"), names(m));
        }
    }

    /**
     * Domain > New > New available domains: the keyword with the prefixes, suffixes and TLDs and
     * the name generator's names, each checked in the whois stand-in.
     */
    @Test
    public void availableNamesAreMadeAndChecked() throws Exception {
        DomainConfig c = new DomainConfig();
        c.setExpression("bluefrog");
        c.setTld(".com,.net");
        c.setPrefix("my");
        c.setSuffix("hq");
        DomainManager m = manager(c);
        m.createDomainsByKeywords(new TaskAborter());
        assertEquals(names("bluefrog.com", "bluefrog.net", "bluefroghq.com", "bluefroghq.net",
                "bluefrogonline.com", "bluefrogshop.com", "mybluefrog.com", "mybluefrog.net",
                "mybluefroghq.com", "mybluefroghq.net", "thebluefrog.com"), names(m));
        // availablePowerSearch is static and checks the list it is given, here every entry of the
        // manager.
        DomainManager.availablePowerSearch(new TaskAborter(), null, m.getAllAsSortedList(null));
        for (DomainEntry e : m.getAll()) {
            // The domain is the failure text, so a failure names the entry. Only bluefrog.net is
            // registered in the whois stub.
            assertEquals(e.getDomain(), e.getDomain().equals("bluefrog.net") ? WhoisInfo.REGISTERED
                    : WhoisInfo.AVAILABLE, e.getStatus());
        }
    }

    /**
     * A new list window's search as its panel sets it: names containing the keyword, of any
     * length; deleted ones in the last 60 days (the panel's default).
     */
    static TreeSet<String> search(int type, String tld, String keyword) throws Exception {
        DomainConfig c = new DomainConfig();
        c.setDomainType(type);
        // Only the deleted types take a period; every other type searches any duration.
        c.setDomainDuration(type == DELETED || type == DELETED_ON_HOLD
                ? DomainConfig.DURATION_LAST60 : DomainConfig.DURATION_ANY);
        c.setTld(tld);
        c.setExpression(keyword);
        c.setNameOperator(6);
        c.setLengthOperator(12);
        c.setSkip(0);
        c.setMaxResults(100);
        DomainManager m = manager(c);
        m.search(new TaskAborter(), null, false);
        return names(m);
    }

    static DomainManager manager(DomainConfig config) throws Exception {
        // Each manager gets its own new, empty temp file, so one test's entries never show in
        // another's.
        File file = File.createTempFile("temp", "searchdomain");
        file.deleteOnExit();
        DomainManager m = DomainManagerFactory.getDomainManager(file.getAbsolutePath());
        m.setConfig(config);
        return m;
    }

    /**
     * The TreeSet sorts and drops repeats, so assertions compare the names whatever the order or
     * duplicates.
     */
    static TreeSet<String> names(DomainManager m) {
        TreeSet<String> names = new TreeSet<>();
        for (DomainEntry e : m.getAll()) {
            names.add(e.getDomain());
        }
        return names;
    }

    static TreeSet<String> names(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }
}
