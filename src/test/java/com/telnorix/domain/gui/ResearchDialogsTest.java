package com.telnorix.domain.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.util.DomainHelper;
import com.telnorix.util.holder.IntegerHolder;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The Tools dialogs' searches, called as each dialog calls them (maximum 100), against the web
 * stand-in.
 */
public class ResearchDialogsTest {
    @Before
    public void start() throws Exception {
        WizardTesting.program();
    }

    /** Tools > PageRank: the rank of a page is its number of linking pages, at most 10. */
    @Test
    public void pageRank() throws Exception {
        // bluefrog.net has six linking pages, below the cap of 10.
        assertEquals(6, DomainHelper.pageRank("http://www.bluefrog.net/", null));
        assertEquals(0, DomainHelper.pageRank("http://www.oldtimer.org/", "8a1b2c3", null));
    }

    /** Tools > PageRank's dialog: after the empty-URL message a lookup shows its rank. */
    @Test
    public void pageRankDialogAfterTheEmptyUrlMessage() throws Exception {
        final PageRankDialog d = WizardTesting.edt(() -> new PageRankDialog(null));
        // The click is queued so that the blocking message box can be found and closed from this
        // thread.
        SwingUtilities.invokeLater(d.findB::doClick);
        WizardTesting.message("Please enter a URL").dispose();
        WizardTesting.edt(() -> {
            d.urlF.setText("http://www.bluefrog.net/");
            d.findB.doClick();
            return null;
        });
        // The rank is filled in later; this polls up to 200 × 50 ms, about 10 s.
        for (int i = 0; i < 200 && d.rankF.getText().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("6", d.rankF.getText());
        // The rank must show inside the results panel, not just be set.
        assertTrue(SwingUtilities.isDescendingFrom(d.rankF, d.resultsPanel));
    }

    /** Tools > Back links: the pages that link to the name, and their number. */
    @Test
    public void backLinks() throws Exception {
        // The holder receives the number of linking pages found.
        IntegerHolder found = new IntegerHolder();
        assertArrayEquals(new String[] { "http://www.widgetwiki.org/Widget",
                "http://www.widgetguide.co.uk/", "http://www.allotmentdiary.co.uk/",
                "http://www.millheritage.org/", "http://www.travelnotes.com/uk/" },
                DomainHelper.googleLinks("www.oldmill.co.uk", 100, found, null));
        // The count equals the number of pages returned.
        assertEquals(5, found.getValue());
    }

    /** Tools > Link-to domains: the hosts of the linking pages, from AllTheWeb and Google. */
    @Test
    public void linktoDomains() throws Exception {
        String[] hosts = { "www.makersmarket.com", "www.craftcorner.org", "www.acmewidgets.com",
                "www.gardenbuzz.org", "www.pondlife.net", "www.frogfacts.org" };
        // Both providers must give the same hosts in the same order.
        assertArrayEquals(hosts, DomainHelper.linkAlltheweb("bluefrog.net", 100, null));
        assertArrayEquals(hosts, DomainHelper.linktoGoogle("bluefrog.net", 100, null, null));
    }

    /** Tools > Subdomains: the name's hosts other than the bare name. */
    @Test
    public void subdomains() throws Exception {
        // The bare acmewidgets.com itself is not among the results.
        assertArrayEquals(new String[] { "www.acmewidgets.com", "shop.acmewidgets.com",
                "support.acmewidgets.com" }, DomainHelper.subdomainsAlltheweb("acmewidgets.com", 100, null));
    }

    /** Tools > Similar domains: the other sites the name's linking pages link to. */
    @Test
    public void similarDomains() throws Exception {
        assertArrayEquals(new String[] { "www.toolbarn.net", "www.bluefrog.net", "www.pondlife.net",
                "www.oldmill.co.uk" }, DomainHelper.similarGoogle("greenleaf.org", 100, null));
    }

    /** Tools > Keyword suggestion: the keywords holding the word, most searched first. */
    @Test
    public void keywordSuggestion() throws Exception {
        DomainHelper.Keyword[] found = DomainHelper.keywordSuggest("frog", null);
        // Each keyword prints as word and count, ordered by count from highest down.
        assertEquals("[frogs 5120, garden frogs 4410, pond frogs 2100]",
                java.util.Arrays.toString(found));
    }

    /** Tools > Top searches: each provider's list. */
    @Test
    public void topSearches() throws Exception {
        // Each provider's list comes back in the order the provider gives it.
        assertArrayEquals(new String[] { "widgets", "garden frogs", "bed and breakfast", "weather",
                "football scores" }, DomainHelper.realGoogle(null));
        assertArrayEquals(new String[] { "pond supplies", "blue widgets", "holiday cottages",
                "weather" }, DomainHelper.realYahoo(null));
        assertArrayEquals(new String[] { "cheap widgets", "garden plants", "mill history",
                "train times" }, DomainHelper.realAltavista(null));
        assertArrayEquals(new String[] { "widgets wholesale", "seed swap", "used cars" },
                DomainHelper.realKanoodle(null));
        assertArrayEquals(new String[] { "frogs", "widgets", "garden", "weekend breaks" },
                DomainHelper.realLycos(null));
        assertArrayEquals(new String[] { "allotments", "widgets repair", "bird feeders" },
                DomainHelper.realGalaxy(null));
        assertArrayEquals(new String[] { "how do frogs breathe", "what is a widget",
                "when was the old mill built" }, DomainHelper.realAsk(null));
    }
}
