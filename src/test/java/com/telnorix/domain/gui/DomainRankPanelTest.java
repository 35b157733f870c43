package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertArrayEquals;

import com.telnorix.domain.TrackDomainEntry;
import com.telnorix.domain.util.DomainHelper;

import javax.swing.JCheckBox;

import org.junit.Test;

public class DomainRankPanelTest {
    /** {count, rank} of each engine's entry fields, in the panel's row order. */
    private static int[] ranks(TrackDomainEntry e) {
        // There is one count-then-rank pair for each of 11 engines, 22 values in all.
        return new int[] { e.getAltavistaPopularity(), e.getAltavistaRank(),
                e.getAllthewebPopularity(), e.getAllthewebRank(), e.getTeomaPopularity(),
                e.getTeomaRank(), e.getAolPopularity(), e.getAolRank(), e.getHotbotPopularity(),
                e.getHotbotRank(), e.getLycosPopularity(), e.getLycosRank(),
                e.getGooglePopularity(), e.getGoogleRank(), e.getDmozPopularity(),
                e.getDmozRank(), e.getLooksmartPopularity(), e.getLooksmartRank(),
                e.getMsnPopularity(), e.getMsnRank(), e.getYahooPopularity(), e.getYahooRank() };
    }

    /**
     * Builds the expected pairs: repeat(16, 12) gives {16, 12, 16, 12, ...}.
     */
    private static int[] repeat(int count, int rank) {
        // The length of 22 must match ranks(): 11 engines times 2.
        int[] all = new int[22];
        for (int i = 0; i < all.length; i += 2) {
            all[i] = count;
            all[i + 1] = rank;
        }
        return all;
    }

    /**
     * Domain > Link ranking of acmewidgets.com: 16 pages hold "widgets" and its first page is the
     * 12th on every engine; for the keyword "frogs" typed next, in the same panel, it is not
     * among the 5 results.
     */
    @Test
    public void eachEngineGivesThePositionForTheKeywordTyped() throws Exception {
        WizardTesting.program();
        final DomainRankPanel panel = edt(() -> new DomainRankPanel(null));
        edt(() -> {
            panel.domainF.setText("acmewidgets.com");
            panel.keywordF.setText("widgets");
            for (JCheckBox box : new JCheckBox[] { panel.altavistaCB, panel.allthewebCB,
                    panel.teomaCB, panel.aolCB, panel.hotbotCB, panel.lycosCB, panel.googleCB,
                    panel.dmozCB, panel.looksmartCB, panel.msnCB, panel.yahooCB }) {
                if (!box.isSelected()) {
                    box.doClick();
                }
            }
            return null;
        });
        // as the Search button's progress does
        panel.saveConfig();
        panel.entry.initializeRank(panel.dMgr.getConfig(), panel.aborter, null);
        assertArrayEquals(repeat(16, 12), ranks(panel.entry));

        edt(() -> {
            panel.keywordF.setText("frogs");
            return null;
        });
        // The same entry is reused, so the new keyword has to be saved before it is ranked again.
        panel.saveConfig();
        panel.entry.initializeRank(panel.dMgr.getConfig(), panel.aborter, null);
        // A rank of -1 means the name was not found. The count of results, 5, is still reported.
        assertArrayEquals(repeat(5, -1), ranks(panel.entry));
    }

    /**
     * Pages are read up to the maximum asked: acmewidgets.com, 12th of 16 for "widgets", is on
     * the second page of 10 of these engines, so not found within the first 10.
     */
    @Test
    public void rankIsFoundOnlyWithinTheMaximumAsked() throws Exception {
        WizardTesting.program();
        String k = "widgets", d = "acmewidgets.com";
        for (int max : new int[] { 10, 20 }) {
            // With a maximum of 10, position 12 lies past the pages read, so the rank is -1. With
            // 20 it is 12. The count is 16 either way.
            int[] expected = { 16, max == 10 ? -1 : 12 };
            assertArrayEquals(expected, DomainHelper.rankAltaVista(k, d, max, null));
            assertArrayEquals(expected, DomainHelper.rankAlltheweb(k, d, max, null));
            assertArrayEquals(expected, DomainHelper.rankTeoma(k, d, max, null));
            assertArrayEquals(expected, DomainHelper.rankAol(k, d, max, null));
            assertArrayEquals(expected, DomainHelper.rankHotbot(k, d, max, null));
            assertArrayEquals(expected, DomainHelper.rankLycos(k, d, max, null));
            // rankGoogle takes an extra leading flag, passed as false here.
            assertArrayEquals(expected, DomainHelper.rankGoogle(false, k, d, max, null));
        }
    }
}
