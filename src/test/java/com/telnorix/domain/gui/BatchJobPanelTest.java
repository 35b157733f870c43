/*
 * Drives the jobs panel end to end on a running program. A monitor job due in an hour is added to
 * the batch manager and the panel is opened through its action. The test then runs the job, opens
 * its report from the results page and deletes it, checking the table, status bar, desktop frames
 * and batch manager along the way. Swing work goes through edt or invokeLater, and background
 * effects are awaited with waitUntil.
 */
package com.telnorix.domain.gui;

import static com.telnorix.domain.gui.WizardTesting.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.gui.actions.BatchJobAction;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Domain > Open > Jobs. */
public class BatchJobPanelTest {
    /**
     * The jobs panel lists a job with its next run; Run starts it, and while it runs the status
     * bar counts it; its report opens from the job's results; Delete removes it.
     */
    @Test
    public void jobsPanelRunsOpensAndRemovesAJob() throws Exception {
        WizardTesting.program();
        final BatchJob job = JobRulesTest.monitorJob("panel-job", "calmpond.com");
        // 3600000 ms puts the start one hour after now; column 1 of the job's row must show that
        // time as formatted by JobModel.date.
        job.setStartDueDate(System.currentTimeMillis() + 3600000L);
        DomainMain.getInstance().getBatchManager().add(job);
        edt(() -> {
            new BatchJobAction().actionPerformed(null);
            return null;
        });
        final BatchJobPanel panel = (BatchJobPanel) WizardTesting.showing(
                c -> c instanceof BatchJobPanel);
        final int row = edt(() -> Arrays.asList(panel.model.jobs).indexOf(job));
        assertEquals(BatchJobPanel.JobModel.date(job.getStartDueDate()),
                edt(() -> panel.model.getValueAt(row, 1)));

        StatusBar bar = (StatusBar) WizardTesting.showing(c -> c instanceof StatusBar);
        // Holding this lock until both status bar checks pass keeps the run from finishing before
        // "Jobs: 1" and its tooltip are seen; leaving the block lets the run end.
        synchronized (job.getDomainManager()) { // the run waits here for its list
            edt(() -> {
                panel.table.getSelectionModel().setSelectionInterval(row, row);
                panel.runB.doClick();
                return null;
            });
            JobRulesTest.waitUntil(job::isRunning);
            JobRulesTest.waitUntil(() -> bar.bgJobs.getText().startsWith("Jobs: 1 ["));
            // the status bar sets the tooltip just after the text
            JobRulesTest.waitUntil(() -> String.valueOf(bar.bgJobs.getToolTipText())
                    .contains("[panel-job:panel-job.xml]"));
        }
        JobRulesTest.waitUntil(() -> !job.isRunning() && bar.bgJobs.getText().startsWith("Jobs: 0"));

        final int done = edt(() -> Arrays.asList(panel.model.jobs).indexOf(job));
        edt(() -> {
            panel.table.getSelectionModel().setSelectionInterval(done, done);
            return null;
        });
        // invokeLater queues the click without waiting for it, so this thread goes on to look for
        // the results page.
        SwingUtilities.invokeLater(panel.editB::doClick);
        Component results = WizardTesting.showing(c -> c instanceof MonitorWizard.ResultsPage);
        final List<JButton> open = new ArrayList<>(); // of the domain files, of the reports
        // add always returns true, so the predicate never matches and every Open button visited is
        // collected in order; index 1 is taken as the report's button.
        WizardTesting.find(results, c -> c instanceof JButton
                && "Open".equals(((JButton) c).getText()) && !open.add((JButton) c));
        final JButton openReport = open.get(1);
        String report = (String) job.getReportFileNames().get(0);
        // Passes only if, after the click, some HtmlViewer on the desktop has the first report
        // file name as its title.
        assertTrue(edt(() -> {
            openReport.doClick();
            SwingUtilities.getWindowAncestor(results).dispose();
            for (Object f : DomainMain.getInstance().getDesktop().getIframes()) {
                if (f instanceof HtmlViewer && report.equals(((HtmlViewer) f).getTitle())) {
                    return true;
                }
            }
            return false;
        }));

        SwingUtilities.invokeLater(panel.deleteB::doClick);
        final JOptionPane confirm = (JOptionPane) WizardTesting.showing(c -> c instanceof JOptionPane
                && "panel-job".equals(((JOptionPane) c).getMessage()));
        edt(() -> {
            // Answering yes to the dialog whose message is the job name lets the delete go on; the
            // job must then leave both the table model and the batch manager.
            confirm.setValue(JOptionPane.YES_OPTION);
            return null;
        });
        JobRulesTest.waitUntil(() -> !Arrays.asList(panel.model.jobs).contains(job));
        assertFalse(Arrays.asList(DomainMain.getInstance().getBatchManager().getAll()).contains(job));
    }
}
