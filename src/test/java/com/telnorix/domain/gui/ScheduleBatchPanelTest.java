package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.util.BatchJobScheduler;

import java.io.File;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScheduleBatchPanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * File > Schedule of a list window (a search of deleted names by a keyword, with Google):
     * OK makes the list a job, and when it is due the scheduler runs its search and mails the
     * report with what it found.
     */
    @Test
    public void scheduledListRunsItsSearch() throws Exception {
        WizardTesting.program();
        final DomainManager list = DomainManagerFactory.getDomainManager(
                new File(tmp.getRoot(), "lostnames.xml").getPath());
        DomainConfig c = list.getConfig();
        c.setDomainType(0);
        c.setExpression("lost");
        c.setTld(".com");
        c.setAlexa(false);
        c.setAltavista(false);
        c.setYahoo(false);
        c.setGoogle(true);
        final ScheduleBatchPanel p = edt(() -> new ScheduleBatchPanel(list));
        SwingUtilities.invokeLater(p::showDialog);
        WizardTesting.showing(x -> x == p);
        edt(() -> {
            p.jobNameF.setText("lostnames");
            p.mailCB.setSelected(true);
            p.mailtoF.setText("ann@bluefrog.net");
            p.startDueDateM.setValue(new Date(System.currentTimeMillis() + 3600000L));
            p.pane.setValue(ScheduleBatchPanel.options[0]); // OK
            return null;
        });
        WizardTesting.waitFor(p.dialog, false);
        try (MailCatcher mail = new MailCatcher(null, null)) {
            BatchJobScheduler.scheduleBatchJob(p.jobEntry); // as the timer does at the due time
            String report = MailCatcher.report(mail.await(1));
            assertTrue(report, report.contains("searching for lost"));
            assertTrue(report, report.contains("lostlinks.com<br>"));
        }
    }
}
