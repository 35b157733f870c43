package com.telnorix.domain.gui;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.BatchJobManager;
import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.util.StringHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Wizard that sets up a monitor job: a list of registered domain names that the scheduler
 * checks by whois, once or on chosen days and hours, until they become available, optionally
 * mailing the result. Finish stores the names in the job's domain list and hands the job to the
 * batch manager.
 * <p>
 * The listeners live in the top-level classes named MonitorWizard..., so this class and its
 * pages declare no anonymous classes.
 */
public class MonitorWizard extends ScheduleWizard {
    /**
     * First page: job name, active flag, mail report and the results of earlier runs.
     */
    static class IntroPage extends JPanel {
        /**
         * Set once in the constructor; the page writes its controls into the wizard's fields so
         * that finish() and save() can read them.
         */
        final MonitorWizard wizard;

        IntroPage(MonitorWizard wizard) {
            this.wizard = wizard;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.monitordomainDesc")));
            JPanel jobP = new JPanel();
            jobP.setLayout(new FlowLayout(FlowLayout.LEFT));
            jobP.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.jobname")));
            // The field starts empty and takes the job's name only when there is one. A new job
            // therefore shows an empty field, which finish() rejects.
            wizard.jobNameF = new PastableField(this, "", 15);
            if (wizard.job.getJobName() != null) {
                wizard.jobNameF.setText(wizard.job.getJobName());
            }
            try {
                // If the listener is refused, the exception is ignored. The name is still read
                // straight from the field in finish().
                wizard.jobNameF.addTextListener(new MonitorWizardJobNameListener(this), false);
            } catch (TooManyListenersException ignore) {
            }
            jobP.add(wizard.jobNameF);
            wizard.activeCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.active"), wizard.job.isActive());
            jobP.add(wizard.activeCB);
            wizard.mailCB = new JCheckBox(ConfigManager.getInstance().getString(
                    "plexdomain.gui.mailjob"), wizard.job.isSendMail());
            jobP.add(wizard.mailCB);
            wizard.mailtoF = new PastableField(this, "", 15);
            if (wizard.job.getMailTo() != null) {
                wizard.mailtoF.setText(wizard.job.getMailTo());
            }
            jobP.add(wizard.mailtoF);
            add(jobP);
            // Both lists are snapshots taken when the page is built. Files written later by the
            // scheduler appear only after the wizard is opened again.
            JList dlist = new JList(wizard.job.getDomainFileNames().toArray());
            JList rlist = new JList(wizard.job.getReportFileNames().toArray());
            JButton openB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.open"));
            openB.addActionListener(new MonitorWizardIntroOpenDomainFileListener(this, dlist));
            JButton reportB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.open"));
            reportB.addActionListener(new MonitorWizardIntroOpenReportListener(this, rlist));
            add(BatchJobWizard.ResultsPage.fileRow("plexdomain.gui.prevprocdomains",
                    "plexdomain.gui.domainfile", dlist, openB));
            add(BatchJobWizard.ResultsPage.fileRow("plexdomain.gui.prevprocreports",
                    "plexdomain.gui.reportfile", rlist, reportB));
        }
    }

    /**
     * The domain names to monitor, one per table row, with load and save to a text file.
     */
    static class AvailPanel extends JPanel implements TableModelListener {
        final MonitorWizard wizard;

        AvailPanel(MonitorWizard wizard) throws Exception {
            this.wizard = wizard;
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.domains")));
            // The default is the stored expression, a comma-separated list of names.
            String names = wizard.job.getConfig().getExpression();
            // A list that is not a monitor list yet shows its own domains; its expression holds
            // search keywords, not names.
            if (wizard.job.getConfig().getDomainType() != 8
                    && wizard.job.getDomainFileName() != null) {
                DomainEntry[] all = wizard.job.getDomainManager().getAll();
                String[] domains = new String[all.length];
                for (int i = 0; i < all.length; i++) {
                    domains[i] = all[i].getDomain();
                }
                // For example, entries a.com and b.net give the names "a.com,b.net".
                names = StringHelper.join(domains, ",");
            }
            wizard.keywordTable = new KeywordTable();
            wizard.keywordTable.refresh(names);
            // The listener is attached after the first refresh, so filling the table does not
            // rewrite the expression. Only the user's edits do.
            wizard.keywordTable.getModel().addTableModelListener(this);
            wizard.keywordTable.setPreferredScrollableViewportSize(new Dimension(300, 160));
            add(new JScrollPane(wizard.keywordTable), BorderLayout.CENTER);
            JPanel fileP = new JPanel();
            JButton loadB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.infile"));
            loadB.addActionListener(new MonitorWizardLoadNamesListener(this));
            fileP.add(loadB);
            JButton saveB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.save"));
            saveB.addActionListener(new MonitorWizardSaveNamesListener(this));
            fileP.add(saveB);
            add(fileP, BorderLayout.SOUTH);
        }

        /**
         * Keeps the job's expression equal to the names in the table, so saving it to a file
         * writes what is shown.
         */
        public void tableChanged(TableModelEvent e) {
            // Every edit writes straight into the job. closeAndCancel() restores oldExpression, so
            // a cancelled wizard leaves the expression as it was.
            wizard.job.getConfig().setExpression(
                    StringHelper.join(wizard.keywordTable.getExpressions(), ","));
        }
    }

    /**
     * Days of the week and hours of a recurring check.
     */
    static class RecurringPanel extends JPanel {
        final MonitorWizard wizard;

        RecurringPanel(MonitorWizard wizard) {
            this.wizard = wizard;
            // The day and hour listeners only call update(); the panel holds no state of its own.
            wizard.fillRecurringPanel(this, wizard.job.getPeriodicSchedules(),
                    new MonitorWizardDayListener(this), new MonitorWizardHourListener(this));
        }
    }

    /**
     * One-time or recurring, and the date of a one-time check.
     */
    static class TimePanel extends JPanel {
        final MonitorWizard wizard;

        TimePanel(MonitorWizard wizard) {
            this.wizard = wizard;
            wizard.fillTimePanel(this, wizard.job.isRecurrent(),
                    new MonitorWizardStartDateListener(this),
                    new MonitorWizardTodayListener(this),
                    new MonitorWizardOnceListener(this),
                    new MonitorWizardPeriodicalListener(this));
        }
    }

    /**
     * Last page: the domain lists and reports of earlier runs.
     */
    static class ResultsPage extends JPanel {
        ResultsPage(MonitorWizard wizard) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance()
                    .getString("plexdomain.gui.history")));
            JList dlist = new JList(wizard.job.getDomainFileNames().toArray());
            JList rlist = new JList(wizard.job.getReportFileNames().toArray());
            JButton openB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.open"));
            openB.addActionListener(new MonitorWizardResultsOpenDomainFileListener(this, dlist));
            JButton reportB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.open"));
            reportB.addActionListener(new MonitorWizardResultsOpenReportListener(this, dlist,
                    rlist));
            add(BatchJobWizard.ResultsPage.fileRow("plexdomain.gui.prevprocdomains",
                    "plexdomain.gui.domainfile", dlist, openB));
            add(BatchJobWizard.ResultsPage.fileRow("plexdomain.gui.prevprocreports",
                    "plexdomain.gui.reportfile", rlist, reportB));
        }
    }

    /**
     * The dialog that shows one page at a time with Back, Next, Finish and Cancel.
     */
    static class WizardDialog extends JDialog implements ActionListener {
        /**
         * Page i is registered in the card layout under the name String.valueOf(i), so showPage(i)
         * depends on that key.
         */
        final MonitorWizard wizard;
        final JPanel[] pages;
        final CardLayout cards = new CardLayout();
        final JPanel cardP = new JPanel(cards);
        final JButton backB, nextB, finishB, cancelB;
        int index;

        /**
         * Modal dialog owned by the main frame, so setVisible(true) blocks until the dialog is
         * closed.
         */
        WizardDialog(MonitorWizard wizard, String title, JPanel[] pages) {
            super(DomainMain.getInstance().getFrame(), title, true);
            this.wizard = wizard;
            this.pages = pages;
            for (int i = 0; i < pages.length; i++) {
                cardP.add(pages[i], String.valueOf(i));
            }
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(cardP, BorderLayout.CENTER);
            JPanel buttonP = new JPanel();
            buttonP.setLayout(new FlowLayout(FlowLayout.RIGHT));
            backB = button(buttonP, "plexdomain.gui.back");
            nextB = button(buttonP, "plexdomain.gui.next");
            finishB = button(buttonP, "plexdomain.gui.finish");
            cancelB = button(buttonP, "plexdomain.gui.cancel");
            getContentPane().add(buttonP, BorderLayout.SOUTH);
            // The window's close box must go through MonitorWizardCancelOnClose so the expression
            // is restored. The default hide-on-close would skip that.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            addWindowListener(new MonitorWizardCancelOnClose(this));
            showPage(0);
        }

        JButton button(JPanel p, String key) {
            JButton b = new JButton(ConfigManager.getInstance().getString(key));
            b.addActionListener(this);
            p.add(b);
            return b;
        }

        /**
         * Back is disabled on the first page and Next on the last, so index stays between 0 and
         * pages.length - 1. Finish is enabled only on the last page.
         */
        void showPage(int i) {
            index = i;
            cards.show(cardP, String.valueOf(i));
            backB.setEnabled(i > 0);
            nextB.setEnabled(i < pages.length - 1);
            finishB.setEnabled(i == pages.length - 1);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == backB) {
                showPage(index - 1);
            } else if (e.getSource() == nextB) {
                showPage(index + 1);
            } else if (e.getSource() == finishB) {
                wizard.finish();
            } else {
                wizard.closeAndCancel();
            }
        }
    }

    BatchJob job;
    WizardDialog dialog;

    PastableField jobNameF;
    JTextField mailtoF;
    JCheckBox activeCB, mailCB;
    KeywordTable keywordTable;
    /**
     * The expression to restore on cancel. finish() moves it to the saved value after a successful
     * save.
     */
    String oldExpression;


    /**
     * @param job the job to edit (a list's job turns into a monitor job), or null for a new one
     */
    public MonitorWizard(BatchJob job) throws Exception {
        // A null job starts a new BatchJob, so every later use of job is non-null.
        this.job = job == null ? new BatchJob() : job;
        this.oldStartDate = this.job.getStartDueDate();
        // Taken before any page is built, because AvailPanel's table listener may change the
        // expression from then on.
        this.oldExpression = this.job.getConfig().getExpression();
        JPanel schedulePage = new JPanel();
        schedulePage.setLayout(new BoxLayout(schedulePage, BoxLayout.Y_AXIS));
        schedulePage.add(new TimePanel(this));
        schedulePage.add(new RecurringPanel(this));
        // The pages assign jobNameF, activeCB, mailCB, mailtoF and keywordTable while they are
        // built, so they must exist before finish() or save() runs.
        JPanel[] pages = { new IntroPage(this), new AvailPanel(this), schedulePage,
                new ResultsPage(this) };
        update();
        dialog = new WizardDialog(this, ConfigManager.getInstance().getString(
                "plexdomain.gui.newmonitordomain"), pages);
        // The close request is swallowed by this listener. The cancel listener added in
        // WizardDialog still runs, so closing the window cancels.
        dialog.addWindowListener(new MonitorWizardIgnoreClose(this));
    }

    /**
     * Shows the wizard; the dialog is modal, so this returns once it is finished or cancelled.
     */
    public void showDialog() {
        // pack() comes first so the size is known when the dialog is centred on its owner.
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    /**
     * Closes the wizard without saving.
     */
    void closeAndCancel() {
        // After a successful finish, oldExpression already equals the saved expression, so this
        // restore leaves the job unchanged.
        job.getConfig().setExpression(oldExpression);
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Checks the job name, that there are names to monitor and, for a recurring job, that a day
     * and an hour are chosen; then saves the job and closes. A failed check leaves the wizard
     * open.
     */
    void finish() {
        String error = null;
        // The checks run in order and only the first failure is shown; the same text serves as
        // both message and title.
        if (jobNameF.getText().trim().length() == 0) {
            error = "plexdomain.gui.enterjobname";
        } else if (keywordTable.getExpressions().length == 0) {
            error = "plexdomain.gui.enterdomain";
        } else if (periodicalRB.isSelected() && frequencies().length == 0) {
            error = "plexdomain.gui.enterjobtime";
        }
        if (error != null) {
            JOptionPane.showMessageDialog(dialog, ConfigManager.getInstance().getString(error),
                    ConfigManager.getInstance().getString(error), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            save();
            // Set only after save() returns, so a failed save is not kept as the restore point.
            oldExpression = job.getConfig().getExpression();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to monitor job", t);
        }
        closeAndCancel();
    }

    /**
     * Makes the job a monitor job (domain type 8) over the names in the table, stores those
     * names in its domain list and hands the job to the batch manager.
     */
    void save() throws Exception {
        BatchJobManager mgr = DomainMain.getInstance().getBatchManager();
        // Jobs are keyed by name, so the job leaves the manager before it may be renamed.
        mgr.remove(job);
        try {
            job.setJobName(jobNameF.getText().trim());
            job.setActive(activeCB.isSelected());
            job.setSendMail(mailCB.isSelected());
            job.setMailTo(mailtoF.getText());
            String[] names = keywordTable.getExpressions();
            DomainConfig config = job.getConfig();
            config.setDomainType(DomainEntry.MONITOR);
            // Monitor jobs always run with at most 100 results and from offset 0, whatever the job
            // had before.
            config.setMaxResults(100);
            config.setSkip(0);
            // For example, table rows A.com and b.net give "A.com,b.net". The case is kept here,
            // while monitor() lowercases the names.
            config.setExpression(StringHelper.join(names, ","));
            saveSchedule(job);
            DomainManager dMgr = job.getDomainManager();
            // The config has to be set before the list is changed and saved, so the file records
            // the monitor type.
            dMgr.setConfig(config);
            monitor(dMgr, names);
            // The list is marked dirty so that save() writes it even when monitor() changed
            // nothing.
            dMgr.setDirty();
            dMgr.save();
        } finally {
            // The job is added back even if a step above throws, so it never stays out of the
            // manager. If it was renamed, it goes in under the new name.
            mgr.add(job);
        }
    }

    /**
     * Makes the list hold exactly the given names: names no longer wanted are removed, new ones
     * are added as monitored entries, and entries already there keep their whois history.
     */
    static void monitor(DomainManager dMgr, String[] names) {
        // Names are compared case-insensitively. Each existing entry uses up one matching wanted
        // name.
        ArrayList wanted = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            wanted.add(names[i].toLowerCase());
        }
        // getAll() is called before any removal, so removing inside the loop does not disturb it.
        DomainEntry[] all = dMgr.getAll();
        for (int i = 0; i < all.length; i++) {
            if (!wanted.remove(all[i].getDomain().toLowerCase())) {
                dMgr.remove(all[i], false);
            }
        }
        long now = System.currentTimeMillis();
        // Only names that matched no existing entry are left. Example: the list holds a.com and
        // c.com and the names are A.com and b.com; a.com stays, c.com is removed and b.com is
        // added in lowercase.
        for (int i = 0; i < wanted.size(); i++) {
            DomainEntry de = new DomainEntry((String) wanted.get(i), DomainEntry.MONITOR, now);
            de.setMonitor(true);
            dMgr.add(de, false);
        }
    }
}
