/*
 * Edits a scheduled directory-crawl batch job in a modal OK/Cancel dialog and writes the user's
 * choices back to that job. The constructor copies the job's name, mail settings, skip count, page
 * limit, directory flags and schedule into Swing controls. The nested recurring panel fills the
 * outer panel's day and hour checkbox arrays, and the nested history panel lists files from
 * earlier runs. update switches between the one-time date spinner and the recurring checkboxes.
 * showDialog blocks until a listener on the option pane validates OK or handles Cancel, then calls
 * save, which rebuilds the job from the controls, re-registers it with the batch manager and saves
 * its domain manager.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.PeriodicSchedule;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps its controls in protected fields so the nested panels and anonymous listeners can read and
 * fill them; the day and hour checkbox arrays are created by RecurringPanel rather than by this
 * class's own constructor code.
 */
public class CrawlDirPanel extends JPanel {
    /**
     * Shows when the job last ran and lists the domain and report files it produced, each list
     * with its own Open button; the constructor sets only the titled border, and all content is
     * built by refresh.
     */
    public static class FilesPanel extends JPanel {
        private final CrawlDirPanel dirPanel;

        public FilesPanel(final CrawlDirPanel crawlDirPanel) {
            this.dirPanel = crawlDirPanel;
            setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString("plexdomain.gui.history")));
        }

        /**
         * Rebuilds every child on each call, so it can be run again after the job changes; any
         * exception while building is reported through the dispatcher instead of propagating to
         * the caller.
         */
        public void refresh() {
            try {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                // removeAll drops the rows from a previous refresh, so repeated calls do not stack
                // duplicate rows.
                this.removeAll();
                final JPanel fileDatePanel = new JPanel();
                fileDatePanel.setLayout(new FlowLayout());
                fileDatePanel.add(new JLabel(ConfigManager.getInstance()
                        .getString("plexdomain.gui.lastran")));
                // The last-run time is read in milliseconds; a value of zero or below leaves the
                // field blank instead of showing the epoch.
                final long d = dirPanel.jobEntry.getLastOccurred();
                final JTextField dateTF = new JTextField(12);
                dateTF.setEditable(false);
                if (d > 0) {
                    dateTF.setText(shortDF.format(new Date(d)));
                }
                fileDatePanel.add(dateTF);
                add(fileDatePanel);

                final JPanel domainFilesPanel = new JPanel();
                domainFilesPanel.setLayout(new FlowLayout());
                domainFilesPanel.setBorder(BorderFactory
                        .createTitledBorder(ConfigManager.getInstance()
                                .getString("plexdomain.gui.prevprocdomains")));
                domainFilesPanel.add(new JLabel(ConfigManager.getInstance()
                        .getString("plexdomain.gui.domainfile")));
                // An empty list disables both the list and its Open button, so the action below
                // can only be triggered when at least one name is listed.
                final JList domainFileList = new JList(
                        dirPanel.jobEntry.getDomainFileNames().toArray());
                if (domainFileList.getModel().getSize() == 0) {
                    domainFileList.setEnabled(false);
                }
                domainFilesPanel.add(domainFileList);
                final JButton openDomianFileButton = new JButton(
                        ConfigManager.getInstance().getString(
                                "plexdomain.gui.open"));
                if (domainFileList.getModel().getSize() == 0) {
                    openDomianFileButton.setEnabled(false);
                }
                domainFilesPanel.add(openDomianFileButton);
                openDomianFileButton.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        String selectedName = (String) domainFileList
                                .getSelectedValue();
                        // With nothing selected, a list holding exactly one entry opens that
                        // entry; with two or more entries the user must pick one. Example: one
                        // name listed and no click on it still opens that name.
                        if (selectedName == null) {
                            if (domainFileList.getModel().getSize() != 1) {
                                DispatcherSupport.getInstance().fireErrorEvent(
                                        "No file selected", null);
                                return;
                            }
                            selectedName = (String) domainFileList.getModel()
                                    .getElementAt(0);
                        }
                        try {
                            // The view that opens is decided by the loaded manager's config: the
                            // deleted-list flag is checked first, then domain type -1 opens the
                            // wizard, directory crawl and monitor share one analysis frame kind,
                            // and every other type uses a third kind.
                            final DomainManager domainManager = DomainManagerFactory
                                    .getDomainManager(selectedName);
                            if (domainManager.getConfig().isDeletedList()) {
                                DomainMain
                                        .getInstance()
                                        .getDesktop()
                                        .createAnalysisFrame(
                                                1,
                                                domainManager, true, 0);
                            } else {
                                if (domainManager.getConfig().getDomainType() == -1) {
                                    final AvailableDomainWizard wizard = new AvailableDomainWizard(
                                            domainManager, false, true);
                                    wizard.showDialog();
                                } else if (domainManager.getConfig()
                                        .getDomainType() == DomainEntry.DIR_CRAWL
                                        || domainManager.getConfig()
                                                .getDomainType() == DomainEntry.MONITOR) {
                                    DomainMain
                                            .getInstance()
                                            .getDesktop()
                                            .createAnalysisFrame(
                                                    2,
                                                    domainManager, true, 0);
                                } else {
                                    DomainMain
                                            .getInstance()
                                            .getDesktop()
                                            .createAnalysisFrame(
                                                    0,
                                                    domainManager, true, 0);
                                }
                            }
                        } catch (final Throwable t) {
                            // Any failure, including one while loading the manager, is reported
                            // together with the chosen name instead of being thrown out of the
                            // event handler.
                            DispatcherSupport.getInstance().fireErrorEvent(
                                    "Failed to open " + selectedName, t);
                        }
                    }
                });
                add(domainFilesPanel);

                final JPanel reportFilesPanel = new JPanel();
                reportFilesPanel.setLayout(new FlowLayout());
                reportFilesPanel.setBorder(BorderFactory
                        .createTitledBorder(ConfigManager.getInstance()
                                .getString("plexdomain.gui.prevprocreports")));
                reportFilesPanel.add(new JLabel(ConfigManager.getInstance()
                        .getString("plexdomain.gui.reportfile")));
                final JList reportFileList = new JList(
                        dirPanel.jobEntry.getReportFileNames().toArray());
                if (reportFileList.getModel().getSize() == 0) {
                    reportFileList.setEnabled(false);
                }
                reportFilesPanel.add(reportFileList);
                final JButton openReportFileButton = new JButton(
                        ConfigManager.getInstance().getString(
                                "plexdomain.gui.open"));
                if (reportFileList.getModel().getSize() == 0) {
                    openReportFileButton.setEnabled(false);
                }
                reportFilesPanel.add(openReportFileButton);
                openReportFileButton.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent e) {
                        String selectedName = (String) reportFileList
                                .getSelectedValue();
                        if (selectedName == null) {
                            if (reportFileList.getModel().getSize() != 1) {
                                DispatcherSupport.getInstance().fireErrorEvent(
                                        "No file selected", null);
                                return;
                            }
                            selectedName = (String) reportFileList.getModel()
                                    .getElementAt(0);
                        }
                        // The report name is used as a file path; a missing file is reported with
                        // its absolute path, which also shows the directory a relative name was
                        // resolved against.
                        final File selectedFile = new File(selectedName);
                        if (!selectedFile.exists()) {
                            DispatcherSupport.getInstance().fireErrorEvent(
                                    "No such file "
                                            + selectedFile.getAbsolutePath(),
                                    null);
                            return;
                        }
                        try {
                            // The report is shown as HTML in an internal frame of the desktop,
                            // sized 800 by 600 both as its current and its preferred size, so
                            // layouts that use the preferred size keep it too.
                            final HtmlViewer panel = new HtmlViewer(selectedName);
                            panel.setPage(selectedFile.toURL());
                            panel.setSize(new Dimension(800, 600));
                            panel.setPreferredSize(new Dimension(800, 600));
                            DomainMain.getInstance().getDesktop()
                                    .addInternalFrame(panel);
                        } catch (final Throwable t) {
                            DispatcherSupport.getInstance().fireErrorEvent(
                                    "Failed to open " + selectedFile, t);
                        }
                    }
                });
                add(reportFilesPanel);
            } catch (final Throwable t) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update history", t);
            }
        }
    }

    /**
     * Builds the day-of-week and hour checkboxes and stores them in the outer panel's dowCB and
     * hourCB, which update, getPeriodicSchedules and save read later. Each box starts selected if
     * any of the job's schedules uses that day or hour, and each visible box calls update when
     * toggled.
     */
    public static class RecurringPanel extends JPanel {
        final CrawlDirPanel dirPanel;

        public RecurringPanel(final CrawlDirPanel crawlDirPanel) {
            this.dirPanel = crawlDirPanel;
            this.setLayout(new FlowLayout());

            final JPanel dowhour = new JPanel();
            dowhour.setLayout(new BoxLayout(dowhour, BoxLayout.Y_AXIS));

            final DateFormatSymbols symbols = new DateFormatSymbols();
            // A null schedule array is allowed; both loops below test for it and then leave every
            // box clear.
            final PeriodicSchedule[] schedules = crawlDirPanel.jobEntry
                    .getPeriodicSchedules();
            final JPanel dowPanel = new JPanel();
            dowPanel.setLayout(new FlowLayout());
            dowPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString("plexdomain.gui.dow")));

            // getShortWeekdays is indexed by the Calendar day constants, so index 0 is an empty
            // string and Sunday is 1; the checkbox array keeps exactly that layout, one box per
            // index.
            final String[] dows = symbols.getShortWeekdays();
            crawlDirPanel.dowCB = new JCheckBox[dows.length];
            for (int i = 0; i < dows.length; i++) {
                boolean selected = false;
                crawlDirPanel.dowCB[i] = new JCheckBox(dows[i]);
                // The empty index-0 entry still gets a checkbox so the indexes stay aligned, but
                // it is never added to the panel, selected or given a listener, so
                // getPeriodicSchedules never sees it selected.
                if (dows[i].length() == 0) {
                    continue;
                }
                for (int j = 0; schedules != null && j < schedules.length; j++) {
                    // Stored days are one less than the checkbox index: a schedule with day 2
                    // selects box 3, which is Calendar.TUESDAY. getPeriodicSchedules applies the
                    // reverse shift when building schedules.
                    if (schedules[j].getDayOfWeeks() + 1 == i) {
                        selected = true;
                        break;
                    }
                }
                crawlDirPanel.dowCB[i].setSelected(selected);
                dowPanel.add(crawlDirPanel.dowCB[i]);

                crawlDirPanel.dowCB[i].addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent arg0) {
                        dirPanel.update();
                    }
                });
            }
            dowhour.add(dowPanel);

            final JPanel hourPanel = new JPanel();
            // Two rows of twelve lay out hours 0 to 23, with box i standing for hour i; that same
            // value is compared against getHour here and passed to PeriodicSchedule later.
            hourPanel.setLayout(new GridLayout(2, 12));
            hourPanel.setBorder(BorderFactory
                    .createTitledBorder(ConfigManager.getInstance().getString(
                            "plexdomain.gui.hour")));
            crawlDirPanel.hourCB = new JCheckBox[24];
            for (int i = 0; i < 24; i++) {
                boolean selected = false;
                crawlDirPanel.hourCB[i] = new JCheckBox(String.valueOf(i));
                for (int j = 0; schedules != null && j < schedules.length; j++) {
                    if (schedules[j].getHour() == i) {
                        selected = true;
                        break;
                    }
                }
                crawlDirPanel.hourCB[i].setSelected(selected);
                hourPanel.add(crawlDirPanel.hourCB[i]);
                crawlDirPanel.hourCB[i].addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent arg0) {
                        dirPanel.update();
                    }
                });
            }
            dowhour.add(hourPanel);
            this.add(dowhour);
        }

    }

    /**
     * The job being edited; it is never null once the constructor has run, which creates a new
     * BatchJob when none is given. save writes every change into it.
     */
    protected BatchJob jobEntry;
    protected RecurringPanel recurPanel;

    /**
     * Backs startDueDateS; save reads its date as the start time only when one-time is chosen.
     */
    protected SpinnerDateModel startDueDateM;
    protected SpinnerDateModel endDueDateM;
    protected JRadioButton onceRB;
    /**
     * Set only by showDialog; until then the pane listener ignores every event.
     */
    protected JDialog dialog;
    protected JRadioButton periodicalRB;
    /**
     * Index i stands for hour i; filled in by RecurringPanel.
     */
    protected JCheckBox[] hourCB;

    /**
     * Indexed like the short weekday names, so index 0 is an unused placeholder and the box for
     * stored day d sits at index d + 1.
     */
    protected JCheckBox[] dowCB;
    protected JSpinner endDueDateS, startDueDateS;

    protected JOptionPane pane;

    protected PastableField mailtoF;
    protected PastableField jobNameF;
    protected JCheckBox mailCB;
    protected JCheckBox yahooDirCB;
    protected JCheckBox dmozDirCB;
    protected PastableField skipF;
    protected JComboBox maxResultsCB;

    protected FilesPanel filesPanel;

    /**
     * Start date the job had when the panel opened; save clears the completed flag only when the
     * start date it stores differs from this.
     */
    protected long oldStartDate;

    /**
     * The OK and Cancel labels, shared by all instances; options[0] means OK and is compared by
     * identity in showDialog and by equals in the pane listener.
     */
    protected final static Object[] options = {
            ConfigManager.getInstance().getString("plexdomain.gui.ok"),
            ConfigManager.getInstance().getString("plexdomain.gui.cancel") };

    protected JCheckBox activeCB;

    /**
     * Shared by all instances and used by FilesPanel for the last-run time, with medium date and
     * time style in the default locale.
     */
    protected static DateFormat shortDF = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM);

    /**
     * Takes every initial value from the job, or from ConfigManager defaults where the job has
     * none. RecurringPanel must be built before update runs, and the radio listeners are attached
     * only after the initial selection so that building the form triggers no update.
     */
    public CrawlDirPanel(final BatchJob job) throws Exception {
        this.jobEntry = (job != null) ? job : new BatchJob();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        final JPanel jobNameMailToPanel = new JPanel();
        jobNameMailToPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        jobNameMailToPanel.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.jobname"), JLabel.CENTER));
        jobNameF = new PastableField(this, "", 15);
        if (jobEntry.getJobName() != null) {
            jobNameF.setText(jobEntry.getJobName());
        }
        jobNameMailToPanel.add(jobNameF);
        activeCB = new JCheckBox(ConfigManager.getInstance().getString(
                "plexdomain.gui.active"));
        activeCB.setSelected(jobEntry.isActive());
        jobNameMailToPanel.add(activeCB);

        mailCB = new JCheckBox(ConfigManager.getInstance().getString(
                "plexdomain.gui.mailjob"));
        jobNameMailToPanel.add(mailCB);
        mailCB.setSelected(jobEntry.isSendMail());
        mailtoF = new PastableField(this, "", 15);
        if (jobEntry.getMailTo() != null) {
            mailtoF.setText(jobEntry.getMailTo());
        }
        jobNameMailToPanel.add(mailtoF);
        jobNameMailToPanel.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.skippages"), JLabel.CENTER));

        // The skip field starts from the global default; a job whose config has its own skip
        // replaces it near the end of the constructor.
        skipF = new PastableField(this, String.valueOf(ConfigManager
                .getInstance().getDomainSkip()), 5);
        jobNameMailToPanel.add(skipF);

        // increment by 100 upto maxResults
        jobNameMailToPanel.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.maxpages"), JLabel.CENTER));

        maxResultsCB = new JComboBox();
        final int maxResults = ConfigManager.getInstance().getMaxResults();
        final int lastMaxResults = ConfigManager.getInstance()
                .getLastMaxResults();
        // Example: maxResults 550 and lastMaxResults 300 give items 100 to 500 and select index 2.
        // If lastMaxResults matches no item, index 0 stays chosen; if maxResults is below 100 the
        // box stays empty and the check below skips selection.
        int selectedIndex = 0;
        int itemIndex = 0;
        for (int i = 100; i <= maxResults; i += 100, itemIndex++) {
            maxResultsCB.addItem(String.valueOf(i));
            if (i == lastMaxResults) {
                selectedIndex = itemIndex;
            }
        }
        if (maxResultsCB.getItemCount() > selectedIndex) {
            maxResultsCB.setSelectedIndex(selectedIndex);
        }
        jobNameMailToPanel.add(maxResultsCB);
        add(jobNameMailToPanel);

        filesPanel = new CrawlDirPanel.FilesPanel(this);
        add(filesPanel);

        final JPanel dirPanel = new JPanel();
        dirPanel.setLayout(new FlowLayout());
        yahooDirCB = new JCheckBox("Yahoo-Directory");
        // Both directory listeners write straight to the global ConfigManager search-engine
        // setting when clicked, not to the job, whose own flags are copied from the boxes in save.
        // setSelected after adding the listener fires no action event, so loading a job leaves the
        // global setting untouched.
        yahooDirCB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine(
                            "Yahoo-Directory", yahooDirCB.isSelected());
                } catch (final Exception e1) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", e1);
                }
            }
        });
        yahooDirCB.setSelected(jobEntry.getConfig().isYahooDir());
        dirPanel.add(yahooDirCB);
        dmozDirCB = new JCheckBox("Dmoz-Directory");
        dmozDirCB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine(
                            "Dmoz-Directory", dmozDirCB.isSelected());
                } catch (final Exception e1) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", e1);
                }
            }
        });
        dmozDirCB.setSelected(jobEntry.getConfig().isDmozDir());
        dirPanel.add(dmozDirCB);
        add(dirPanel);

        final JPanel scheduleP = new JPanel();
        scheduleP.setLayout(new FlowLayout());
        scheduleP.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("plexdomain.gui.schedule")));
        final ButtonGroup group = new ButtonGroup();

        scheduleP
                .add(new JLabel(ConfigManager.getInstance().getString(
                        "plexdomain.gui.freq")));
        onceRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.onetime"));
        periodicalRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.recurring"));
        if (jobEntry.isRecurrent()) {
            periodicalRB.setSelected(true);
        } else {
            onceRB.setSelected(true);
        }
        scheduleP.add(onceRB);
        scheduleP.add(periodicalRB);
        add(scheduleP);
        // The button group makes one-time and recurring mutually exclusive.
        group.add(onceRB);
        group.add(periodicalRB);

        final JPanel onceP = new JPanel();
        onceP.setLayout(new FlowLayout());
        onceP.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("plexdomain.gui.onetime")));
        onceP
                .add(new JLabel(ConfigManager.getInstance().getString(
                        "plexdomain.gui.date")));
        // Zero means the job has no start date; the spinner then starts at the current time with
        // the default day step.
        oldStartDate = jobEntry.getStartDueDate();
        if (oldStartDate == 0) {
            startDueDateM = new SpinnerDateModel();
        } else {
            startDueDateM = new SpinnerDateModel(new Date(oldStartDate), null,
                    null, Calendar.DAY_OF_MONTH);
        }
        startDueDateS = new JSpinner(startDueDateM);
        onceP.add(startDueDateS);
        final JButton todayB = new JButton(ConfigManager.getInstance()
                .getString("plexdomain.gui.today"));
        onceP.add(todayB);
        todayB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent arg0) {
                startDueDateS.setValue(new Date());
            }
        });
        startDueDateS.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent ce) {
                startDueDateM.getDate().getTime();
            }
        });
        add(onceP);

        recurPanel = new RecurringPanel(this);
        recurPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("plexdomain.gui.recurring")));
        add(recurPanel);

        // These listeners are added after the initial radio selection, so building the form does
        // not call update through them; the explicit call further down covers the first enable
        // state.
        onceRB.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent arg0) {
                update();
            }
        });
        periodicalRB.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent arg0) {
                update();
            }
        });
        // select the job's max results
        setIndex(maxResultsCB, String.valueOf(jobEntry.getConfig()
                .getMaxResults()));

        // Replaces the global default skip put in the field when it was created.
        if (jobEntry.getConfig().hasSkip()) {
            skipF.setText(String.valueOf(jobEntry.getConfig().getSkip()));
        }
        update();

        // The pane holds this whole panel as its message, with the two custom option labels and OK
        // as the initial choice; showDialog later wraps it in a dialog.
        pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);

        // Runs on every pane property change but acts only while the dialog is showing, after a
        // button or window close has set a value, and only for the value or input-value property.
        // OK is accepted only with a non-blank job name and, for recurring jobs, at least one day
        // and hour pair.
        pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                if (dialog == null) {
                    return;
                }
                final String prop = e.getPropertyName();
                if (dialog.isVisible()
                        && (e.getSource() == pane)
                        && pane.getValue() != JOptionPane.UNINITIALIZED_VALUE
                        && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop
                                .equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    if (pane.getValue().equals(options[0])) {
                        if (jobNameF.getText().trim().length() == 0) {
                            JOptionPane
                                    .showMessageDialog(
                                            DomainMain.getInstance().getFrame(),
                                            ConfigManager
                                                    .getInstance()
                                                    .getString(
                                                            "plexdomain.gui.enterjobname"),
                                            ConfigManager
                                                    .getInstance()
                                                    .getString(
                                                            "plexdomain.gui.enterjobname"),
                                            JOptionPane.ERROR_MESSAGE);
                            jobNameF.requestFocusInWindow();
                            // The dialog stays open because this throw leaves before
                            // dialog.setVisible(false) runs. The exception propagates out of the
                            // property change listener. The value is reset first, so that
                            // pressing OK again fires a new event.
                            pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                            throw new RuntimeException(ConfigManager
                                    .getInstance().getString(
                                            "plexdomain.gui.enterjobname"));
                        }
                        // getPeriodicSchedules is empty when no day or no hour is ticked, so a
                        // recurring job needs both. Example: Monday ticked with no hours gives
                        // zero schedules and blocks OK.
                        if (periodicalRB.isSelected()
                                && getPeriodicSchedules().length == 0) {
                            JOptionPane.showMessageDialog(DomainMain
                                    .getInstance().getFrame(), ConfigManager
                                    .getInstance().getString(
                                            "plexdomain.gui.enterjobtime"),
                                    ConfigManager
                                            .getInstance()
                                            .getString(
                                                    "plexdomain.gui.enterjobtime"),
                                    JOptionPane.ERROR_MESSAGE);
                            pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                            throw new RuntimeException(ConfigManager
                                    .getInstance().getString(
                                            "plexdomain.gui.enterjobtime"));
                        }
                        // Hiding the modal dialog returns control to showDialog, which then calls
                        // save because the value is OK.
                        dialog.setVisible(false);
                    } else { // user closed dialog or clicked cancel
                        // Cancel and window close both only hide the dialog; showDialog saves only
                        // when the value is options[0].
                        dialog.setVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Copies every control into jobEntry and its config, re-registers the job with the batch
     * manager and saves its domain manager. Any failure is reported through the dispatcher, and
     * the dialog is hidden and disposed either way.
     */
    void save() {
        try {
            // A non-numeric skip value throws NumberFormatException here, before the job is
            // taken out of the batch manager. That is caught below and the dialog still closes.
            final int skip = Integer.parseInt(skipF.getText());
            // The job is taken out of the batch manager before its fields change and added back
            // only once every field is set.
            DomainMain.getInstance().getBatchManager().remove(jobEntry);

            jobEntry.setActive(true);
            jobEntry.setJobName(jobNameF.getText());
            jobEntry.setRecurrent(periodicalRB.isSelected());
            // The active checkbox decides the stored flag, because it is applied after the
            // setActive(true) call above.
            jobEntry.setActive(activeCB.isSelected());
            jobEntry.getConfig().setDomainType(7);
            jobEntry.getConfig().setYahooDir(yahooDirCB.isSelected());
            jobEntry.getConfig().setDmozDir(dmozDirCB.isSelected());
            // The page limit comes from the combo index, not its text: index k stores (k + 1) *
            // 100, so index 2 stores 300, matching items that start at 100 and step by 100.
            jobEntry.getConfig()
                    .setMaxResults((maxResultsCB.getSelectedIndex() + 1) * 100);
            jobEntry.getConfig().setSkip(skip);

            // A recurring job stores start date 0; a one-time job stores the spinner's date in
            // milliseconds.
            if (periodicalRB.isSelected()) {
                jobEntry.setStartDueDate(0);
            } else {
                jobEntry.setStartDueDate(startDueDateM.getDate().getTime());
            }
            jobEntry.setMailTo(mailtoF.getText());
            // Schedules come from the checkboxes whichever mode is chosen; update only disables
            // the boxes and keeps their ticks, so those ticks are still stored with a one-time
            // job.
            final PeriodicSchedule[] schedules = getPeriodicSchedules();
            final String[] frequencies = new String[schedules.length];
            for (int i = 0; i < schedules.length; i++) {
                frequencies[i] = schedules[i].toString();
            }
            jobEntry.setFrequency(frequencies);
            jobEntry.setSendMail(mailCB.isSelected());
            // Example: a one-time job opened with a nonzero start date and switched to recurring
            // stores 0, which differs from oldStartDate, so the job is marked not completed; an
            // unchanged start date leaves the flag as it was.
            if (jobEntry.getStartDueDate() != oldStartDate) {
                jobEntry.setCompleted(false);
            }
            jobEntry.getDomainManager().setConfig(jobEntry.getConfig());
            DomainMain.getInstance().getBatchManager().add(jobEntry);
            final DomainManager manager = jobEntry.getDomainManager();
            if (manager != null) {
                manager.setDirty();
                manager.save();
            }
        } catch (final Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "CrawlDirPanel unable to update jobEntry", t);
        }
        // Runs whether or not saving failed, so an error also closes the dialog.
        dialog.setVisible(false);
        dialog.dispose();

    }

    /**
     * Also called from the constructor after both panels are built. It needs dowCB, hourCB and
     * startDueDateS to be set. It only enables or disables controls; the recurrence choice
     * reaches jobEntry in save.
     */
    protected void update() {
        if (onceRB.isSelected()) {
            for (int i = 0; i < dowCB.length; i++) {
                dowCB[i].setEnabled(false);
            }
            for (int i = 0; i < hourCB.length; i++) {
                hourCB[i].setEnabled(false);
            }
            startDueDateS.setEnabled(true);
        } else {
            for (int i = 0; i < dowCB.length; i++) {
                dowCB[i].setEnabled(true);
            }
            for (int i = 0; i < hourCB.length; i++) {
                hourCB[i].setEnabled(true);
            }

            startDueDateS.setEnabled(false);
        }
    }

    /**
     * Selects the first item whose text equals str ignoring case; a null or empty box, a null or
     * empty string, or no match leaves the selection as it is. Example: items 100 to 500 and str
     * "300" select index 2. Exceptions are logged, not thrown.
     */
    protected void setIndex(final JComboBox jcb, final String str) {
        try {
            if (jcb == null || jcb.getItemCount() == 0 || str == null
                    || str.length() == 0) {
                return;
            }
            for (int i = 0; i < jcb.getItemCount(); i++) {
                if (((String) jcb.getItemAt(i)).equalsIgnoreCase(str)) {
                    if (jcb.getItemCount() > i) {
                        jcb.setSelectedIndex(i);
                    }
                    return;
                }
            }
        } catch (final Exception e) {
            DomainMain.getInstance().log("Failed to set index " + str, e);
        }
    }

    /**
     * Counts the selected boxes first to size the array exactly, then fills it in ascending index
     * order; a null array gives an empty result. Example: boxes 1 and 3 selected give {1, 3}.
     */
    protected static int[] getSelectedIndexes(final JCheckBox[] cbs) {
        int count = 0;
        for (int i = 0; cbs != null && i < cbs.length; i++) {
            if (cbs[i].isSelected()) {
                count++;
            }
        }

        final int[] selectedIndexes = new int[count];
        count = 0;
        for (int i = 0; cbs != null && i < cbs.length; i++) {
            if (cbs[i].isSelected()) {
                selectedIndexes[count++] = i;
            }
        }
        return selectedIndexes;
    }

    /**
     * Builds one schedule for every ticked day paired with every ticked hour, with days in the
     * outer loop, shifting each day index down by one to its stored form. Example: boxes 2 and 4
     * with hours 9 and 17 give four schedules with days 1, 1, 3, 3 and hours 9, 17, 9, 17. An
     * empty day or hour selection gives an empty array.
     */
    protected PeriodicSchedule[] getPeriodicSchedules() {
        final int[] dows = getSelectedIndexes(dowCB);
        final int[] hours = getSelectedIndexes(hourCB);
        final List answer = new ArrayList();
        for (int i = 0; i < dows.length; i++) {
            for (int j = 0; j < hours.length; j++) {
                answer.add(new PeriodicSchedule(dows[i] - 1, -1, -1, hours[j],
                        0));
            }
        }
        final PeriodicSchedule[] schedules = new PeriodicSchedule[answer.size()];
        for (int i = 0; i < answer.size(); i++) {
            schedules[i] = (PeriodicSchedule) answer.get(i);
        }
        return schedules;
    }

    /**
     * Creates a new modal dialog around the pane on each call and blocks in setVisible(true) until
     * the pane listener hides it; save runs only when the final value is the OK option object.
     */
    public void showDialog() {
        dialog = pane.createDialog(DomainMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.schedulecrawl"));
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent evt) {
                // Setting CLOSED_OPTION fires a value change that the pane listener handles like
                // Cancel; DO_NOTHING_ON_CLOSE stops the window from closing by itself before that
                // happens.
                pane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });

        dialog.addComponentListener(new ComponentAdapter() {
            public void componentShown(final ComponentEvent ce) {
                // Focus moves to the job name field each time the dialog appears.
                jobNameF.requestFocusInWindow();
            }
        });

        dialog.setModal(true);

        dialog.pack();

        dialog.setVisible(true);
        // Comparing by identity works because the pane stores the clicked option object itself as
        // its value.
        if (pane.getValue() == options[0]) {
            save();
        }
    }
}
