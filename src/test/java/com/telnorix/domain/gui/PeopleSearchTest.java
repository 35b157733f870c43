package com.telnorix.domain.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telnorix.domain.tools.UsenetEmailSearch;
import com.telnorix.domain.tools.YahooEmailSearch;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;

/** People > Yahoo search and Usenet search, as their Find buttons call them. */
public class PeopleSearchTest {
    @Before
    public void start() throws Exception {
        WizardTesting.program();
    }

    /** The people with the last name typed; with no name at all, none. */
    @Test
    public void yahooSearch() throws Exception {
        // Only the last name is given; each row holds name, place and mail address.
        Object[] found = YahooEmailSearch.search("", "Smith", "", "", "", null).toArray();
        assertEquals(2, found.length);
        assertArrayEquals(new String[] { "John Smith", "Springfield, IL",
                "john.smith@acmewidgets.com" }, (String[]) found[0]);
        // Empty fields give no rows at all, not every person.
        assertEquals(0, YahooEmailSearch.search("", "", "", "", "", null).size());
    }

    /** The people with the first name typed, ordered by address; with no name at all, none. */
    @Test
    public void usenetSearch() throws Exception {
        Object[] found = UsenetEmailSearch.search("John", "", "", "").toArray();
        assertEquals(2, found.length);
        // The link carries the address percent-encoded, with @ as %40.
        assertArrayEquals(new String[] { "John Doe", "jdoe@greenleaf.org",
                "http://usenet-addresses.mit.edu/cgi-bin/udb?T=jdoe%40greenleaf.org" },
                (String[]) found[0]);
        // The second row's address sorts after the first one's.
        assertEquals("john.smith@acmewidgets.com", ((String[]) found[1])[1]);
        Collection none = UsenetEmailSearch.search("", "", "", "");
        assertEquals(0, none.size());
    }
}
