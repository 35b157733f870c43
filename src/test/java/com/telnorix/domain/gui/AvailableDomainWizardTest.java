/*
 * Drives AvailableDomainWizard on the event thread with WizardTesting helpers. The first test
 * fills in keyword, TLDs, prefix and suffix, then reloads the list the wizard saved and checks its
 * names and config. The second builds a scheduled job, runs it through BatchJobScheduler and reads
 * the report that a MailCatcher collects. Each test keeps its list file in a TemporaryFolder, so
 * runs do not share lists.
 */
package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.util.BatchJobScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;


import javax.swing.JCheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AvailableDomainWizardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keyword, two TLDs, a prefix and a suffix give every combination on the whois page, and
     * Finish saves them with the definition (the TLDs too) to the list's file.
     */
    @Test
    public void namesFromKeywordAndAffixesAreSaved() throws Exception {
        WizardTesting.program();
        final File file = new File(tmp.getRoot(), "names.xml");
        final DomainManager dMgr = DomainManagerFactory.getDomainManager(file.getPath());
        // The wizard is built inside edt(), which hands back the constructed object; this test
        // passes false, true and the scheduling test passes true, true.
        final AvailableDomainWizard w = edt(() -> new AvailableDomainWizard(dMgr, false, true));
        WizardTesting.open(w::showDialog, w.wizard);
        // All clicks run in one edt() block, so each Next is handled before the fields of the
        // following page are set.
        edt(() -> {
            w.expressionF.setText("acme");
            w.tldCB[1].setSelected(true); // .net besides .com
            w.wizard.nextB.doClick();
            tick(w.prefixPanel, "my");
            w.wizard.nextB.doClick();
            tick(w.suffixPanel, "hq");
            w.wizard.nextB.doClick();
            w.wizard.finishB.doClick();
            return null;
        });
        // The test waits until the wizard is no longer showing before it reads the file, since
        // Finish does the saving.
        WizardTesting.waitFor(w.wizard, false);

        // The manager is removed first, so the one fetched next for the same path comes from what
        // Finish saved and not from the wizard's object.
        DomainManagerFactory.removeDomainManager(file.getPath(), dMgr);
        DomainManager saved = DomainManagerFactory.getDomainManager(file.getPath());
        ArrayList names = new ArrayList();
        for (DomainEntry de : saved.getAll()) {
            names.add(de.getDomain());
        }
        // The keyword alone, with the prefix, with the suffix and with both makes four names under
        // each of two TLDs, eight in all; containsAll checks six of them, and the printed list is
        // the failure message.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("acme.com", "acme.net",
                "myacme.com", "acmehq.net", "myacmehq.com", "myacmehq.net")));
        DomainConfig c = saved.getConfig();
        assertEquals(-1, c.getDomainType());
        assertEquals("my", c.getPrefix());
        assertEquals("hq", c.getSuffix());
        // The chosen TLDs are stored as one comma-separated string.
        assertEquals(".com,.net", c.getTld());
    }

    /**
     * Schedule available domains: when the job is due the scheduler makes the names, asks whois
     * about each, and the mailed report gives each name's state, the free ones as available.
     */
    @Test
    public void scheduledNamesAreCheckedAndReported() throws Exception {
        WizardTesting.program();
        final DomainManager dMgr = DomainManagerFactory.getDomainManager(
                new File(tmp.getRoot(), "acmenames.xml").getPath());
        final AvailableDomainWizard w = edt(() -> new AvailableDomainWizard(dMgr, true, true));
        WizardTesting.open(w::showDialog, w.wizard);
        edt(() -> {
            w.expressionF.setText("acmewidgets");
            w.wizard.nextB.doClick();
            tick(w.prefixPanel, "my");
            w.wizard.nextB.doClick();
            // The suffix page is passed with nothing ticked, so only the prefix word varies the
            // names.
            w.wizard.nextB.doClick();
            w.jobNameF.setText("acmenames");
            w.mailCB.setSelected(true);
            w.mailtoF.setText("ann@bluefrog.net");
            // The start is 3600000 ms, one hour, ahead, so the job does not come due by itself
            // during the test; the scheduler is called directly instead.
            w.startDueDateM.setValue(new Date(System.currentTimeMillis() + 3600000L));
            w.wizard.nextB.doClick();
            w.wizard.finishB.doClick();
            return null;
        });
        WizardTesting.waitFor(w.wizard, false);
        // The catcher is opened before the job runs so it is already listening when the report is
        // sent, and try-with-resources closes it.
        try (MailCatcher mail = new MailCatcher(null, null)) {
            BatchJobScheduler.scheduleBatchJob(w.job); // as the timer does at the due time
            // White space is stripped so each check depends only on the markup: a name followed by
            // the cell that holds its state.
            String report = MailCatcher.report(mail.await(1)).replaceAll("\\s+", "");
            assertTrue(report, report.contains("acmewidgets.com<br></td><tdclass=\"LCB\">Registered"));
            assertTrue(report, report.contains("myacmewidgets.com<br></td><tdclass=\"LCB\">Available"));
        }
    }

    /**
     * Ticks every box whose label equals word; a word with no box ticks nothing and does not fail
     * here.
     */
    static void tick(AvailableDomainWizard.XkeyPrefixPanel panel, String word) {
        for (JCheckBox cb : panel.wordCB) {
            if (cb.getText().equals(word)) {
                cb.setSelected(true);
            }
        }
    }
}
