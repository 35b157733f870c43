package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.util.BatchJobScheduler;

import java.awt.Window;
import java.io.File;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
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

    /**
     * File > Schedule, File > Monitor and Domain > New > Crawl job: OK with no job name gets the
     * message and keeps the dialog; OK with the name typed in then saves the job.
     */
    @Test
    public void okAfterTheJobNameMessageSavesTheJob() throws Exception {
        WizardTesting.program();
        final DomainManager list = DomainManagerFactory.getDomainManager(
                new File(tmp.getRoot(), "scheduled.xml").getPath());
        final ScheduleBatchPanel schedule = edt(() -> new ScheduleBatchPanel(list));
        okAfterTheMessage(schedule, schedule::showDialog, schedule.jobNameF, schedule.startDueDateM,
                "File > Schedule");
        assertEquals("File > Schedule", schedule.jobEntry.getJobName());
        final DomainManager watched = DomainManagerFactory.getDomainManager(
                new File(tmp.getRoot(), "watched.xml").getPath());
        final MonitorPanel monitor = edt(() -> new MonitorPanel(watched.getBatchJob()));
        okAfterTheMessage(monitor, monitor::showDialog, monitor.jobNameF, monitor.startDueDateM,
                "File > Monitor");
        assertEquals("File > Monitor", monitor.jobEntry.getJobName());
        final CrawlDirPanel crawl = edt(() -> new CrawlDirPanel(null));
        okAfterTheMessage(crawl, crawl::showDialog, crawl.jobNameF, crawl.startDueDateM,
                "Crawl job");
        assertEquals("Crawl job", crawl.jobEntry.getJobName());
        for (BatchJob job : new BatchJob[] { schedule.jobEntry, monitor.jobEntry, crawl.jobEntry }) {
            assertTrue(job.getJobName(), DomainMain.getInstance().getBatchManager().remove(job));
        }
    }

    /** File > Monitor: OK makes the domain file in the field the list the job watches. */
    @Test
    public void monitorOkWatchesTheDomainFileOfTheField() throws Exception {
        WizardTesting.program();
        final DomainManager watched = DomainManagerFactory.getDomainManager(
                new File(tmp.getRoot(), "first.xml").getPath());
        final File other = new File(tmp.getRoot(), "other.xml");
        final MonitorPanel monitor = edt(() -> new MonitorPanel(watched.getBatchJob()));
        SwingUtilities.invokeLater(monitor::showDialog);
        WizardTesting.showing(c -> c == monitor);
        edt(() -> {
            monitor.jobNameF.setText("File > Monitor other");
            monitor.startDueDateM.setValue(new Date(System.currentTimeMillis() + 3600000L));
            monitor.domainF.setText(other.getPath());
            monitor.pane.setValue(MonitorPanel.options[0]); // OK
            return null;
        });
        WizardTesting.waitFor(monitor.dialog, false);
        edt(() -> null); // showDialog has returned and saved
        assertEquals(other.getAbsoluteFile(), monitor.jobEntry.getDomainManager().getFile());
        assertTrue(DomainMain.getInstance().getBatchManager().remove(monitor.jobEntry));
    }

    /**
     * File > Schedule of a list window whose search field was never used, as after File > Import,
     * saves no keyword: the field's hint is none.
     */
    @Test
    public void unusedSearchFieldIsScheduledAsNoKeyword() throws Exception {
        WizardTesting.program();
        final DomainManager list = DomainManagerFactory.getDomainManager(
                new File(tmp.getRoot(), "imported.xml").getPath());
        final DomainAnalysisFrame frame = edt(() -> new DomainAnalysisFrame(0, list, true, 0));
        edt(() -> {
            frame.updateDomainManager(null); // as ScheduleJobAction does before the dialog opens
            return null;
        });
        assertEquals("", list.getConfig().getExpression());
    }

    private static void okAfterTheMessage(JComponent panel, Runnable showDialog, JTextField jobNameF,
            SpinnerDateModel due, String jobName) throws Exception {
        SwingUtilities.invokeLater(showDialog);
        WizardTesting.showing(c -> c == panel);
        Window dialog = SwingUtilities.getWindowAncestor(panel);
        JButton ok = (JButton) WizardTesting.find(dialog,
                c -> c instanceof JButton && "OK".equals(((JButton) c).getText()));
        edt(() -> {
            due.setValue(new Date(System.currentTimeMillis() + 3600000L));
            jobNameF.setText("");
            return null;
        });
        SwingUtilities.invokeLater(ok::doClick);
        WizardTesting.message("Please enter a job name").dispose();
        edt(() -> {
            assertTrue(dialog.isShowing());
            jobNameF.setText(jobName);
            ok.doClick();
            return null;
        });
        WizardTesting.waitFor(dialog, false);
        assertFalse(dialog.isShowing());
        edt(() -> null); // showDialog has returned and saved
    }
}
