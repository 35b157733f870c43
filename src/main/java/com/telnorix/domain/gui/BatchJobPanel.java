/*
 * Keeps a table of batch jobs in step with the batch manager. run() reloads the jobs, refires the
 * table and restores the selection. Manager property changes and job start or stop events both
 * post run() back onto the Swing event thread. Selecting a row enables the run, edit and delete
 * buttons, whose shared handler acts on the selected job, and closing the frame unregisters both
 * listeners.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.BatchJobEvent;
import com.telnorix.domain.event.BatchJobListener;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.BatchJobScheduler;
import com.telnorix.domain.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Internal frame that lists the batch jobs with their next and last run. The selected job can
 * be run now, edited in the wizard or panel that made it, or deleted. The list follows the
 * batch manager and the running jobs.
 */
public class BatchJobPanel extends JInternalFrame implements ActionListener,
        ListSelectionListener, PropertyChangeListener, BatchJobListener, Runnable {
    /**
     * One row per job, in start-date order.
     */
    static class JobModel extends AbstractTableModel {
        /**
         * Headers are read from the localized strings when the model is built; their order must
         * match the cases in getValueAt and the Boolean columns in getColumnClass.
         */
        final String[] columnNames = {
                ConfigManager.getInstance().getString("plexdomain.gui.jobname"),
                ConfigManager.getInstance().getString("plexdomain.gui.nextrun"),
                ConfigManager.getInstance().getString("plexdomain.gui.lastran"),
                ConfigManager.getInstance().getString("plexdomain.gui.recurring"),
                ConfigManager.getInstance().getString("plexdomain.gui.active"),
                ConfigManager.getInstance().getString("plexdomain.gui.domainfile") };
        /**
         * Starts empty so the table can be built before the first load; run() replaces the whole
         * array rather than editing it.
         */
        BatchJob[] jobs = new BatchJob[0];

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Class getColumnClass(int col) {
            // Reporting Boolean for the recurring and active columns lets JTable draw them as
            // check boxes.
            return col == 3 || col == 4 ? Boolean.class : String.class;
        }

        public int getRowCount() {
            return jobs.length;
        }

        public Object getValueAt(int row, int col) {
            BatchJob job = jobs[row];
            switch (col) {
            case 0:
                return job.getJobName();
            case 1:
                return date(job.getStartDueDate());
            case 2:
                return date(job.getLastOccurred());
            case 3:
                return Boolean.valueOf(job.isRecurrent());
            case 4:
                return Boolean.valueOf(job.isActive());
            // Column 5, and any higher index, falls through to the domain file name.
            default:
                return job.getDomainFileName();
            }
        }

        /**
         * A time of 0 or less means never and is shown blank.
         */
        static String date(long time) {
            return time > 0 ? ScheduleBatchPanel.shortDF.format(new Date(time)) : "";
        }
    }

    protected JobModel model = new JobModel();
    /**
     * Field initializers run in order, so model exists when the table is built on it.
     */
    protected JTable table = new JTable(model);
    protected JButton runB, editB, deleteB;

    public BatchJobPanel() {
        super(ConfigManager.getInstance().getString("plexdomain.gui.jobs"), true, true, true,
                true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        table.setPreferredScrollableViewportSize(new Dimension(640, 200));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttonP = new JPanel();
        buttonP.setLayout(new FlowLayout(FlowLayout.RIGHT));
        runB = button(buttonP, "plexdomain.gui.run");
        editB = button(buttonP, "plexdomain.gui.edit");
        deleteB = button(buttonP, "plexdomain.gui.delete");
        getContentPane().add(buttonP, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The first load runs directly, after the buttons exist, because run() ends in
        // valueChanged, which enables them; the listeners are added only afterwards.
        run();
        try {
            // A failure to register with the manager is reported, but the frame still opens and
            // still follows job events.
            DomainMain.getInstance().getBatchManager().addPropertyChangeListener(this);
        } catch (Exception e) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to list jobs", e);
        }
        DispatcherSupport.getInstance().addBatchJobListener(this);
        setVisible(true);
    }

    JButton button(JPanel p, String key) {
        JButton b = new JButton(ConfigManager.getInstance().getString(key));
        b.addActionListener(this);
        p.add(b);
        return b;
    }

    /**
     * Reloads the jobs from the batch manager and keeps the selected job selected.
     */
    public void run() {
        BatchJob selected = getSelectedJob();
        try {
            // If the manager throws, the old array stays and the table is refired with it.
            model.jobs = (BatchJob[]) DomainMain.getInstance().getBatchManager().getAllByDate()
                    .toArray(new BatchJob[0]);
        } catch (Exception e) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to list jobs", e);
        }
        // fireTableDataChanged clears the table's selection, which is why the selected job was
        // captured first.
        model.fireTableDataChanged();
        // Jobs are matched by identity, so the row is reselected only when the manager returns the
        // same job object; otherwise nothing stays selected.
        for (int i = 0; i < model.jobs.length; i++) {
            if (model.jobs[i] == selected) {
                table.getSelectionModel().setSelectionInterval(i, i);
            }
        }
        // A null event is enough, since valueChanged only reads the current selection.
        valueChanged(null);
    }

    BatchJob getSelectedJob() {
        int row = table.getSelectedRow();
        // The bounds check covers no selection (-1) and a row index left over after the list
        // shrank.
        return row >= 0 && row < model.jobs.length ? model.jobs[row] : null;
    }

    /**
     * Jobs were added, changed or removed.
     */
    public void propertyChange(PropertyChangeEvent event) {
        // The manager may call from any thread, so the reload is posted to the event thread;
        // several events in a row queue several reloads.
        SwingUtilities.invokeLater(this);
    }

    /**
     * A job started or stopped.
     */
    public void handleBatchJob(BatchJobEvent event) {
        SwingUtilities.invokeLater(this);
    }

    /**
     * Only an active job that is not running can be run.
     */
    public void valueChanged(ListSelectionEvent e) {
        BatchJob job = getSelectedJob();
        // An inactive job or one already running keeps Run disabled; Edit and Delete need only a
        // selection.
        runB.setEnabled(job != null && job.isActive() && !job.isRunning());
        editB.setEnabled(job != null);
        deleteB.setEnabled(job != null);
    }

    public void actionPerformed(ActionEvent e) {
        BatchJob job = getSelectedJob();
        // The job is read again on each click, and a missing selection ends the action.
        if (job == null) {
            return;
        }
        try {
            if (e.getSource() == runB) {
                BatchJobScheduler.scheduleBatchJob(job);
            } else if (e.getSource() == editB) {
                edit(job);
            } else if (JOptionPane.showConfirmDialog(this, job.getJobName(), ConfigManager
                    .getInstance().getString("plexdomain.gui.delete"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                DomainMain.getInstance().getBatchManager().remove(job);
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update job "
                    + job.getJobName(), t);
        }
    }

    /**
     * Opens the job in what made it: the available-domain wizard (type -1), the crawl panel
     * (7), the monitor wizard (8) or the batch-job wizard (searches).
     */
    protected void edit(BatchJob job) throws Exception {
        int type = job.getConfig().getDomainType();
        if (type == -1) {
            // Only the job's domain manager is passed here, not the job, with both flags true.
            new AvailableDomainWizard(job.getDomainManager(), true, true).showDialog();
        } else if (type == 7) {
            new CrawlDirPanel(job).showDialog();
        } else if (type == 8) {
            new MonitorWizard(job).showDialog();
        } else {
            new BatchJobWizard(job).showDialog();
        }
    }

    /**
     * Stops following the batch manager and the running jobs when the frame closes.
     */
    public void dispose() {
        // A failing manager lookup is ignored, so the dispatcher listener is still removed and the
        // frame still disposed.
        try {
            DomainMain.getInstance().getBatchManager().removePropertyChangeListener(this);
        } catch (Exception ignore) {
        }
        DispatcherSupport.getInstance().removeBatchJobListener(this);
        super.dispose();
    }
}
