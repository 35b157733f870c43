package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.BatchJobManager;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.util.BatchJobScheduler;

import java.util.Date;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class MonitorWizardTest {
    /**
     * A recurring monitor job over two names; editing it again drops the name taken out of the
     * table from its list.
     */
    @Test
    public void finishMakesARecurringMonitorJob() throws Exception {
        WizardTesting.program();
        final MonitorWizard w = edt(() -> new MonitorWizard(null));
        // The wizard's dialog is modal; open shows it without blocking this thread.
        WizardTesting.open(w::showDialog, w.dialog);
        edt(() -> {
            w.jobNameF.setText("watch");
            w.dialog.nextB.doClick();
            // A comma-separated string fills the name table, one row per name.
            w.keywordTable.refresh("example.com,sample.org");
            w.dialog.nextB.doClick();
            w.periodicalRB.doClick();
            w.dowCB[2].doClick(); // Calendar.MONDAY
            w.hourCB[9].doClick();
            w.dialog.nextB.doClick();
            w.dialog.finishB.doClick();
            return null;
        });
        WizardTesting.waitFor(w.dialog, false);
        BatchJob job = w.job;
        // The periodical choice with a day and an hour makes the job recurrent with a single
        // frequency entry.
        assertTrue(job.isRecurrent());
        assertArrayEquals(new String[] { "1,-1,-1,9,0" }, job.getFrequency());
        // The start due date lies in the future, so the job does not run at once.
        assertTrue(job.getStartDueDate() > System.currentTimeMillis());
        assertEquals(8, job.getConfig().getDomainType());
        DomainEntry[] all = job.getDomainManager().getAll();
        assertEquals(2, all.length);
        assertTrue(all[0].isMonitorStatus());

        // The edit changes this same job in place, so its manager shows the shorter list
        // afterwards.
        final MonitorWizard edit = edt(() -> new MonitorWizard(job));
        WizardTesting.open(edit::showDialog, edit.dialog);
        edt(() -> {
            edit.dialog.nextB.doClick();
            edit.keywordTable.refresh("example.com");
            // Jumping to page 3 skips the schedule page, whose settings stay as they were.
            edit.dialog.showPage(3);
            edit.dialog.finishB.doClick();
            return null;
        });
        WizardTesting.waitFor(edit.dialog, false);
        all = job.getDomainManager().getAll();
        assertEquals(1, all.length);
        assertEquals("example.com", all[0].getDomain());
    }

    /**
     * When the monitor job is due, the scheduler asks whois for each name and mails the report,
     * which lists the name that is available, to the job's address by its mail exchanger.
     */
    @Test
    public void dueMonitorMailsTheAvailableNames() throws Exception {
        WizardTesting.program();
        final MonitorWizard w = edt(() -> new MonitorWizard(null));
        WizardTesting.open(w::showDialog, w.dialog);
        edt(() -> {
            w.jobNameF.setText("watchmail");
            w.mailCB.setSelected(true);
            w.mailtoF.setText("ann@bluefrog.net");
            w.dialog.nextB.doClick();
            w.keywordTable.refresh("acmewidgets.com,quietmeadow.com");
            w.dialog.nextB.doClick();
            // An hour ahead, so no timer runs the job during the test; it is run by hand below.
            w.startDueDateM.setValue(new Date(System.currentTimeMillis() + 3600000L));
            w.dialog.nextB.doClick();
            w.dialog.finishB.doClick();
            return null;
        });
        WizardTesting.waitFor(w.dialog, false);
        // The catcher is opened before the job runs, so mail.smtp.port points at it when the job
        // sends.
        try (MailCatcher mail = new MailCatcher(null, null)) {
            BatchJobScheduler.scheduleBatchJob(w.job); // as the timer does at the due time
            MimeMessage m = mail.await(1);
            assertEquals("ann@bluefrog.net", m.getHeader("X-Rcpt-To")[0]);
            String report = MailCatcher.report(m);
            // (?s) lets .* cross line breaks; the available name is the last item of the list.
            assertTrue(report, report.matches(
                    "(?s).*found following domains after searching 2 domains.*<li>quietmeadow.com\\s*</ol>.*"));
        }
        // done, also in the saved jobs: a later start does not run it again
        for (BatchJob j : new BatchJobManager("plexdomain.jobs").getAll()) {
            assertFalse(j.getJobName(), "watchmail".equals(j.getJobName()) && j.isActive());
        }
    }
}
