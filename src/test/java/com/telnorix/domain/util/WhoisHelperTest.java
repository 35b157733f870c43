/*
 * Checks WhoisHelper's static functions and the WhoisInfo they fill. getWhoisServer maps a domain
 * to a whois host by its suffix. updateWhois and updateContact read a record's lines into a
 * WhoisInfo, and isAvailable reads a record as free, taken or unknown. parseDate turns date text
 * into epoch millis. getWhoisInfo answers from a <name>.whois file while it is under 24 hours old;
 * its test first points plexdomain.config.dir at a temporary directory when none is set, then
 * calls DomainMain.getInstance() before anything is saved.
 */
package com.telnorix.domain.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.WhoisInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.stream.IntStream;

import org.junit.Test;

/** The rules the whois jobs rest on: the suffix map, the parsing of a record, the 24-hour file. */
public class WhoisHelperTest {
    @Test
    public void suffixMapPicksTheFirstServerThatMatches() {
        // Each row is a domain and then its expected server. Case is ignored ("BlueFrog.NET").
        // "cam.ac.uk" must give whois.ja.net while "oldmill.co.uk" gives whois.nic.uk, and
        // "x.eu.org" goes to the .org server. An unknown suffix, the empty string and null all
        // fall back to whois.internic.net.
        String[][] cases = { { "acmewidgets.com", "whois.networksolutions.com" },
                { "BlueFrog.NET", "whois.networksolutions.com" }, { "greenleaf.org", "whois.publicinterestregistry.net" },
                { "oldmill.co.uk", "whois.nic.uk" }, { "cam.ac.uk", "whois.ja.net" }, { "x.se", "whois.nic-se.se" },
                { "x.eu.org", "whois.publicinterestregistry.net" }, { "x.example", "whois.internic.net" },
                { "", "whois.internic.net" }, { null, "whois.internic.net" } };
        for (String[] c : cases) {
            // The domain is passed as the assertion message, so a failing row names itself; a null
            // domain prints as "null".
            assertEquals(c[0], c[1], WhoisHelper.getWhoisServer(c[0]));
        }
    }

    @Test
    public void datesAndStatusOfARecord() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        WhoisInfo w = new WhoisInfo();
        // The lines carry leading spaces and three date layouts: "01-mar-2004" with a lowercase
        // month, "Jan 15, 1999", and a sentence ending in a period. The expected expiry of 2009
        // shows that the unparseable "never" on the last line leaves the earlier value in place.
        WhoisHelper.updateWhois(w, new String[] { "   Domain Name: EXAMPLE.COM", "   Registrar: SOME REGISTRAR",
                "   Status: clientHold", "   Updated Date: 01-mar-2004", "   Creation Date: Jan 15, 1999",
                "   Record expires on 15-Jan-2009.", "Expiration Date: never" });
        assertEquals("EXAMPLE.COM", w.getDomain());
        assertEquals("SOME REGISTRAR", w.getRegistrar());
        assertEquals("clientHold", w.getStatus());
        // The expected values come from a yyyy-MM-dd parse in the default time zone, so the parsed
        // dates must come out as local midnight to be equal.
        assertEquals(day.parse("2004-03-01").getTime(), w.getUpdated());
        assertEquals(day.parse("1999-01-15").getTime(), w.getCreated());
        assertEquals(day.parse("2009-01-15").getTime(), w.getExpires());
        // A status with no space after the colon and a value outside the known ones is stored as
        // the generic "Registered", replacing "clientHold".
        WhoisHelper.updateWhois(w, new String[] { "Status:CLIENT-LOCK" });
        assertEquals("Registered", w.getStatus());

        // isAvailable returns a three-state Boolean. It is TRUE on a "No match" or "NOT FOUND"
        // line, FALSE when a "Registrant:" line comes before such a line, and null when the record
        // says neither.
        assertEquals(Boolean.TRUE, WhoisHelper.isAvailable(new String[] { "No match for \"X.COM\"." }));
        assertEquals(Boolean.TRUE, WhoisHelper.isAvailable(new String[] { "NOT FOUND" }));
        assertEquals(Boolean.FALSE, WhoisHelper.isAvailable(new String[] { "Registrant:", "No match for \"X.COM\"." }));
        assertNull(WhoisHelper.isAvailable(new String[] { "Domain Name: X.COM" }));
    }

    /**
     * A record whose "Registrant:" is followed by a blank line and whose "Administrative
     * Contact:" is followed by a labelled line is read to its end: the name and the technical
     * contact below those empty blocks come out.
     */
    @Test(timeout = 10000)
    public void emptyRegistrantAndAdminBlocksAreReadToTheEnd() {
        // The blank line after "Registrant:" and the labelled line straight after "Administrative
        // Contact:" make two contact blocks with no entries. The timeout fails the test if either
        // parser keeps looping on them. The expected technical contact has its leading spaces
        // trimmed.
        String[] record = { "Registrant:", "", "   Domain Name: EXAMPLE.COM", "",
                "   Administrative Contact:", "   Technical Contact:", "      Roe, Richard  noc@example.com" };
        WhoisInfo w = new WhoisInfo();
        WhoisHelper.updateWhois(w, record);
        WhoisHelper.updateContact(w, record);
        assertEquals("EXAMPLE.COM", w.getDomain());
        assertArrayEquals(new String[] { "Roe, Richard  noc@example.com" }, w.getTechnicalContact());
    }

    /** The list window's whois workers parse dates at the same time. */
    @Test
    public void datesParseRightFromManyThreadsAtOnce() throws Exception {
        // The reference times are built with their own SimpleDateFormat instances, outside the
        // parallel stream.
        long aug = new SimpleDateFormat("yyyy-MM-dd").parse("1998-08-04").getTime();
        long jan = new SimpleDateFormat("yyyy-MM-dd").parse("2009-01-15").getTime();
        // SimpleDateFormat is not thread-safe, so parseDate has to give correct results under 4000
        // parallel calls. Even indexes expect the August value and odd ones the January value;
        // allMatch turns any mismatch into a single false.
        assertTrue(IntStream.range(0, 4000).parallel().allMatch(
                i -> WhoisHelper.parseDate(i % 2 == 0 ? "04-aug-1998" : "15-Jan-2009") == (i % 2 == 0 ? aug : jan)));
    }

    /**
     * With no server given (the list window's whois), <name>.whois answers while it is younger
     * than 24 hours; an older one is deleted and the registry is asked again.
     */
    @Test
    public void whoisFileAnswersForADay() throws Exception {
        // Only sets the directory when the run gives none, so a directory that is already
        // configured is reused.
        if (System.getProperty("plexdomain.config.dir") == null) {
            System.setProperty("plexdomain.config.dir", Files.createTempDirectory("whois").toString());
        }
        // Called for its side effect before the save; the returned instance is not used.
        DomainMain.getInstance();
        WhoisInfo kept = new WhoisInfo();
        kept.setDomain("keptname.com");
        kept.setRegistrar("KEPT");
        kept.setAvailable(Boolean.FALSE);
        kept.setRaw("kept record");
        // Writes keptname.com.whois into ConfigManager.getConfigDir(), the file that the next line
        // locates.
        kept.saveWhoisInfo();
        File file = new File(ConfigManager.getConfigDir(), "keptname.com.whois");
        long hour = 3600 * 1000L;
        // Backdating by 23 hours keeps the file inside the window, so the registrar saved above
        // comes back.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 23 * hour));
        assertEquals("KEPT", WhoisHelper.getWhoisInfo("keptname.com").getRegistrar());

        // At 25 hours the file is too old. The expected TRUE can only come from the new lookup,
        // because the saved record said FALSE.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 25 * hour));
        assertEquals(Boolean.TRUE, WhoisHelper.getWhoisInfo("keptname.com").isAvailable());
        assertFalse(file.exists());
    }
}
