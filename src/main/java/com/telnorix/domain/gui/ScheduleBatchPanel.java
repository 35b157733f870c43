/*
 * Builds a Swing form that edits the batch job held by a DomainManager and hands the changed job
 * back to the application's batch manager. The form has several parts: the job name and mail
 * fields; a history section (FilesPanel) with the last run time and earlier domain and report
 * files; a one-time or recurring choice with a date spinner; and a grid of weekday and hour check
 * boxes (RecurringPanel). Each radio or check-box change runs update, which enables one set of
 * inputs and rebuilds the history section. showDialog wraps the panel in a modal OK/Cancel dialog
 * whose listener checks the input, and save runs only after OK.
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
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeListener;

public class ScheduleBatchPanel extends JPanel { 
    /**
     * Manager given to the constructor; here it is only used to fetch jobEntry, and save writes
     * through the job's own domain manager instead.
     */
    protected DomainManager dMgr;
    /**
     * The job being edited; read to fill every control and the history section, then changed in
     * place by save.
     */
    protected BatchJob jobEntry;
    protected RecurringPanel recurPanel;
    protected SpinnerDateModel startDueDateM, endDueDateM;
    protected JRadioButton onceRB, periodicalRB;
    /**
     * Set by each showDialog call and null before it, which the pane's property listener checks
     * before acting.
     */
    protected JDialog dialog;
    /**
     * Filled by the RecurringPanel constructor: dowCB is indexed by Calendar weekday constants,
     * with slot 0 never shown, and hourCB by hour 0 to 23; getPeriodicSchedules reads which are
     * ticked.
     */
    protected JCheckBox[] dowCB, hourCB;
    protected JSpinner endDueDateS, startDueDateS;
    /**
     * Option pane built in the constructor around this panel; showDialog turns it into a dialog,
     * and its value tells OK from Cancel.
     */
    protected JOptionPane pane;
    protected PastableField mailtoF, jobNameF; 
    protected JCheckBox mailCB;
    protected FilesPanel filesPanel;
    
    /**
     * History section; the constructor only sets a border, and the content appears once refresh
     * runs, which update does on every call.
     */
    public static class FilesPanel extends JPanel {
    	private final ScheduleBatchPanel owner;
    	public FilesPanel(final ScheduleBatchPanel batchPanel) {
    		this.owner = batchPanel;
    		this.setBorder(BorderFactory
    	            .createTitledBorder(ConfigManager.getInstance().getString("plexdomain.gui.history")));
    	}
    	/**
    	 * Rebuilds the whole section from owner.jobEntry, so repeated calls replace the rows
    	 * rather than add to them; any failure becomes an error event instead of reaching the
    	 * caller.
    	 */
    	public void refresh() {
    		 try {
    	            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    	            this.removeAll();
                     
    	            JPanel panel = new JPanel();
                    panel.setLayout(new FlowLayout());
                    panel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.lastran")));
                    // A last-run time of 0 or less leaves the field blank; otherwise it shows in
                    // the shared medium date-time format.
                    long occurredLast = owner.jobEntry.getLastOccurred();
                    final JTextField field2 = new JTextField(12);
                    field2.setEditable(false);
                    if (occurredLast > 0) field2.setText(shortDF.format(new Date(occurredLast)));
                    panel.add(field2);
                    add(panel);
    	           
                    JPanel domainPanel = new JPanel();
                    domainPanel.setLayout(new FlowLayout());
                    domainPanel.setBorder(BorderFactory
                                .createTitledBorder(ConfigManager.getInstance()
                                        .getString("plexdomain.gui.prevprocdomains")));
                    domainPanel.add(new JLabel(ConfigManager.getInstance()
                            .getString("plexdomain.gui.domainfile")));
                    final JList list = new JList(owner.jobEntry.getDomainFileNames().toArray());
                    // An empty list disables both the list and its Open button, so the open action
                    // never runs on an empty list.
                    if (list.getModel().getSize() == 0) {
                        list.setEnabled(false);
                    }
                    domainPanel.add(list);
                    final JButton browseB = new JButton(ConfigManager.getInstance()
                            .getString("plexdomain.gui.open"));
                    if (list.getModel().getSize() == 0) {
                        browseB.setEnabled(false);
                    }
                    domainPanel.add(browseB);
                    browseB.addActionListener(new ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // With nothing selected, a list of exactly one entry opens that entry;
                            // with two or more the user must pick one first.
                            String selected = (String) list.getSelectedValue();
                            if (selected == null) {
                                if (list.getModel().getSize() != 1) {
                                    DispatcherSupport.getInstance().fireErrorEvent("No file selected", null);
                                    return;
                                }
                                selected = (String)list.getModel().getElementAt(0);
                            }
                            try {
                                DomainManager domainMgr = DomainManagerFactory
                                        .getDomainManager(selected);
                                // Tests run in order and the first match wins: a deleted list is
                                // checked before the domain type, type -1 opens the wizard, crawl
                                // and monitor types share one frame kind, and every other type
                                // gets the remaining kind.
                                if (domainMgr.getConfig().isDeletedList()) {
                                    DomainMain.getInstance().getDesktop().createAnalysisFrame(
                                            1, domainMgr, true, 0);
                                } else if (domainMgr.getConfig().getDomainType() == -1) {
                                    new AvailableDomainWizard(domainMgr, true, false)
                                            .showDialog();
                                } else if (domainMgr.getConfig().getDomainType() == DomainEntry.DIR_CRAWL
                                        || domainMgr.getConfig().getDomainType() == DomainEntry.MONITOR) {
                                    DomainMain.getInstance().getDesktop().createAnalysisFrame(
                                            2, domainMgr, true, 0);
                                } else {
                                    DomainMain.getInstance().getDesktop().createAnalysisFrame(
                                            0, domainMgr, true, 0);
                                }
                            } catch (Throwable t) {
                                // Failures from the factory, the config or the frame creation are
                                // reported here instead of escaping the event thread.
                                DispatcherSupport.getInstance().fireErrorEvent(
                                        "Failed to open " + selected, t);
                            }
                        }
                    });
                    add(domainPanel);
                    
                    
                    JPanel reportPanel = new JPanel();
                    reportPanel.setLayout(new FlowLayout());
                    reportPanel.setBorder(BorderFactory
                                .createTitledBorder(ConfigManager.getInstance()
                                        .getString("plexdomain.gui.prevprocreports")));
                    reportPanel.add(new JLabel(ConfigManager.getInstance()
                            .getString("plexdomain.gui.reportfile")));
                    // The report list follows the same rules as the domain list: disabled when
                    // empty, and a single entry opens without being selected.
                    final JList list2 = new JList(owner.jobEntry.getReportFileNames().toArray());
                    if (list2.getModel().getSize() == 0) {
                        list2.setEnabled(false);
                    }
                    reportPanel.add(list2);
                    final JButton browseB2 = new JButton(ConfigManager.getInstance()
                            .getString("plexdomain.gui.open"));
                    if (list2.getModel().getSize() == 0) {
                        browseB2.setEnabled(false);
                    }
                    reportPanel.add(browseB2);
                    browseB2.addActionListener(new ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                        	String selected = (String)list2.getSelectedValue();
                            if (selected == null) {
                                if (list2.getModel().getSize() != 1) {
                                    DispatcherSupport.getInstance().fireErrorEvent("No file selected", null);
                                    return;
                                }
                                selected = (String)list2.getModel().getElementAt(0);
                            }
                            // Report entries are file paths; a missing file is reported with its
                            // absolute path and nothing opens.
                            File file = new File (selected);
                            if (!file.exists()) {
                                DispatcherSupport.getInstance().fireErrorEvent("No such file " + file.getAbsolutePath(), null);
                                return;
                            }
                            try {
                                // The report opens in an HTML viewer added to the application
                                // desktop at a fixed 800 by 600 size.
                                HtmlViewer html = new HtmlViewer(selected);
                                html.setPage(file.toURL());
                                html.setSize(new Dimension(800, 600));
                                html.setPreferredSize(new Dimension(800, 600));
                                DomainMain.getInstance().getDesktop().addInternalFrame(html);
                            } catch (Throwable t) {
                                DispatcherSupport.getInstance().fireErrorEvent("Failed to open "+file, t);
                            }
                        }
                    });
                    add(reportPanel);
                
    		 } catch (Throwable t) {
    			 DispatcherSupport.getInstance().fireErrorEvent("Failed to update history", t);
    		 }
    	}
    }   
    
    /**
     * Creates the weekday and hour check boxes, stores them in the owner's dowCB and hourCB fields
     * and pre-ticks them from the job's saved schedules; each click calls owner.update.
     */
    public static class RecurringPanel extends JPanel {
        final ScheduleBatchPanel owner;

        public RecurringPanel(final ScheduleBatchPanel batchPanel) { 
            this.owner = batchPanel;
            JPanel freqPanel;
            this.setLayout(new FlowLayout()); 

            JPanel dowPanel2 = new JPanel();
            dowPanel2.setLayout(new BoxLayout(dowPanel2, BoxLayout.Y_AXIS));
            DateFormatSymbols dfs = new DateFormatSymbols();
            // The owner's jobEntry must already be set; a null schedule array leaves every box
            // clear.
            PeriodicSchedule[] periods = batchPanel.jobEntry.getPeriodicSchedules();

            freqPanel = new JPanel();
            freqPanel.setLayout(new FlowLayout());
            freqPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString("plexdomain.gui.dow")));
            // The array is indexed by the Calendar weekday constants, SUNDAY = 1 through SATURDAY
            // = 7, so index 0 has no name.
            String[] days = dfs.getShortWeekdays();
            batchPanel.dowCB = new JCheckBox[days.length];
            for (int i = 0; i < days.length; i++) {
                boolean isSelected = false;
                batchPanel.dowCB[i] = new JCheckBox(days[i]);
                // The nameless slot still gets a check box so the indexes line up, but that box is
                // never added or ticked, so getSelectedIndexes yields only 1 to 7 from dowCB.
                if (days[i].length() == 0) {
                    continue;
                }
                for (int j = 0; periods != null && j < periods.length; j++) {
                    // Saved days count from 0, one less than the Calendar index: a saved 1 ticks
                    // index 2, Monday. A day box is ticked if any saved schedule uses that day.
                    if (periods[j].getDayOfWeeks() + 1 == i) {
                        isSelected = true;
                        break;
                    }
                }
                batchPanel.dowCB[i].setSelected(isSelected);
                freqPanel.add(batchPanel.dowCB[i]);
                batchPanel.dowCB[i].addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        owner.update();
                    }
                });
            }
            dowPanel2.add(freqPanel);

            freqPanel = new JPanel();
            // Two rows of twelve hold the 24 hour boxes.
            freqPanel.setLayout(new GridLayout(2, 12));
            freqPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString("plexdomain.gui.hour")));

            batchPanel.hourCB = new JCheckBox[24];
            for (int i = 0; i < 24; i++) {
                boolean isSelected = false;
                batchPanel.hourCB[i] = new JCheckBox(String.valueOf(i));
                // Hours are matched separately from days. Saved schedules Mon 9 and Wed 17 tick
                // Mon, Wed, 9 and 17, and save then writes all four pairs.
                for (int j = 0; periods != null && j < periods.length; j++) {
                    if (periods[j].getHour() == i) {
                        isSelected = true;
                        break;
                    }
                }
                batchPanel.hourCB[i].setSelected(isSelected);
                freqPanel.add(batchPanel.hourCB[i]);
                batchPanel.hourCB[i].addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        owner.update();
                    }
                });
            }
            dowPanel2.add(freqPanel);
            this.add(dowPanel2); 
        }
    }

    /**
     * Builds the form from top to bottom using the job's current values. jobEntry must be set
     * before FilesPanel and RecurringPanel are created, since both read it. update runs only after
     * every control it touches exists.
     */
    public ScheduleBatchPanel(DomainManager dMgr) throws Exception {
        super();
        // A null manager is rejected here, before getBatchJob would be called on it.
        if (dMgr == null) {
            throw new IllegalArgumentException("No domain-manager specified");
        }
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); 
        
        this.dMgr = dMgr;
	    this.jobEntry = dMgr.getBatchJob();

        final JPanel emailPanel = new JPanel();
        emailPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel jobNameL = new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.jobname"), JLabel.CENTER);
        emailPanel.add(jobNameL);
        this.jobNameF = new PastableField(this, "", 15);
        // The summary tooltip goes on both the label and the field, and only when the job already
        // has a name.
        if (jobEntry.getJobName() != null) {
            jobNameF.setText(jobEntry.getJobName());
            String summary = jobEntry.getSummary();
            jobNameF.setToolTipText(summary);
            jobNameL.setToolTipText(summary);
        }
        emailPanel.add(jobNameF);
        this.mailCB = new JCheckBox(ConfigManager.getInstance().getString(
                "plexdomain.gui.mailjob"));
        emailPanel.add(mailCB);
        mailCB.setSelected(this.jobEntry.isSendMail());
        
        this.mailtoF = new PastableField(this, "", 15);
        if (this.jobEntry.getMailTo() != null) {
            mailtoF.setText(this.jobEntry.getMailTo());
        }
        emailPanel.add(mailtoF);
        this.add(emailPanel);
 
        this.filesPanel = new FilesPanel(this);
        this.add(filesPanel);
        
        JPanel freqTypePanel = new JPanel();
        freqTypePanel.setLayout(new FlowLayout());
        freqTypePanel.setBorder(BorderFactory
                .createTitledBorder(ConfigManager.getInstance().getString(
                        "plexdomain.gui.schedule")));
        ButtonGroup freqGroup = new ButtonGroup();
        freqTypePanel.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.freq")));
        this.onceRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.onetime"));
        this.periodicalRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.recurring"));
        // The saved recurrence flag picks the starting radio button; the group added below keeps
        // the two buttons exclusive.
        if (jobEntry.isRecurrent()) {
            periodicalRB.setSelected(true);
        } else {
            onceRB.setSelected(true);
        }
        freqTypePanel.add(onceRB);
        freqTypePanel.add(periodicalRB);
        this.add(freqTypePanel);
        
        freqGroup.add(onceRB);
        freqGroup.add(periodicalRB);

        // ================ One Time schedule panel ===================
        JPanel onceTimePanel = new JPanel();
        onceTimePanel.setLayout(new FlowLayout());
        onceTimePanel.setBorder(BorderFactory
                .createTitledBorder(ConfigManager.getInstance().getString(
                        "plexdomain.gui.onetime")));
        onceTimePanel.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.date")));
        long startDueDate = jobEntry.getStartDueDate();
        // A saved start date of 0 means none, so the spinner starts at the current time; otherwise
        // it starts at the saved time. Both models step by day of month.
        if (startDueDate == 0) {
            startDueDateM = new SpinnerDateModel();
        } else {
            startDueDateM = new SpinnerDateModel(new Date(startDueDate), null,
                    null, Calendar.DAY_OF_MONTH);
        }
        startDueDateS = new JSpinner(startDueDateM);
        onceTimePanel.add(startDueDateS);
        
        JButton todayB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.today"));
        onceTimePanel.add(todayB);
        // Sets the one-time date to the present moment, time of day included.
        todayB.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                startDueDateM.setValue(new Date());
            }
        });
        startDueDateS.addChangeListener(new ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                Date startDate = startDueDateM.getDate();
            }
        });
        this.add(onceTimePanel);

        // ================ Recurring schedule panel ===================
        recurPanel = new RecurringPanel(this);
        // By this point the RecurringPanel constructor has filled dowCB and hourCB, which update
        // below relies on.
        recurPanel.setBorder(BorderFactory
                .createTitledBorder(ConfigManager.getInstance().getString(
                        "plexdomain.gui.recurring")));
        this.add(recurPanel);

        // ================ Self Update panel ===================
        onceRB.addItemListener(new ItemListener() {
            // Item events fire both for the button being selected and for the one being
            // deselected, so a switch runs update twice; the second run leaves the same result.
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                ScheduleBatchPanel.this.update();
            }
        });
        periodicalRB.addItemListener(new ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                ScheduleBatchPanel.this.update();
            }
        });
        // The first run sets the enabled controls to match the saved frequency type and fills the
        // history section.
        update();
        // ================ Handle OK/Cancel buttons ===================

        // Create the option pane shown in the dialog.
        pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, 
                JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);

        // Validate the input when OK is chosen, then hide the dialog
        pane.addPropertyChangeListener(new PropertyChangeListener() {
            // Tells OK from Cancel by watching the pane's value; events that arrive before
            // showDialog has built a dialog are ignored.
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                if (dialog == null)
                    return;
                String prop = e.getPropertyName();
                // The UNINITIALIZED_VALUE test makes the listener skip the change fired by its own
                // reset after a failed check.
                if (dialog.isVisible() && (e.getSource() == pane)
                        && pane.getValue() != JOptionPane.UNINITIALIZED_VALUE
                        && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop
                                .equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    // OK is recognised by equality with the first option label; any other value,
                    // including CLOSED_OPTION from the window-close handler, falls to the cancel
                    // branch.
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
                            // Throwing here skips dialog.setVisible(false) and the pane's own
                            // closing listener, so the dialog stays open after the error message
                            // until a job name is entered. The value is reset first, so that
                            // pressing OK again fires a new event.
                            pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                            throw new RuntimeException(ConfigManager
                                    .getInstance().getString(
                                            "plexdomain.gui.enterjobname"));
                        }
                        // A recurring job needs at least one day and at least one hour ticked.
                        // getPeriodicSchedules pairs the two sets and is empty when either set is
                        // empty.
                        if (periodicalRB.isSelected()
                                && getPeriodicSchedules().length == 0) {
                            JOptionPane
                                    .showMessageDialog(
                                            DomainMain.getInstance().getFrame(),
                                            ConfigManager
                                                    .getInstance()
                                                    .getString(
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
                        // save.
                        dialog.setVisible(false);
                    } else { // user closed dialog or clicked cancel
                        dialog.setVisible(false);
                    }
                }
            }
        });
    }

    /**
     * Writes the form back into jobEntry and registers the job again with the batch manager, then
     * hides and disposes of the dialog whether or not the update succeeded.
     */
    void save() {
        try {
            // The job leaves the batch manager before any field changes and is added back only at
            // the end. If a step throws, the add is skipped and the error is reported, so the job
            // stays out of the manager.
            DomainMain.getInstance().getBatchManager().remove(jobEntry);
            // Pushes the job's own config into the domain manager that the job returns.
            jobEntry.getDomainManager().setConfig(jobEntry.getConfig());
            jobEntry.setActive(true);
            jobEntry.setJobName(jobNameF.getText());
            jobEntry.setRecurrent(this.periodicalRB.isSelected());
            if (this.periodicalRB.isSelected()) {
                // clear out start due date for recurring schedule
                jobEntry.setStartDueDate(0);
            } else {
                jobEntry.setStartDueDate(startDueDateM.getDate().getTime());
            }
            jobEntry.setMailTo(mailtoF.getText());
            // The frequency is rebuilt from the check boxes for one-time jobs too, as one
            // PeriodicSchedule string for each day and hour pair.
            PeriodicSchedule[] schedules = getPeriodicSchedules();
            String[] frequency = new String[schedules.length];
            for (int i = 0; i < schedules.length; i++) {
                frequency[i] = schedules[i].toString();
            }
            jobEntry.setFrequency(frequency);

            jobEntry.setSendMail(this.mailCB.isSelected());
            jobEntry.setJobName(jobNameF.getText());
            jobEntry.setRecurrent(this.periodicalRB.isSelected());
            if (this.periodicalRB.isSelected()) {
                // clear out start due date for recurring schedule
                jobEntry.setStartDueDate(0);
            } else {
                jobEntry.setStartDueDate(startDueDateM.getDate().getTime());
            }
            jobEntry.setMailTo(mailtoF.getText());
            jobEntry.setSendMail(this.mailCB.isSelected());
            DomainMain.getInstance().getBatchManager().add(jobEntry);
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "ScheduleBatchPanel unable to update jobEntry", t);
        }
        // Runs after the catch as well, so a failed save still closes the dialog.
        dialog.setVisible(false);
        dialog.dispose();
    }

    // self update the schedule panel
    protected void update() { 
        // Enables the date spinner for one-time jobs and the day and hour boxes for recurring
        // jobs; the choice reaches jobEntry in save.
        if (this.onceRB.isSelected()) {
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
        // Rebuilding the history on every toggle and click rereads the job's last-run time and
        // file lists.
        filesPanel.refresh();
    }

    /**
     * Returns the indexes of ticked boxes in ascending order: boxes 2 and 4 ticked out of seven
     * give [2, 4]. A null array gives an empty result.
     */
    protected static int[] getSelectedIndexes(JCheckBox[] checkBoxes) {
        // The first pass counts so the result can be sized exactly; the second pass fills it.
        int count = 0;
        for (int i = 0; checkBoxes != null && i < checkBoxes.length; i++) {
            if (checkBoxes[i].isSelected()) {
                count++;
            }
        }
        int[] sel = new int[count];
        int j = 0;
        for (int i = 0; checkBoxes != null && i < checkBoxes.length; i++) {
            if (checkBoxes[i].isSelected()) {
                sel[j++] = i;
            }
        }
        return sel;
    }

    /**
     * Pairs every ticked day with every ticked hour, days in the outer loop: Mon and Wed with
     * hours 9 and 17 give Mon 9, Mon 17, Wed 9, Wed 17. No day or no hour gives an empty array.
     */
    protected PeriodicSchedule[] getPeriodicSchedules() {
        int[] days = getSelectedIndexes(dowCB);
        int[] hours = getSelectedIndexes(hourCB);
        List<PeriodicSchedule> periods = new ArrayList<PeriodicSchedule>();
        for (int i=0; i<days.length;i++) {
            for (int j=0; j<hours.length;j++) {
                // Subtracting 1 turns the Calendar weekday index into the zero-based day that
                // saved schedules use, so Monday's 2 becomes 1; the other arguments are fixed.
                periods.add(new PeriodicSchedule(days[i]-1,
                        -1, -1, hours[j], 0));
            }
        }
        PeriodicSchedule[] schedules = new PeriodicSchedule[periods.size()];
        for (int i=0; i<periods.size();i++) {
            schedules[i] = periods.get(i);
        }
        return schedules;
    }
    
    // Shows the panel in a modal dialog and saves the job on OK
    public void showDialog() {
        // Each call builds a fresh dialog from the same pane, owned by the application's main
        // frame.
        dialog = pane.createDialog(DomainMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString("plexdomain.gui.schedulejob"));
        // The window doesn't close by itself; closing it sets CLOSED_OPTION on the pane, so the
        // property listener hides the dialog and save is skipped.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent we) {
                pane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });
        dialog.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent ce) {
            	// Moves keyboard focus to the job name field once the dialog is on screen.
            	jobNameF.requestFocusInWindow();
            }
        });

        dialog.setModal(true);
        dialog.pack();
        // Blocks until the dialog is hidden, because it is modal.
        dialog.setVisible(true);

        // Comparing by identity works because the pane's value is the option object the user
        // chose.
        if (pane.getValue() == options[0]) {
            // Ok
            save();
        }
    }

    /**
     * OK and Cancel labels loaded when the class initialises; options[0] marks OK both in the
     * property listener and in showDialog.
     */
    protected final static Object[] options = {
            ConfigManager.getInstance().getString("plexdomain.gui.ok"),
            ConfigManager.getInstance().getString("plexdomain.gui.cancel") };
    /**
     * Medium-length date and time in the default locale for the last-run field, shared by all
     * instances.
     */
    protected static DateFormat shortDF = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM);
}
