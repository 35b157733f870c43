package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;

import java.io.File;

import javax.swing.JCheckBox;

import org.junit.Test;

public class FilterDomainPanelTest {
    private static DomainManager list(String... names) throws Exception {
        // Each list gets its own temporary file.
        DomainManager list = DomainManagerFactory.getDomainManager(
                File.createTempFile("temp", "filter").getPath());
        for (String name : names) {
            list.add(new DomainEntry(name, DomainEntry.DELETED, System.currentTimeMillis()), false);
        }
        return list;
    }

    /**
     * doClick toggles the box, so only boxes not already in the wanted state are clicked.
     */
    private static void tick(boolean on, JCheckBox... boxes) {
        for (JCheckBox box : boxes) {
            if (box.isSelected() != on) {
                box.doClick();
            }
        }
    }

    private static String[] names(DomainManager list) {
        DomainEntry[] all = list.getAll();
        String[] names = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            names[i] = all[i].getDomain();
        }
        return names;
    }

    /**
     * The Check popularity tab over three names, its eleven engines, PageRank and Alexa ticked
     * and no directory required: the popularity is the engines' sum of linking pages, reset
     * clears it (and the table shows it), and Purge removes the name no page links to.
     */
    @Test
    public void checkFillsPopularityAndRanksAndPurgeRemovesZero() throws Exception {
        WizardTesting.program();
        final DomainManager list = list("acmewidgets.com", "bluefrog.net", "oldtimer.org");
        final FilterDomainPanel panel = edt(() -> new FilterDomainPanel(null, list, false));
        edt(() -> {
            tick(true, panel.altavistaCB, panel.allthewebCB, panel.teomaCB, panel.pagerankCB,
                    panel.alexaCB, panel.aolCB, panel.hotbotCB, panel.lycosCB, panel.googleCB,
                    panel.dmozCB, panel.looksmartCB, panel.msnCB, panel.yahooCB);
            // The directory requirements are cleared, so no name is held to a directory.
            tick(false, panel.yahooDirCB, panel.mustLooksmartCB, panel.dmozDirCB);
            return null;
        });
        // as the check-all button's progress does
        panel.saveConfig(null);
        list.initializePopularity(panel.aborter, null);
        // With false, no name is removed: all three are still read at indexes 0 to 2 below.
        list.purgeZeroPopularity(false);
        DomainEntry acme = list.getAll()[0];
        // Eleven engines with 9 linking pages each sum to 99. PageRank and Alexa are not in the
        // sum.
        assertEquals(11 * 9, acme.getAllPopularity());
        assertArrayEquals(new int[] { 9, 1 }, new int[] { acme.getPageRank(), acme.getAlexaRank() });
        // Eleven engines times 6 pages gives 66.
        assertEquals(11 * 6, list.getAll()[1].getAllPopularity());
        assertEquals(0, list.getAll()[2].getAllPopularity());

        final boolean[] shown = new boolean[1];
        // The listener is added before the reset, so it records whether the reset notifies the
        // list's views.
        list.addPropertyChangeListener(event -> shown[0] = true);
        edt(() -> {
            panel.resetB.doClick();
            return null;
        });
        assertFalse(acme.isPopularityInitialized(list.getConfig()));
        assertTrue("the list's views are told", shown[0]);

        list.initializePopularity(panel.aborter, null);
        list.purgeZeroPopularity(true); // as the Purge button does
        // With true, the purge removes the one name whose sum is 0.
        assertArrayEquals(new String[] { "acmewidgets.com", "bluefrog.net" }, names(list));
    }

    /**
     * Purge takes only names whose popularity has been checked and sums to zero; PageRank and
     * Alexa are not part of the sum.
     */
    @Test
    public void purgeTakesOnlyCheckedNamesWithZeroSum() throws Exception {
        WizardTesting.program();
        DomainManager list = list("gonepage.net", "oldtimer.org", "unchecked.com");
        // PageRank is switched on to show that even then it does not count toward the sum.
        list.getConfig().setPageRank(true);
        DomainEntry[] all = list.getAll();
        for (int i = 0; i < 2; i++) { // the engines of a new list: Altavista, Yahoo and Alexa
            all[i].setLastChecked(System.currentTimeMillis());
            // The first name gets 1 linking page and the second gets 0.
            all[i].setAltavistaPopularity(1 - i);
            all[i].setYahooPopularity(0);
            all[i].setAlexaRank(7);
            all[i].setPageRank(3);
        }
        // The sum is 1 + 0 from the two engines; the Alexa rank of 7 and the PageRank of 3 are
        // left out.
        assertEquals(1, all[0].getAllPopularity());
        // Only the checked zero name goes. The unchecked name has no last-check time, so it stays
        // despite its zero sum.
        assertEquals(1, list.purgeZeroPopularity(true).size());
        assertArrayEquals(new String[] { "gonepage.net", "unchecked.com" }, names(list));
    }
}
