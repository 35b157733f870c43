/*
 * Builds the modal editor for a scheduled batch job. It lays out the job name, active and mail
 * settings, the domain file, and either a one-time date or a grid of weekday and hour boxes, all
 * wrapped in an option pane. The nested recurring panel fills the outer panel's day and hour box
 * arrays, which update toggles and getPeriodicSchedules turns into schedules, so update may only
 * run once that panel exists. showDialog blocks on the modal dialog, whose pane listener validates
 * OK before hiding it, and then calls save when OK was chosen. save copies the controls back into
 * the job, re-registers it with the batch manager and saves its domain manager, while the nested
 * history panel lists and opens the job's earlier domain and report files.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.PeriodicSchedule;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;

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

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MonitorPanel extends JPanel {
	/**
	 * Lists the job's previously processed domain and report files, each with an Open button; the
	 * constructor only sets the border, so the rows appear once refresh runs.
	 */
	public static class FilesPanel extends JPanel {
		private final MonitorPanel monitorPanel;

		public FilesPanel(MonitorPanel monitorPanel) {
			this.monitorPanel = monitorPanel;
			this.setBorder(BorderFactory.createTitledBorder(ConfigManager
					.getInstance().getString("plexdomain.gui.history")));
		}

		/**
		 * Rebuilds the whole panel from jobEntry; resetting the layout and removing all children
		 * first means repeated calls replace the rows instead of appending to them. Any failure
		 * while building is reported through the dispatcher rather than thrown.
		 */
		public void refresh() {
			try {

				this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				this.removeAll();
				{
					JPanel pref = new JPanel();
					pref.setLayout(new FlowLayout());
					pref.add(new JLabel(ConfigManager.getInstance().getString(
							"plexdomain.gui.lastran")));
					final long startDueDate = this.monitorPanel.jobEntry
							.getLastOccurred();
					JTextField startDueDateF = new JTextField(12);
					startDueDateF.setEditable(false);
					// A last-occurred time of zero or less means the job has not run, so the field
					// stays blank.
					if (startDueDate > 0)
						startDueDateF
								.setText(shortDF.format(new Date(startDueDate)));
					pref.add(startDueDateF);

					this.add(pref);
				}
				{
					final JPanel domainsPanel = new JPanel();
					domainsPanel.setLayout(new FlowLayout());
					domainsPanel
							.setBorder(BorderFactory
									.createTitledBorder(ConfigManager
											.getInstance()
											.getString(
													"plexdomain.gui.prevprocdomains")));

					domainsPanel.add(new JLabel(ConfigManager.getInstance()
							.getString("plexdomain.gui.domainfile")));

					final JList domainsCB = new JList(this.monitorPanel.jobEntry
							.getDomainFileNames().toArray());
					// An empty list disables both the list and its Open button, so the handler
					// below only runs when there is at least one name.
					if (domainsCB.getModel().getSize() == 0)
						domainsCB.setEnabled(false);
					domainsPanel.add(domainsCB);
					final JButton loadDomainButton = new JButton(ConfigManager
							.getInstance().getString("plexdomain.gui.open"));
					if (domainsCB.getModel().getSize() == 0)
						loadDomainButton.setEnabled(false);
					domainsPanel.add(loadDomainButton);
					loadDomainButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							// With nothing selected, a single-entry list opens that entry; with
							// two or more entries the user must pick one, and an error event is
							// fired instead.
							String fn = (String) domainsCB.getSelectedValue();
							if (fn == null) {
								if (domainsCB.getModel().getSize() == 1) {
									fn = (String) domainsCB.getModel()
											.getElementAt(0);
								} else {
									DispatcherSupport.getInstance()
											.fireErrorEvent("No file selected",
													null);
									return;
								}
							}
							try {
								final DomainManager domainManager = DomainManagerFactory
										.getDomainManager(fn);
								// The frame opened depends on the loaded config: a deleted list
								// and the directory-crawl or monitor types each get their own
								// frame mode, a domain type of -1 opens the availability wizard
								// instead, and every other type uses mode 0.
								if (domainManager.getConfig().isDeletedList()) {
									DomainMain
											.getInstance()
											.getDesktop()
											.createAnalysisFrame(
													1,
													domainManager, true, 0);
								} else if (domainManager.getConfig()
										.getDomainType() == -1) {
									AvailableDomainWizard wizard = new AvailableDomainWizard(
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
							} catch (Throwable e) {
								// Loading or opening errors are reported with the file name rather
								// than propagated into the event thread.
								DispatcherSupport.getInstance().fireErrorEvent(
										"Failed to open " + fn, e);
							}
						}
					});

					this.add(domainsPanel);
				}
				{
					final JPanel filespanel = new JPanel();
					filespanel.setLayout(new FlowLayout());

					filespanel.setBorder(BorderFactory
							.createTitledBorder(ConfigManager.getInstance()
									.getString("plexdomain.gui.prevprocreports")));
					filespanel.add(new JLabel(ConfigManager.getInstance()
							.getString("plexdomain.gui.reportfile")));
					final JList filesCB = new JList(this.monitorPanel.jobEntry
							.getReportFileNames().toArray());
					if (filesCB.getModel().getSize() == 0)
						filesCB.setEnabled(false);
					filespanel.add(filesCB);
					final JButton loadFileButton = new JButton(ConfigManager
							.getInstance().getString("plexdomain.gui.open"));
					if (filesCB.getModel().getSize() == 0)
						loadFileButton.setEnabled(false);
					loadFileButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							String fn = (String) filesCB.getSelectedValue();
							if (fn == null) {
								if (filesCB.getModel().getSize() == 1) {
									fn = (String) filesCB.getModel()
											.getElementAt(0);
								} else {
									DispatcherSupport.getInstance()
											.fireErrorEvent("No file selected",
													null);
									return;
								}
							}
							// The report name is treated as a path; a missing file is reported and
							// nothing is opened.
							File file = new File(fn);
							if (!file.exists()) {
								DispatcherSupport.getInstance().fireErrorEvent(
										"No such file " + file.getAbsolutePath(), null);
								return;
							}
							try {
								// The report opens as an 800 by 600 internal frame on the
								// application desktop.
								HtmlViewer htmlViewer = new HtmlViewer(fn);
								htmlViewer.setPage(file.toURL());
								htmlViewer.setSize(new Dimension(800, 600));
								htmlViewer.setPreferredSize(new Dimension(800,
										600));
								DomainMain.getInstance().getDesktop()
										.addInternalFrame(htmlViewer);

							} catch (Throwable e) {
								DispatcherSupport.getInstance().fireErrorEvent(
										"Failed to open " + file, e);
							}
						}
					});
					filespanel.add(loadFileButton);
					this.add(filespanel);
				}
			} catch (Throwable e) {
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to update history", e);
			}

		}

	};

	/**
	 * Builds the weekday and hour check boxes from the job's stored schedules and stores them in
	 * the outer panel's dowCB and hourCB, which update and getPeriodicSchedules read; it therefore
	 * has to be constructed before update runs.
	 */
	public static class RecurringPanel extends JPanel {
		final MonitorPanel monitorPanel;

		public RecurringPanel(MonitorPanel monitorPanel) {
			this.monitorPanel = monitorPanel;

			setLayout(new FlowLayout());

			JPanel crPanel = new JPanel();
			crPanel.setLayout(new BoxLayout(crPanel, BoxLayout.Y_AXIS));

			DateFormatSymbols dfs = new DateFormatSymbols();
			PeriodicSchedule[] pss = monitorPanel.jobEntry
					.getPeriodicSchedules();

			{
				JPanel dowPanel = new JPanel();
				dowPanel.setLayout(new FlowLayout());
				dowPanel
						.setBorder(BorderFactory.createTitledBorder(ConfigManager
								.getInstance().getString("plexdomain.gui.dow")));
				// Short weekday names are indexed by Calendar day constants starting at 1, so
				// index 0 holds an empty name. That slot still gets a box, keeping every array
				// entry non-null for the loops that read it, but that box is never selected, added
				// or listened to.
				String[] dowStrings = dfs.getShortWeekdays();
				monitorPanel.dowCB = new JCheckBox[dowStrings.length];
				for (int i = 0; i < dowStrings.length; i++) {
					boolean selected = false;
					monitorPanel.dowCB[i] = new JCheckBox(dowStrings[i]);
					if (dowStrings[i].length() == 0)
						continue;
					// Schedules store the weekday one below the Calendar index: Monday is Calendar
					// day 2, so box 2 is checked by a schedule whose day is 1, and
					// getPeriodicSchedules subtracts 1 again on the way back.
					for (int j = 0; pss != null && j < pss.length; j++) {
						if (pss[j].getDayOfWeeks() + 1 == i) {
							selected = true;
							break;
						}
					}
					monitorPanel.dowCB[i].setSelected(selected);
					dowPanel.add(monitorPanel.dowCB[i]);
					// Every box change re-runs update, which only changes which controls are
					// enabled.
					monitorPanel.dowCB[i].addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							monitorPanel.update();
						}
					});
				}
				crPanel.add(dowPanel);
			}
			{
				JPanel hourPanel = new JPanel();
				hourPanel.setLayout(new GridLayout(2, 12));
				hourPanel
						.setBorder(BorderFactory.createTitledBorder(ConfigManager
								.getInstance().getString("plexdomain.gui.hour")));
				// Twenty-four hour boxes in two rows of twelve. A box is checked when any stored
				// schedule uses that hour, whatever its day, so day and hour pairings are not
				// kept: schedules for Monday at 9 and Tuesday at 17 reload as both days and both
				// hours, which save turns into four schedules.
				monitorPanel.hourCB = new JCheckBox[24];
				for (int i = 0; i < monitorPanel.hourCB.length; i++) {
					boolean selected = false;
					monitorPanel.hourCB[i] = new JCheckBox(String.valueOf(i));
					for (int j = 0; pss != null && j < pss.length; j++) {
						if (pss[j].getHour() == i) {
							selected = true;
							break;
						}
					}
					monitorPanel.hourCB[i].setSelected(selected);
					hourPanel.add(monitorPanel.hourCB[i]);
					monitorPanel.hourCB[i].addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							monitorPanel.update();
						}
					});
				}
				crPanel.add(hourPanel);
			}
			add(crPanel);
		}
	}

	/**
	 * The job being edited; never null after construction, since a null argument is replaced by a
	 * new BatchJob. Both nested panels read it directly.
	 */
	protected BatchJob jobEntry;
	protected JCheckBox activeCB;
	protected PastableField jobNameF, domainF;
	protected PastableField mailtoF;
	protected JSpinner startDueDateS, endDueDateS;

	protected SpinnerDateModel startDueDateM, endDueDateM;

	protected JRadioButton onceRB, periodicalRB;
	/**
	 * Filled by RecurringPanel and indexed by Calendar weekday, so index 0 is an unused box that
	 * is never shown.
	 */
	protected JCheckBox[] dowCB;
	/**
	 * Filled by RecurringPanel; the index equals the hour, 0 to 23.
	 */
	protected JCheckBox[] hourCB;

	protected JCheckBox mailCB;
	/**
	 * Created anew by each showDialog call; the pane listener ignores events while it is still
	 * null.
	 */
	protected JDialog dialog;
	protected RecurringPanel recurPanel;
	protected FilesPanel filesPanel;
	protected JOptionPane pane;
	/**
	 * The start due date as loaded, compared in save to decide whether the job must be marked not
	 * completed.
	 */
	protected long oldStartDate;

	/**
	 * Builds all controls prefilled from the job, then the option pane and its validating
	 * listener; nothing is displayed until showDialog is called.
	 */
	public MonitorPanel(BatchJob entry) throws Exception {
		this.jobEntry = entry == null ? new BatchJob() : entry;

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		{
			JPanel prefs = new JPanel();
			prefs.setLayout(new FlowLayout(FlowLayout.LEFT));
			{
				prefs.add(new JLabel(ConfigManager.getInstance().getString(
						"plexdomain.gui.jobname"), SwingConstants.CENTER));
				jobNameF = new PastableField(this, "", 15);
				if (this.jobEntry.getJobName() != null) {
					this.jobNameF.setText(this.jobEntry.getJobName());
				}
				prefs.add(jobNameF);
			}
			{
				activeCB = new JCheckBox(ConfigManager.getInstance().getString(
						"plexdomain.gui.active"));
				activeCB.setSelected(this.jobEntry.isActive());
				prefs.add(activeCB);
			}
			{
				mailCB = new JCheckBox(ConfigManager.getInstance().getString(
						"plexdomain.gui.mailjob"));
				prefs.add(mailCB);
				mailCB.setSelected(this.jobEntry.isSendMail());
				mailtoF = new PastableField(this, "", 15);
				if (this.jobEntry.getMailTo() != null) {
					this.mailtoF.setText(this.jobEntry.getMailTo());
				}
				prefs.add(mailtoF);
			}
			add(prefs);
		}
		filesPanel = new FilesPanel(this);
		add(filesPanel);
		{
			JPanel domainPanel = new JPanel();
			domainPanel.setLayout(new FlowLayout());
			domainPanel.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.domainfile"), SwingConstants.CENTER));
			domainF = new PastableField(this, "", 20);
			String dn = this.jobEntry.getDomainFileName();
			if (dn != null) {
				domainF.setText(dn);
			}
			domainPanel.add(domainF);
			JButton browseButton = new JButton(ConfigManager.getInstance()
					.getString("plexdomain.gui.browse"));
			domainPanel.add(browseButton);
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					try {
						JFileChooser fc = new JFileChooser();
						File dir = null;
						// Under JNLP licensing the chooser starts in the last load directory,
						// otherwise in the configuration directory; a null directory keeps the
						// chooser's default.
						if (LicenseManager.isJnlpEnabled()) {
							dir = ConfigManager.getInstance().getLastLoadDir();
						} else {
							dir = ConfigManager.getInstance().getConfigDir();
						}
						if (dir != null) {
							fc.setCurrentDirectory(dir);
						}
						fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
						// Add a custom filter instance.
						ExtFileFilter filter = new ExtFileFilter();
						filter.addExtension("xml");
						fc.setFileFilter(filter);
						fc.setDialogTitle(ConfigManager.getInstance().getString(
								"plexdomain.gui.infile"));

						if (fc.showDialog(null, ConfigManager.getInstance()
								.getString("plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION) {
							// user aborted
							return;
						}
						// The directory is remembered as soon as the user approves, even if the
						// chosen file then turns out not to exist and the field stays unchanged.
						ConfigManager.getInstance().setLastLoadDir(
								fc.getCurrentDirectory());
						File file = fc.getSelectedFile();
						if (file == null || !file.exists()) {
							return;
						}
						ConfigManager.getInstance().setLastDomainFileName(file);
						domainF.setText(file.getAbsolutePath());
					} catch (Exception e) {
						// log error
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to update", e);
					}
				}
			});
			add(domainPanel);
		}
		{
			JPanel freq = new JPanel();
			freq.setLayout(new FlowLayout());
			freq.setBorder(BorderFactory.createTitledBorder(ConfigManager
					.getInstance().getString("plexdomain.gui.schedule")));
			ButtonGroup group = new ButtonGroup();
			freq.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.freq")));
			onceRB = new JRadioButton(ConfigManager.getInstance().getString(
					"plexdomain.gui.onetime"));
			periodicalRB = new JRadioButton(ConfigManager.getInstance()
					.getString("plexdomain.gui.recurring"));
			// The radio buttons are set before their item listeners are attached below; firing
			// update here would reach the day and hour arrays before RecurringPanel has created
			// them.
			if (this.jobEntry.isRecurrent()) {
				periodicalRB.setSelected(true);
			} else {
				onceRB.setSelected(true);
			}
			freq.add(onceRB);
			freq.add(periodicalRB);
			add(freq);
			group.add(onceRB);
			group.add(periodicalRB);
		}

		{
			JPanel onetime = new JPanel();
			onetime.setLayout(new FlowLayout());
			onetime.setBorder(BorderFactory.createTitledBorder(ConfigManager
					.getInstance().getString("plexdomain.gui.onetime")));
			onetime.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.date")));
			oldStartDate = this.jobEntry.getStartDueDate();
			// A job with no start date starts the spinner at the model's default, the current
			// time; otherwise it shows the stored date and steps by day.
			if (oldStartDate == 0) {
				this.startDueDateM = new SpinnerDateModel();
			} else {
				this.startDueDateM = new SpinnerDateModel(
						new Date(oldStartDate), null, null, Calendar.DAY_OF_MONTH);
			}
			this.startDueDateS = new JSpinner(this.startDueDateM);
			onetime.add(this.startDueDateS);
			JButton todayButton = new JButton(ConfigManager.getInstance()
					.getString("plexdomain.gui.today"));
			onetime.add(todayButton);
			todayButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					startDueDateS.setValue(new Date());
				}
			});
			this.startDueDateS.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					long t = startDueDateM.getDate().getTime();
				}
			});
			add(onetime);
		}

		// Constructed before update and before the radio listeners, because it creates the day and
		// hour boxes they touch.
		recurPanel = new RecurringPanel(this);
		recurPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("plexdomain.gui.recurring")));
		add(recurPanel);
		onceRB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				update();
			}
		});
		periodicalRB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				update();
			}
		});
		// Sets the initial enabled state to match whichever radio button was preselected.
		update();
		pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
		pane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Events that arrive before showDialog has created a dialog are ignored.
				if (dialog == null) {
					return;
				}
				String prop = event.getPropertyName();
				if (dialog.isVisible() && (event.getSource() == pane)
						&& pane.getValue() != JOptionPane.UNINITIALIZED_VALUE
						&& (prop.equals(JOptionPane.VALUE_PROPERTY)
						|| prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
					// The OK button's value is checked with equals here, while showDialog compares
					// it by identity; both work because the pane stores the same options[0]
					// object. A validation failure shows a message, resets the value so that OK fires
					// again, and then throws, which leaves the dialog visible so the user can correct
					// the field.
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
							pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
							throw new RuntimeException(ConfigManager
									.getInstance().getString(
											"plexdomain.gui.enterjobname"));
						} else if (domainF.getText().trim().length() == 0) {
							JOptionPane.showMessageDialog(DomainMain
									.getInstance().getFrame(), ConfigManager
									.getInstance().getString(
											"plexdomain.gui.enterdomainfile"),
									ConfigManager.getInstance().getString(
											"plexdomain.gui.enterdomainfile"),
									JOptionPane.ERROR_MESSAGE);
							domainF.requestFocusInWindow();
							pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
							throw new RuntimeException(ConfigManager
									.getInstance().getString(
											"plexdomain.gui.enterdomainfile"));
						} else if (periodicalRB.isSelected()
								&& getPeriodicSchedules().length == 0) {
							// Reached when recurring is chosen but the day and hour product is
							// empty, for example three days checked and no hour.
							JOptionPane.showMessageDialog(DomainMain
									.getInstance().getFrame(), ConfigManager
									.getInstance().getString(
											"plexdomain.gui.enterjobtime"),
									ConfigManager.getInstance().getString(
											"plexdomain.gui.enterjobtime"),
									JOptionPane.ERROR_MESSAGE);
							pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
							throw new RuntimeException(ConfigManager
									.getInstance().getString(
											"plexdomain.gui.enterjobtime"));
						} else
							dialog.setVisible(false);
					} else {
						// Cancel, or the close button whose windowClosing handler sets
						// CLOSED_OPTION, just hides the dialog; showDialog then skips save.
						dialog.setVisible(false);
					}
				}
			}
		});

	}

	/**
	 * Called by showDialog after an accepted OK. The job is removed from the batch manager,
	 * rewritten from the controls and added back, and its domain manager gets the updated config
	 * and is marked dirty and saved. Any failure is reported as an error event, and the dialog is
	 * hidden and disposed either way.
	 */
	synchronized void save() {
		try {
			DomainMain.getInstance().getBatchManager().remove(this.jobEntry);
			DomainMain
					.getInstance()
					.debug("MonitorPanel removing job "
							+ this.jobEntry.getJobName() + ", size "
							+ DomainMain.getInstance().getBatchManager().size());

			this.jobEntry.setActive(true);
			this.jobEntry.setJobName(this.jobNameF.getText());
			this.jobEntry.setRecurrent(this.periodicalRB.isSelected());
			this.jobEntry.setActive(this.activeCB.isSelected());
			// The config is set to domain type 8 with at most 100 results from offset 0, whatever
			// it held before.
			this.jobEntry.getConfig().setDomainType(8);
			this.jobEntry.getConfig().setMaxResults(100);
			this.jobEntry.getConfig().setSkip(0);

			// A recurring job stores a start date of 0, a one-time job the spinner's date in
			// milliseconds.
			if (periodicalRB.isSelected()) {
				this.jobEntry.setStartDueDate(0);
			} else {
				this.jobEntry
						.setStartDueDate(this.startDueDateM.getDate().getTime());
			}
			this.jobEntry.setMailTo(this.mailtoF.getText());
			// The domain file in the field becomes the job's first, the one its manager reads.
			String domainFile = this.domainF.getText().trim();
			// For names [b.xml, a.xml] and a field holding a.xml, the list becomes [a.xml, b.xml];
			// a name not yet in the list is simply prepended.
			ArrayList files = new ArrayList(this.jobEntry.getDomainFileNames());
			files.remove(domainFile);
			files.add(0, domainFile);
			this.jobEntry.setDomainFileNames(files);
			// Each schedule is stored in its string form as the job's frequency; a one-time job
			// still stores whatever day and hour boxes are checked, since getPeriodicSchedules
			// does not look at the radio buttons.
			PeriodicSchedule[] pss = getPeriodicSchedules();
			String[] fs = new String[pss.length];
			for (int i = 0; i < pss.length; i++) {
				fs[i] = pss[i].toString();
			}
			this.jobEntry.setFrequency(fs);
			this.jobEntry.setSendMail(this.mailCB.isSelected());
			// A changed date, including the switch from a dated one-time job to a recurring one
			// whose date becomes 0, clears the completed flag.
			if (this.jobEntry.getStartDueDate() != this.oldStartDate) {
				this.jobEntry.setCompleted(false);
			}
			this.jobEntry.getDomainManager().setConfig(this.jobEntry.getConfig());

			DomainMain.getInstance().getBatchManager().add(this.jobEntry);
			DomainMain
					.getInstance()
					.debug("MonitorPanel adding job "
							+ this.jobEntry.getJobName() + ", size "
							+ DomainMain.getInstance().getBatchManager().size());

			DomainManager domainManager = this.jobEntry.getDomainManager();
			if (domainManager != null) {
				domainManager.setDirty();
				domainManager.save();
			}

		} catch (Throwable e) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"MonitorPanel unable to update jobEntry", e);
		}
		dialog.setVisible(false);
		dialog.dispose();
	}

	/**
	 * Only one group of controls is enabled at a time: the spinner for one-time jobs, or the day
	 * and hour boxes for recurring ones. The recurrence choice reaches jobEntry in save.
	 */
	protected void update() {
		if (onceRB.isSelected()) {
			for (int i = 0; i < this.dowCB.length; i++) {
				this.dowCB[i].setEnabled(false);
			}
			for (int i = 0; i < this.hourCB.length; i++) {
				this.hourCB[i].setEnabled(false);
			}
			this.startDueDateS.setEnabled(true);
		} else {
			for (int i = 0; i < this.dowCB.length; i++) {
				this.dowCB[i].setEnabled(true);
			}
			for (int i = 0; i < this.hourCB.length; i++) {
				this.hourCB[i].setEnabled(true);
			}
			this.startDueDateS.setEnabled(false);
		}

	}

	/**
	 * Selects the first item whose text equals the given text ignoring case; a null or empty combo
	 * or text, or no match, leaves the selection alone. A non-string item makes the cast fail,
	 * which is logged rather than thrown.
	 */
	protected void setIndex(JComboBox combo, String text) {
		try {
			if (combo == null || combo.getItemCount() == 0 || text == null
					|| text.length() == 0) {
				return;
			}
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (((String) combo.getItemAt(i)).equalsIgnoreCase(text)) {
					if (combo.getItemCount() > i) {
						combo.setSelectedIndex(i);
					}
					break;
				}
			}
		} catch (Exception e) {
			DomainMain.getInstance().log("Failed to set index " + text, e);
		}
	}

	/**
	 * Returns the indexes of the checked boxes in ascending order, counting them first to size the
	 * array exactly; a null array gives an empty result. With boxes 2 and 4 of 8 checked the
	 * result is {2, 4}.
	 */
	protected static int[] getSelectedIndexes(JCheckBox[] cbs) {
		int size = 0;
		for (int i = 0; cbs != null && i < cbs.length; i++) {
			if (cbs[i].isSelected()) {
				size++;
			}
		}

		int[] ints = new int[size];
		size = 0;
		for (int i = 0; cbs != null && i < cbs.length; i++) {
			if (cbs[i].isSelected()) {
				ints[size++] = i;
			}
		}
		return ints;
	}

	/**
	 * Builds one schedule for every pair of a checked day and a checked hour, days in the outer
	 * loop: Monday and Wednesday with hours 9 and 17 give Monday 9, Monday 17, Wednesday 9 and
	 * Wednesday 17. Day indexes are shifted down by 1 to match what RecurringPanel expects when
	 * reading schedules back, and no checked day or no checked hour gives an empty array.
	 */
	protected PeriodicSchedule[] getPeriodicSchedules() {
		int[] dow = getSelectedIndexes(this.dowCB);
		int[] hours = getSelectedIndexes(this.hourCB);
		ArrayList mins = new ArrayList();
		for (int i = 0; i < dow.length; i++) {
			for (int j = 0; j < hours.length; j++) {
				mins.add(new PeriodicSchedule(dow[i] - 1, -1, -1, hours[j],
						0));
			}
		}
		PeriodicSchedule[] pss = new PeriodicSchedule[mins.size()];
		for (int i = 0; i < mins.size(); i++) {
			pss[i] = (PeriodicSchedule) mins.get(i);
		}
		return pss;
	}

	/**
	 * Wraps the pane in a new modal dialog; setVisible blocks until the pane listener hides it,
	 * and only an OK that passed validation leads to save, which also disposes the dialog.
	 */
	public void showDialog() {
		dialog = pane.createDialog(DomainMain.getInstance().getFrame(),
				ConfigManager.getInstance().getString(
						"plexdomain.gui.monitordomainDesc"));
		// Closing goes through the pane's value property, so the same listener that handles the
		// buttons hides the dialog.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				/*
				 * Instead of directly closing the window, we're going to change
				 * the JOptionPane's value property.
				 */
				pane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		dialog.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				jobNameF.requestFocusInWindow();
			}
		});
		dialog.setModal(true);
		dialog.pack();
		dialog.setVisible(true);
		if (pane.getValue() == options[0]) {
			save();
		}

	}

	/**
	 * Button labels, built once when the class loads; index 0 is OK, and both the pane listener
	 * and showDialog recognise OK by this element.
	 */
	protected final static Object[] options = {
			ConfigManager.getInstance().getString("plexdomain.gui.ok"),
			ConfigManager.getInstance().getString("plexdomain.gui.cancel") };

	/**
	 * Shared formatter for the history panel's last-run time, using medium date and medium time in
	 * the default locale.
	 */
	protected static DateFormat shortDF = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.MEDIUM);
}
