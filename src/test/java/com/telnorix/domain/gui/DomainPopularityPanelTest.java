/*
 * Ticks all fifteen engine boxes of a popularity panel for one domain, then checks the domain and
 * tracks the result twice. A history panel over the same manager must then chart two points per
 * series. Swing components are touched only inside edt calls. saveConfig and the popularity check
 * run on the test thread, as a background search would.
 */
package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telnorix.domain.TrackDomainEntry;

import java.awt.Component;

import javax.swing.JCheckBox;

import org.jfree.chart.ChartPanel;
import org.jfree.data.time.TimeSeriesCollection;

import org.junit.Test;

public class DomainPopularityPanelTest {
    /**
     * Domain > Link popularity of acmewidgets.com with every engine ticked, checked and tracked
     * twice: each engine counts the 9 pages of the stand-in's data that link to it, and the
     * history chart has both checks in each series.
     */
    @Test
    public void eachEngineCountsTheLinkingPagesAndTheChartShowsBothChecks() throws Exception {
        WizardTesting.program();
        // edt runs the lambda on the Swing event thread and hands back its result.
        final DomainPopularityPanel panel = edt(() -> new DomainPopularityPanel(null));
        edt(() -> {
            panel.domainF.setText("acmewidgets.com");
            for (JCheckBox box : new JCheckBox[] { panel.altavistaCB, panel.allthewebCB,
                    panel.teomaCB, panel.pagerankCB, panel.alexaCB, panel.aolCB, panel.hotbotCB,
                    panel.lycosCB, panel.googleCB, panel.dmozCB, panel.dmozDirCB,
                    panel.looksmartCB, panel.msnCB, panel.yahooCB, panel.yahooDirCB }) {
                // doClick only on an unticked box, so a box ticked by default is not switched off;
                // a click also fires the box's listeners, unlike setSelected.
                if (!box.isSelected()) {
                    box.doClick();
                }
            }
            return null;
        });
        // Two rounds give every history series two tracked points.
        for (int check = 0; check < 2; check++) {
            // as the Search button's progress does, then the track button
            panel.saveConfig();
            TrackDomainEntry e = panel.entry;
            // The check reads the config that saveConfig just stored from the boxes and field.
            e.initializePopularity(panel.dMgr.getConfig(), panel.aborter, null);
            // The getters run in a different order from the boxes: PageRank is fourth among the
            // counts, and the Alexa rank, expected as 1, comes last.
            assertArrayEquals(new int[] { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 1 },
                    new int[] { e.getAltavistaPopularity(), e.getAllthewebPopularity(),
                            e.getTeomaPopularity(), e.getPageRank(), e.getAolPopularity(),
                            e.getHotbotPopularity(), e.getLycosPopularity(),
                            e.getGooglePopularity(), e.getDmozPopularity(),
                            e.getDmozDirPopularity(), e.getLooksmartPopularity(),
                            e.getMsnPopularity(), e.getYahooPopularity(),
                            e.getYahooDirPopularity(), e.getAlexaRank() });
            edt(() -> {
                // Each click records the entry's current values in the history that the chart
                // reads below.
                panel.trackPopB.doClick();
                return null;
            });
        }
        DomainHistoryPanel history = edt(() -> new DomainHistoryPanel(panel.dMgr, true));
        // The chart is the second component of the top panel of the history's second tab.
        Component chart = ((DomainHistoryPanel.InnerStatPanel) history.getComponentAt(1)).topPanel
                .getComponent(1);
        TimeSeriesCollection series = (TimeSeriesCollection) ((ChartPanel) chart).getChart()
                .getXYPlot().getDataset();
        // Thirteen series are expected, fewer than the fifteen values checked above.
        assertEquals(13, series.getSeriesCount());
        for (int i = 0; i < series.getSeriesCount(); i++) {
            assertEquals(2, series.getItemCount(i));
            // Only the second point of each series is compared with 9.
            assertEquals(9, series.getY(i, 1).intValue());
        }
    }
}
