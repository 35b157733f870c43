/*
 * Drives BatchJobWizard page by page with Next clicks on the event thread. The first test saves a
 * one-time job and reads it back from the jobs file through a new BatchJobManager. The second
 * defines a recurring job, runs it through BatchJobScheduler and inspects the report that a
 * MailCatcher receives. The third edits a job that is already in the batch manager, gives it a
 * length that is not a number and checks that Finish shows an error while the job stays
 * registered.
 */
package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.BatchJobManager;
import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.BatchJobScheduler;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;

import org.junit.Test;

public class BatchJobWizardTest {
    /**
     * A one-time keyword search with a length rule, an engine and a popularity filter becomes a
     * saved job due at the chosen date.
     */
    @Test
    public void finishSchedulesTheDefinedJob() throws Exception {
        WizardTesting.program();
        final BatchJobWizard w = edt(() -> new BatchJobWizard(null));
        // Due 86400000 ms, one day, ahead; the test compares the saved start with this exact
        // millisecond value.
        final Date due = new Date(System.currentTimeMillis() + 86400000L);
        WizardTesting.open(w::showDialog, w.dialog);
        edt(() -> {
            w.jobNameF.setText("nightly");
            w.dialog.nextB.doClick();
            w.keywordTable.refresh("acme,widget");
            w.lengthOperatorCB.setSelectedIndex(1); // EQ
            w.lengthF.setText("6");
            w.dialog.nextB.doClick();
            // doClick toggles the box, so it is clicked only when not yet selected; a second click
            // would clear it.
            if (!w.googleCB.isSelected()) {
                w.googleCB.doClick();
            }
            w.dialog.nextB.doClick();
            w.popOperatorCB.setSelectedIndex(3); // GE
            w.popF.setText("5");
            if (!w.dmozDirCB.isSelected()) {
                w.dmozDirCB.doClick();
            }
            w.dialog.nextB.doClick();
            w.startDueDateM.setValue(due);
            w.dialog.nextB.doClick();
            w.dialog.finishB.doClick();
            return null;
        });
        WizardTesting.waitFor(w.dialog, false);

        // read back from the saved jobs file
        BatchJob job = null;
        // The loop reads the same fixed jobs file name and keeps the last job named nightly.
        for (BatchJob j : new BatchJobManager("plexdomain.jobs").getAll()) {
            if ("nightly".equals(j.getJobName())) {
                job = j;
            }
        }
        // If no job of that name was saved, job is still null here and the test fails with a
        // NullPointerException.
        assertFalse(job.isRecurrent());
        assertEquals(due.getTime(), job.getStartDueDate());
        DomainConfig c = job.getConfig();
        assertEquals("acme,widget", c.getExpression());
        // Index 1 of the length combo reads back as operator 0, and index 3 of the popularity
        // combo as 5, so the stored codes are not the combo indexes.
        assertEquals(0, c.getLengthOperator());
        assertEquals(6, c.getLength());
        assertTrue(c.isGoogle());
        assertEquals(5, c.getPopOperator());
        assertEquals(5, c.getPop());
        assertTrue(c.isDmozDir());
    }

    /**
     * A recurring keyword search of deleted names, checked on Google and Alexa and kept when
     * their popularity is at least 1, run by the scheduler: its report, mailed to the job's
     * address, holds the one name that passes.
     */
    @Test
    public void keywordSearchJobMailsTheNamesThatPassTheFilter() throws Exception {
        WizardTesting.program();
        final BatchJobWizard w = edt(() -> new BatchJobWizard(null));
        WizardTesting.open(w::showDialog, w.dialog);
        edt(() -> {
            w.jobNameF.setText("lostwidgets");
            w.mailCB.setSelected(true);
            w.mailtoF.setText("ann@bluefrog.net");
            w.dialog.nextB.doClick();
            w.domainTypesCB.setSelectedIndex(0); // deleted names
            w.tldCB.setSelectedItem(".com");
            w.keywordTable.refresh("lost,widget");
            w.dialog.nextB.doClick();
            // Every engine box is set outright, true only for googleCB and alexaCB, so boxes
            // ticked by default add no engines.
            for (JCheckBox engine : new JCheckBox[] { w.altavistaCB, w.allthewebCB, w.teomaCB,
                    w.pagerankCB, w.alexaCB, w.aolCB, w.hotbotCB, w.lycosCB, w.googleCB,
                    w.dmozCB, w.looksmartCB, w.msnCB, w.yahooCB }) {
                engine.setSelected(engine == w.googleCB || engine == w.alexaCB);
            }
            w.dialog.nextB.doClick();
            w.popOperatorCB.setSelectedIndex(3); // GE
            w.popF.setText("1");
            w.dialog.nextB.doClick();
            // The job recurs on the day box at index Calendar.SUNDAY, which is 1, and the hour box
            // at index 6.
            w.periodicalRB.doClick();
            w.dowCB[Calendar.SUNDAY].doClick();
            w.hourCB[6].doClick();
            w.dialog.nextB.doClick();
            w.dialog.finishB.doClick();
            return null;
        });
        WizardTesting.waitFor(w.dialog, false);
        try (MailCatcher mail = new MailCatcher(null, null)) {
            BatchJobScheduler.scheduleBatchJob(w.entry); // as the timer does at the due time
            String report = MailCatcher.report(mail.await(1));
            // The report names each engine in bold and lists one name that passes the popularity
            // filter, while another name must be absent.
            assertTrue(report, report.contains("<b>google</b>"));
            assertTrue(report, report.contains("lostlinks.com<br>"));
            assertFalse(report, report.contains("widgetworld.com<br>"));
        }
    }

    /**
     * Editing a job, a length that is no number makes Finish fail with an error; the job stays
     * in the batch manager.
     */
    @Test
    public void finishWithALengthThatIsNoNumberKeepsTheEditedJob() throws Exception {
        WizardTesting.program();
        // The job has a name and a start a day ahead, and it is added to the batch manager before
        // the wizard edits it.
        BatchJob job = new BatchJob();
        job.setJobName("kept-on-error");
        job.setStartDueDate(System.currentTimeMillis() + 86400000L);
        DomainMain.getInstance().getBatchManager().add(job);
        final BatchJobWizard w = edt(() -> new BatchJobWizard(job));
        WizardTesting.open(w::showDialog, w.dialog);
        edt(() -> {
            w.dialog.nextB.doClick();
            w.lengthOperatorCB.setSelectedIndex(1); // EQ
            w.lengthF.setText("six");
            // Together with the first Next, these four clicks for pages 2 to 5 make five, the same
            // count that reaches Finish in the first test.
            for (int page = 2; page < 6; page++) {
                w.dialog.nextB.doClick();
            }
            w.dialog.finishB.doClick();
            return null;
        });
        // The message titled Failed to schedule job is found and closed, and the wizard is
        // disposed directly rather than waited on.
        WizardTesting.message("Failed to schedule job").dispose();
        w.dialog.dispose();
        // remove is expected to return true because the job is still held, and the call also takes
        // this test's job out of the manager.
        assertTrue(DomainMain.getInstance().getBatchManager().remove(job)); // still there
    }
}
