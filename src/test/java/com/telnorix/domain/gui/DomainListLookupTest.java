/*
 * Imports a six-line names file into a new list, runs either the DNS search or the WHOIS
 * availability search over every entry, and returns the entries keyed by domain name. Each test
 * makes one such list and then checks the results. The DNS test checks the ordered DNS arrays. The
 * WHOIS test checks status, creation and expiry dates, contacts, the saved .whois files and one
 * whois cache key.
 */
package com.telnorix.domain.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The DNS and WHOIS tabs of a list window over names imported from a text file (File > Import),
 * run as the tabs' Look up all buttons run them, against the stand-ins.
 */
public class DomainListLookupTest {
    @Test
    public void dnsTabGivesEachNameItsSoa() throws Exception {
        Map<String, DomainEntry> rows = lookUp(true);
        // getDns is compared as an ordered array, so the order of its two names matters as much as
        // their text.
        assertArrayEquals(new String[] { "hostmaster.acmewidgets.com", "ns1.acmewidgets.com" },
                rows.get("acmewidgets.com").getWhoisInfo().getDns());
        assertArrayEquals(new String[] { "postmaster.oldmill.co.uk", "ns1.oldmill.co.uk" },
                rows.get("oldmill.co.uk").getWhoisInfo().getDns());
        // lostlinks.com gets no DNS answer, so only hasDns is checked, not an array.
        assertFalse(rows.get("lostlinks.com").getWhoisInfo().hasDns());
    }

    /** Each row gets its availability, dates and contacts; registered ones are kept in <name>.whois. */
    @Test
    public void whoisTabGivesEachNameItsRecord() throws Exception {
        Map<String, DomainEntry> rows = lookUp(false);
        // Parsed days fall at local midnight, so getDate and getExpires must equal that day's
        // start in milliseconds in the default time zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Each row is {name, creation day, expiry day}.
        for (String[] registered : new String[][] { { "acmewidgets.com", "1999-01-15", "2009-01-15" },
                { "bluefrog.net", "2001-11-15", "2005-11-15" }, { "greenleaf.org", "1998-08-04", "2008-08-04" },
                { "oldmill.co.uk", "2002-06-10", "2006-06-10" } }) {
            DomainEntry row = rows.get(registered[0]);
            assertEquals(WhoisInfo.REGISTERED, row.getStatus());
            assertEquals(day.parse(registered[1]).getTime(), row.getDate());
            assertEquals(day.parse(registered[2]).getTime(), row.getWhoisInfo().getExpires());
            // The .whois file is looked for in the config directory, not in the temporary
            // directory holding the list.
            assertTrue(new File(ConfigManager.getConfigDir(), registered[0] + ".whois").exists());
        }
        WhoisInfo acme = rows.get("acmewidgets.com").getWhoisInfo();
        // Only the first contact line is checked; its text is the surname, a comma, the first
        // name, two spaces and the mail address.
        assertEquals("Doe, Jane  jane@acmewidgets.com", acme.getAdminContact()[0]);
        assertEquals("Roe, Richard  noc@acmewidgets.com", acme.getTechnicalContact()[0]);
        assertEquals(WhoisInfo.AVAILABLE, rows.get("freshname.net").getStatus());
        assertEquals(WhoisInfo.AVAILABLE, rows.get("lostlinks.com").getStatus());
        // The cache key is the whois server name and the domain joined by a dot.
        assertNotNull(DomainMain.getInstance().getWhoisCache().get("whois.whois.internic.net.freshname.net"));
    }

    /** A new list window over the test names, imported from a text file, after its DNS or WHOIS look-up of all. */
    private static Map<String, DomainEntry> lookUp(boolean dns) throws Exception {
        WizardTesting.program();
        // A new temporary directory per call gives each test its own names.txt and names.xml
        // paths.
        File dir = Files.createTempDirectory("list").toFile();
        File names = new File(dir, "names.txt");
        Files.write(names.toPath(), "acmewidgets.com\nbluefrog.net\ngreenleaf.org\noldmill.co.uk\nlostlinks.com\nfreshname.net\n"
                .getBytes());
        DomainManager list = DomainManagerFactory.getDomainManager(new File(dir, "names.xml").getPath());
        // importDomains returns how many names it added; 6 shows that the trailing newline adds no
        // seventh row.
        assertEquals(6, list.importDomains(new TaskAborter(), null, names));
        // The searches below fill in these same entries, which is why the rows are read from this
        // list afterwards.
        ArrayList all = list.getAllAsSortedList(null);
        if (dns) {
            DomainManager.dnsSearch(new TaskAborter(), null, all);
        } else {
            DomainManager.availablePowerSearch(new TaskAborter(), null, all);
        }
        // Keys come from getDomain; the six names are distinct, so no entry overwrites another.
        Map<String, DomainEntry> rows = new HashMap<>();
        for (Object row : all) {
            rows.put(((DomainEntry) row).getDomain(), (DomainEntry) row);
        }
        return rows;
    }
}
