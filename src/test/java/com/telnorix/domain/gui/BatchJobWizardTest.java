package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.BatchJobManager;
import com.telnorix.domain.DomainConfig;

import java.util.Date;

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
        final Date due = new Date(System.currentTimeMillis() + 86400000L);
        WizardTesting.open(w::showDialog, w.dialog);
        edt(() -> {
            w.jobNameF.setText("nightly");
            w.dialog.nextB.doClick();
            w.keywordTable.refresh("acme,widget");
            w.lengthOperatorCB.setSelectedIndex(1); // EQ
            w.lengthF.setText("6");
            w.dialog.nextB.doClick();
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
        for (BatchJob j : new BatchJobManager("plexdomain.jobs").getAll()) {
            if ("nightly".equals(j.getJobName())) {
                job = j;
            }
        }
        assertFalse(job.isRecurrent());
        assertEquals(due.getTime(), job.getStartDueDate());
        DomainConfig c = job.getConfig();
        assertEquals("acme,widget", c.getExpression());
        assertEquals(0, c.getLengthOperator());
        assertEquals(6, c.getLength());
        assertTrue(c.isGoogle());
        assertEquals(5, c.getPopOperator());
        assertEquals(5, c.getPop());
        assertTrue(c.isDmozDir());
    }
}
