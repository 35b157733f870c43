/*
 * Shows one DomainManager's domains in a tabbed internal frame with its own menu bar and toolbar,
 * and asks the user to save before the frame closes. The constructor builds the panels according
 * to type, then the tabs, toolbar and menu; the tabs read the panel fields, so the panels must
 * exist first. Code that works on "the current tab" maps tab indexes 0 to 3 to panels in the order
 * DomainsTabs adds them. Changes to the manager reach the panels through updateDomainManager,
 * which moves the work onto the event dispatch thread. Every close request goes through closing(),
 * which may save, then close(), which sets a flag so that later closing() calls do nothing.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.actions.AddDomainAction;
import com.telnorix.domain.gui.actions.AlexaAction;
import com.telnorix.domain.gui.actions.AltavistaAction;
import com.telnorix.domain.gui.actions.BuyAction;
import com.telnorix.domain.gui.actions.CopyDomainsAction;
import com.telnorix.domain.gui.actions.ExportDomainAction;
import com.telnorix.domain.gui.actions.ExportWhoisAction;
import com.telnorix.domain.gui.actions.HtmlReportAction;
import com.telnorix.domain.gui.actions.ImportDomainAction;
import com.telnorix.domain.gui.actions.MonitorAction;
import com.telnorix.domain.gui.actions.OpenReportAction;
import com.telnorix.domain.gui.actions.PageRankAction;
import com.telnorix.domain.gui.actions.PrintDomainAction;
import com.telnorix.domain.gui.actions.RemoveAllDomainAction;
import com.telnorix.domain.gui.actions.RemoveDomainAction;
import com.telnorix.domain.gui.actions.SaveAsDomainAction;
import com.telnorix.domain.gui.actions.SaveDomainAction;
import com.telnorix.domain.gui.actions.ScheduleJobAction;
import com.telnorix.domain.gui.actions.WebarchiveAction;
import com.telnorix.domain.gui.actions.WebsiteAction;
import com.telnorix.domain.gui.actions.WhoisAction;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.GenericInternalFrame;
import com.telnorix.gui.GenericMenu;
import com.telnorix.gui.GenericToolBar;
import com.telnorix.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * This class implements domain analysis frame controller.
 */
public class DomainAnalysisFrame extends GenericInternalFrame implements
		PropertyChangeListener {
	/**
	 * Selects the first tab's panel: 0 builds searchPanel, 1 builds dllPanel, and any other value
	 * builds neither, so the filter panel becomes tab 0.
	 */
	protected int type;
	protected DomainsTabs tabs;
	/**
	 * Shared by every panel and action; _updateDomainManager replaces it only when given a
	 * different non-null manager.
	 */
	protected DomainManager dMgr;
	/**
	 * At most one of dllPanel and searchPanel is non-null, chosen by type; the filter, DNS and
	 * WHOIS panels are always built.
	 */
	protected DeletedListPanel dllPanel;
	protected SearchDomainPanel searchPanel;
	protected FilterDomainPanel filterPanel;
	protected DnsDomainPanel dnsPanel;
	protected WhoisDomainPanel whoisPanel;
	/**
	 * Set by close() before the frame is closed; while true, closing() returns without prompting.
	 */
	protected boolean closing;

	public static class MainMenu extends JMenuBar {
		static class FileMenu extends GenericMenu {
			private final MainMenu menu;

			/**
			 * Builds its items through menu.frame, so the MainMenu constructor must assign frame
			 * before it creates this menu.
			 */
			FileMenu(final MainMenu menu, final DomainManager dm) {
				super(ConfigManager.getInstance().getString(
						"plexdomain.gui.file"));
				this.menu = menu;
				this.setMnemonic(ConfigManager.getInstance().getChar(
						"plexdomain.gui.fileMnemonic"));
				this.add(new SaveDomainAction(menu.frame, dm));
				this.add(new SaveAsDomainAction(menu.frame, dm));
				this.add(new ExportDomainAction(menu.frame, dm));
				this.add(new ImportDomainAction(menu.frame, dm));
				this.add(new ExportWhoisAction(menu.frame));
				this.add(new HtmlReportAction(menu.frame, dm));
				this.addSeparator();
				this.add(new ScheduleJobAction(menu.frame, dm));
				this.add(new MonitorAction(menu.frame, dm));
				this.addSeparator();
				this.add(new PrintDomainAction(menu.frame));
				// Adds one item per report file name from the batch job, but only for files that
				// exist on disk. A null list adds none, and an IllegalArgumentException is dropped
				// silently. Any other exception prints a stack trace, and the rest of the menu is
				// still built in every case.
				try {
					final ArrayList<String> filenames = dm.getBatchJob()
							.getReportFileNames();
					for (int i = 0; filenames != null && i < filenames.size(); i++) {
						final String filename = filenames.get(i);
						final File file = new File(filename);
						if (file.exists()) {
							this.add(new OpenReportAction(file));
						}
					}
				} catch (final IllegalArgumentException e) {
					// ignored
				} catch (final Exception e) {
					e.printStackTrace();
				}
				this.addSeparator();
				this.add(new WhoisAction());
				this.add(new WebsiteAction());
				this.add(new AlexaAction());
				this.add(new AltavistaAction());
				this.add(new PageRankAction());

				this.addSeparator();
				// The menu's close item uses the same closing() path as the frame's close button,
				// so the save prompt applies here too.
				this.add(new CloseAction(menu.frame));
			}
		}

		static class EditMenu extends GenericMenu {
			private final MainMenu menu;

			EditMenu(final MainMenu menu, final DomainManager dm) {
				super(ConfigManager.getInstance().getString(
						"plexdomain.gui.edit"));
				this.menu = menu;
				this.setMnemonic(ConfigManager.getInstance().getChar(
						"plexdomain.gui.editMnemonic"));
				this.add(new CopyDomainsAction());
				this.addSeparator();
				this.add(new AddDomainAction(menu.frame, dm));
				this.add(new RemoveDomainAction(menu.frame));
				this.add(new RemoveAllDomainAction(menu.frame));
				this.addSeparator();
			}
		}

		private final DomainAnalysisFrame frame;

		public MainMenu(final DomainAnalysisFrame frame, final DomainManager dm) {
			// Must run before the File and Edit menus are created, because their constructors read
			// this field.
			this.frame = frame;
			this.setBorder(new BevelBorder(BevelBorder.RAISED));
			this.add(new MainMenu.FileMenu(this, dm));
			this.add(new MainMenu.EditMenu(this, dm));
			this.add(new DomainMenu.RegistrationMenu());
			this.add(new DomainMenu.MonitoringMenu());
			this.add(new DomainMenu.BackorderMenu());
		}
	}

	public static class FrameToolbar extends GenericToolBar {
		private final DomainAnalysisFrame frame;

		/**
		 * Repeats most menu actions as new action instances; BuyAction is added only under a demo
		 * license.
		 */
		public FrameToolbar(final DomainAnalysisFrame frame,
				final DomainManager dm) {
			this.frame = frame;
			// Swing toolbar look-and-feels read this client property to turn on rollover button
			// borders.
			this.putClientProperty("JToolBar.isRollOver", Boolean.TRUE);
			this.add(new SaveDomainAction(frame, dm));
			this.add(new SaveAsDomainAction(frame, dm));
			this.add(new PrintDomainAction(frame));
			this.addSeparator();
			this.add(new HtmlReportAction(frame, dm));
			this.add(new ScheduleJobAction(frame, dm));
			this.add(new MonitorAction(frame, dm));
			this.addSeparator();
			this.add(new ExportDomainAction(frame, dm));
			this.add(new ImportDomainAction(frame, dm));
			this.addSeparator();
			this.add(new AlexaAction());
			this.add(new AltavistaAction());
			this.add(new PageRankAction());
			this.add(new WebsiteAction());
			this.add(new WebarchiveAction());
			this.add(new WhoisAction());
			this.addSeparator();

			if (LicenseManager.isDemoLicense()) {
				this.add(new BuyAction());
			}
		}
	}

	/**
	 * This class implements blocking close operation.
	 */
	public static class CloseAction extends GenericAction {
		private final DomainAnalysisFrame frame;

		public CloseAction(final DomainAnalysisFrame frame) {
			this.frame = frame;
			this.setName(ConfigManager.getInstance().getString(
					"plexdomain.gui.close"));
			this.setCommand("close");
			this.setToolTipText(ConfigManager.getInstance().getString(
					"plexdomain.gui.closeDesc"));
			this.setMnemonic(ConfigManager.getInstance().getChar(
					"plexdomain.gui.closeMnemonic"));
		}

		@SuppressWarnings("synthetic-access")
		public void actionPerformed(final ActionEvent e) {
			// Any Throwable, not just exceptions, becomes an error event instead of reaching the
			// Swing event loop.
			try {
				this.frame.closing();
			} catch (final Throwable t) {
				DispatcherSupport.getInstance().fireErrorEvent(
						this.getClass().getName() + ".actionPerformed failed",
						t);
			}
		}
	}

	/**
	 * Returns an empty string for every count, so each tab title is only the configured label
	 * text.
	 */
	protected static String step(final int remaining) {
		return "";
	}

	@SuppressWarnings("synthetic-access")
	static class DomainsTabs extends JTabbedPane {

		private final DomainAnalysisFrame frame;

		DomainsTabs(final DomainAnalysisFrame frame) {
			// Counts tabs from 1 and is passed to step() for each tab added, but it does not
			// change the titles because step() ignores it.
			int remainingSteps = 1;
			this.frame = frame;
			ConfigManager.getInstance().getString("plexdomain.gui.step");
			// Fixes the tab order that getTable and removeSelectedDomains rely on: search or
			// deleted-list panel at 0, filter at 1, DNS at 2, WHOIS at 3. With any other type,
			// filter, DNS and WHOIS sit at 0, 1 and 2.
			if (this.frame.type == 0) {
				this.addTab(DomainAnalysisFrame.step(remainingSteps++)
						+ ConfigManager.getInstance().getString(
								"plexdomain.gui.onlinesearch"),
						this.frame.searchPanel);
			} else if (this.frame.type == 1) {
				this.addTab(DomainAnalysisFrame.step(remainingSteps++)
						+ ConfigManager.getInstance().getString(
								"plexdomain.gui.rtdll"), this.frame.dllPanel);
			}
			this.addTab(DomainAnalysisFrame.step(remainingSteps++)
					+ ConfigManager.getInstance().getString(
							"plexdomain.gui.checkfiltering"),
					this.frame.filterPanel);
			this.addTab(DomainAnalysisFrame.step(remainingSteps++)
					+ ConfigManager.getInstance()
							.getString("plexdomain.gui.dns"),
					this.frame.dnsPanel);
			this.addTab(DomainAnalysisFrame.step(remainingSteps++)
					+ ConfigManager.getInstance().getString(
							"plexdomain.gui.whois"), this.frame.whoisPanel);
			this.setTabPlacement(SwingConstants.TOP);
			this.validate();
		}
	}

	/**
	 * 
	 * 
	 * @param type
	 *            int
	 * @param dm
	 *            DomainManager
	 * @param enableTimestamps
	 *            boolean
	 * @param activeTab
	 *            index of the initially selected tab
	 */
	@SuppressWarnings("synthetic-access")
	public DomainAnalysisFrame(final int type, final DomainManager dm,
			boolean enableTimestamps, int activeTab) throws Exception {
		// The title joins the configured label and the manager's file; string concatenation prints
		// "null" if getFile returns null.
		super(ConfigManager.getInstance().getString(
				"plexdomain.gui.domainanal")
				+ ": " + dm.getFile(), true, true, true, false);
		this.type = type;
		this.dMgr = dm;
		// The frame registers for the manager's property changes, but propertyChange is empty, so
		// these events change nothing here.
		this.dMgr.addPropertyChangeListener(this);

		// Panels are created here, before DomainsTabs at the tabs step, because the tabs
		// constructor reads these fields; building the tabs first would pass null panels.
		if (this.type == 0) {
			this.searchPanel = new SearchDomainPanel(this, dm, enableTimestamps);
		} else if (this.type == 1) {
			this.dllPanel = new DeletedListPanel(this, dm, enableTimestamps);
		}
		this.filterPanel = new FilterDomainPanel(this, dm, enableTimestamps);
		this.dnsPanel = new DnsDomainPanel(this, dm);
		this.whoisPanel = new WhoisDomainPanel(this, dm);
		// Only the closing event is handled, and it runs the same save prompt as CloseAction; the
		// other callbacks are empty.
		this
				.addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
					public void internalFrameActivated(
							javax.swing.event.InternalFrameEvent e) {
					}

					public void internalFrameClosed(
							javax.swing.event.InternalFrameEvent e) {
					}

					public void internalFrameClosing(
							javax.swing.event.InternalFrameEvent e) {
						DomainAnalysisFrame.this.closing();
					}

					public void internalFrameDeactivated(
							javax.swing.event.InternalFrameEvent e) {
					}

					public void internalFrameDeiconified(
							javax.swing.event.InternalFrameEvent e) {
					}

					public void internalFrameIconified(
							javax.swing.event.InternalFrameEvent e) {
					}

					public void internalFrameOpened(
							javax.swing.event.InternalFrameEvent e) {
					}
				});
		this.setRequestFocusEnabled(true);
		this.tabs = new DomainsTabs(this);
		final Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		final JPanel toolbarPane = new JPanel();
		toolbarPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		toolbarPane.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED));
		toolbarPane.add(new FrameToolbar(this, dm), BorderLayout.CENTER);
		contentPane.add(toolbarPane, BorderLayout.NORTH);
		contentPane.add(this.tabs, BorderLayout.CENTER);
		this.setJMenuBar(new MainMenu(this, dm));
		// activeTab must be -1 or a valid index (0 to 3 for type 0 or 1), or JTabbedPane throws
		// IndexOutOfBoundsException.
		this.tabs.setSelectedIndex(activeTab);
		this.pack();
		this.setVisible(true);
	}

	/**
	 * @return Returns the table.
	 */
	public DomainTable getTable() {
		// Maps the selected tab to its panel's table by index. Index 0 depends on type, and no
		// selection (-1) gives null, so callers must handle null.
		if (this.tabs.getSelectedIndex() == 0) {
			if (this.type == 0) {
				return this.searchPanel.table;
			} else if (this.type == 1) {
				return this.dllPanel.table;
			} else {
				return null;
			}
		} else if (this.tabs.getSelectedIndex() == 1) {
			return this.filterPanel.table;
		} else if (this.tabs.getSelectedIndex() == 2) {
			return this.dnsPanel.table;
		} else if (this.tabs.getSelectedIndex() == 3) {
			return this.whoisPanel.table;
		} else {
			return null;
		}
	}

	public void exportWhois(final File exportFile) throws IOException,
			ClassNotFoundException {
		// The whois record each entry holds is exported.
		final List listEntries = this.dMgr.getAllAsSortedList(null);
		// The array keeps the list's order and length; an empty manager yields a zero-length array
		// that is still passed to saveXml.
		final WhoisInfo[] infos = new WhoisInfo[listEntries.size()];
		for (int i = 0; i < listEntries.size(); i++) {
			infos[i] = ((DomainEntry) listEntries.get(i)).getWhoisInfo();
		}
		WhoisInfo.saveXml(exportFile, infos);
	}

	/**
	 * 
	 * 
	 * @return String
	 */
	@SuppressWarnings("synthetic-access")
	public String getTableTitle1() {
		// Fills two MessageFormat arguments, {0} and {1}: for type 0, the item chosen in the
		// search panel's combo box; for type 1, the configured "deleted" label. Both use today's
		// date formatted with DateUtil.DATE. Any other type uses a fixed title with no arguments.
		if (this.type == 0) {
			return ConfigManager.getInstance().messageFormatWithKey(
					"plexdomain.gui.printdomaintitle1",
					new Object[] { this.searchPanel.domainTypesCB.getSelectedItem(),
							DateUtil.DATE.format(new Date()) });
		} else if (this.type == 1) {
			return ConfigManager.getInstance().messageFormatWithKey(
					"plexdomain.gui.printdomaintitle1",
					new Object[] {
							ConfigManager.getInstance().getString(
									"plexdomain.gui.deleted"),
							DateUtil.DATE.format(new Date()) });
		} else {
			return ConfigManager.getInstance().getString(
					"plexdomain.gui.printcrawldomaintitle");
		}
	}

	/**
	 * @return String
	 */
	public String getTableTitle2() {
		// The second title line is empty for every type.
		return "";
	}

	/**
	 * This method removes all domains and propagates the change to the panels.
	 */
	public void removeAllDomains() {
		// Only the search, deleted-list and filter panels have their initialized flag reset; DNS
		// and WHOIS panels are only refreshed by the update below.
		this.dMgr.clear();
		if (this.searchPanel != null) {
			this.searchPanel.setInitialized(false);
		}
		if (this.dllPanel != null) {
			this.dllPanel.setInitialized(false);
		}
		if (this.filterPanel != null) {
			this.filterPanel.setInitialized(false);
		}
		// Passing null keeps the current manager (see _updateDomainManager) while every panel
		// reloads its table from the cleared data.
		this.updateDomainManager(null);
	}

	/**
	 * This method removes the domains selected in the current tab and
	 * propagates the change to the panels.
	 */
	public void removeSelectedDomains() {
		// A selected index of -1 or above 3 leaves the selection null, so nothing is removed, but
		// the panels are still refreshed.
		final int state = this.tabs.getSelectedIndex();

		ArrayList<DomainEntry> selectedDomains = null;
		if (state == 0) { // analysis tab
			// Tab 0 holds whichever of the two panels was built, so whichever field is non-null is
			// used.
			if (this.searchPanel != null) {
				selectedDomains = this.searchPanel.getSelectedDomains();
			} else if (this.dllPanel != null) {
				selectedDomains = this.dllPanel.getSelectedDomains();
			}
		} else if (state == 1) { // filter tab
			if (this.filterPanel != null) {
				selectedDomains = this.filterPanel.getSelectedDomains();
			}
		} else if (state == 2) { // DNS tab
			if (this.dnsPanel != null) {
				selectedDomains = this.dnsPanel.getSelectedDomains();
			}
		} else if (state == 3) { // WHOIS info
			if (this.whoisPanel != null) {
				selectedDomains = this.whoisPanel.getSelectedDomains();
			}
		}
		if (selectedDomains != null) {
			for (DomainEntry domain : selectedDomains) {
				// Entries are removed one at a time; the refresh after the loop runs once for the
				// whole batch.
				this.dMgr.remove(domain, false);
			}
		}
		this.updateDomainManager(null);
	}

	/**
	 * This method saves meta-data associated with loaded domain manager.
	 */
	@SuppressWarnings("synthetic-access")
	public synchronized void saveDomainManager() {
		try {
			// A file whose name starts with "temp" counts as unsaved. For example, "temp4.xml"
			// opens the Save As dialog instead of being written in place.
			File domainFile = (this.dMgr != null) ? this.dMgr.getFile() : null;

			if (domainFile != null && domainFile.getName().startsWith("temp")) {
				domainFile = null;
			}
			// Marks the manager dirty on every path, so if the dialog below is cancelled the
			// manager remains dirty.
			this.dMgr.setDirty();
			if (domainFile != null) {
				DomainMain.getInstance().debug(
						"DomainAnalysisFrame saveDomainManager() saving file "
								+ domainFile);
				this.dMgr.save();
			} else {
				JFileChooser fileChooser = new JFileChooser();
				File currentDirectory;
				// The chooser starts in the last load directory under JNLP, otherwise in the
				// config directory; a null directory leaves the chooser's default.
				if (LicenseManager.isJnlpEnabled()) {
					currentDirectory = ConfigManager.getInstance()
							.getLastLoadDir();
				} else {
					currentDirectory = ConfigManager.getInstance()
							.getConfigDir();
				}
				if (currentDirectory != null) {
					fileChooser.setCurrentDirectory(currentDirectory);
				}
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				final ExtFileFilter filterXML = new ExtFileFilter();
				filterXML.addExtension("xml");
				filterXML.addExtension("csv");
				filterXML.addExtension("txt");
				filterXML.addExtension("*");
				fileChooser.setFileFilter(filterXML);
				final int retval = fileChooser.showSaveDialog(DomainMain
						.getInstance().getFrame());
				if (retval != JFileChooser.APPROVE_OPTION) {
					return;
				}
				File file = fileChooser.getSelectedFile();
				if (file == null) {
					return;
				}
				final String filename = file.getAbsolutePath();
				// Appends ".xml" only when the whole path has no dot. For example, "/data/list"
				// becomes "/data/list.xml", "/data/list.csv" is kept, and "/data.v2/list" is kept
				// because the dot in the directory counts.
				if (filename.indexOf('.') == -1) {
					file = new File(filename + ".xml");
				}
				// The chosen file and directory are stored in the configuration before rename and
				// save, so they are remembered even if the save throws.
				ConfigManager.getInstance().setLastDomainFileName(file);
				ConfigManager.getInstance().setLastLoadDir(
						fileChooser.getCurrentDirectory());

				// Rename comes first so that save() writes to the newly chosen file.
				this.dMgr.rename(file);
				DomainMain.getInstance().debug(
						"DomainAnalysisFrame saveDomainManager() saving file [after rename] "
								+ file);

				this.dMgr.save();
			}
		} catch (final Exception e) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to save configuration", e);
		}
		// Unlike _updateDomainManager, this shows the file name even when it starts with "temp".
		if (this.dMgr != null) {
			this.setTitle(ConfigManager.getInstance().getString(
					"plexdomain.gui.domainanal")
					+ ": " + this.dMgr.getFile());
		} else {
			this.setTitle(ConfigManager.getInstance().getString(
					"plexdomain.gui.domainanal")
					+ ": "
					+ ConfigManager.getInstance().getString(
							"plexdomain.gui.notsaved"));
		}
	}

	/**
	 * This method propagates the domain manager to the panels on the event
	 * dispatch thread.
	 * 
	 * @param m
	 *            domain manager
	 */
	public synchronized void updateDomainManager(final DomainManager m) {
		// On the event dispatch thread the update runs at once; from any other thread it is
		// queued, so the caller returns before the panels change.
		if (SwingUtilities.isEventDispatchThread()) {
			this._updateDomainManager(m);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DomainAnalysisFrame.this._updateDomainManager(m);
				}
			});
		}
	}

	/**
	 * 
	 * 
	 * @param m
	 *            DomainManager
	 */
	@SuppressWarnings("synthetic-access")
	public synchronized void _updateDomainManager(final DomainManager m) {
		// A null argument or the same manager keeps dMgr unchanged.
		if (m != null && m != this.dMgr) {
			this.dMgr = m;
		}

		// Each panel receives m exactly as passed, including null, rather than this.dMgr. A single
		// try covers all panels, so an exception in one skips the panels after it.
		try {
			if (this.searchPanel != null) {
				this.searchPanel.saveConfig(m);
				this.searchPanel.addTable();
			}
			if (this.dllPanel != null) {
				this.dllPanel.saveConfig(m);
				this.dllPanel.addTable();
			}
			if (this.filterPanel != null) {
				this.filterPanel.saveConfig(m);
				this.filterPanel.addTable();
			}
			if (this.dnsPanel != null) {
				this.dnsPanel.saveConfig(m);
				this.dnsPanel.addTable();
			}
			if (this.whoisPanel != null) {
				this.whoisPanel.saveConfig(m);
				this.whoisPanel.addTable();
			}
		} catch (final Exception e) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to save configuration", e);
		}
		// The file name appears in the title only when it exists and does not start with "temp".
		// For example, "temp1.xml" shows the "not saved" label, while "sites.xml" shows its path.
		if (this.dMgr != null && this.dMgr.getFile() != null
				&& !this.dMgr.getFile().getName().startsWith("temp")) {
			this.setTitle(ConfigManager.getInstance().getString(
					"plexdomain.gui.domainanal")
					+ ": " + this.dMgr.getFile());
		} else {
			this.setTitle(ConfigManager.getInstance().getString(
					"plexdomain.gui.domainanal")
					+ ": "
					+ ConfigManager.getInstance().getString(
							"plexdomain.gui.notsaved"));
		}
	}

	/**
	 * Clears the manager's cache, then sets the flag before setClosed, so any closing() call
	 * during or after the close returns at once.
	 */
	public synchronized void close() {
		this.dMgr.clearCache();
		this.closing = true;
		try {
			this.setClosed(true);
		} catch (final PropertyVetoException e) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to close ",
					e);
		}
	}

	/**
	 * This method gives an opportunity to save the data.
	 * 
	 */
	@SuppressWarnings("synthetic-access")
	public synchronized void closing() {
		if (this.closing) {
			return;
		}
		// Prompts only when the manager or its configuration is dirty; a null manager or clean
		// data closes without asking.
		if (this.dMgr != null
				&& (this.dMgr.isDirty() || this.dMgr.getConfig().isDirty())) {
			final int choice = JOptionPane
					.showConfirmDialog(
							DomainMain.getInstance().getFrame(),
							ConfigManager.getInstance().getString(
									"plexdomain.gui.saveDomain"),
							ConfigManager.getInstance().getString(
									"plexdomain.gui.saveDomainDesc")
									+ " " + this.dMgr.getFile(),
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE);
			// YES saves and, once the save went through, closes the frame; NO closes it without
			// saving, and CANCEL leaves it open with nothing saved.
			if (choice == JOptionPane.YES_OPTION) {
				try {
					// Each built panel writes its settings into the manager before the file is
					// written; type decides which of the first two panels is used.
					if (this.type == 0) {
						this.searchPanel.saveConfig(this.dMgr);
					}
					if (this.type == 1) {
						this.dllPanel.saveConfig(this.dMgr);
					}
					this.filterPanel.saveConfig(this.dMgr);
					this.dnsPanel.saveConfig(this.dMgr);
					this.whoisPanel.saveConfig(this.dMgr);
					this.saveDomainManager();
					// saveDomainManager reports its own failures and returns when its file dialog is
					// cancelled; the manager stays dirty then, and the frame stays open.
					if (!this.dMgr.isDirty()) {
						this.close();
					}
				} catch (final Throwable t) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Unable to save", t);
				}
			} else if (choice == JOptionPane.NO_OPTION) {
				// Closes the frame and drops the unsaved changes.
				this.close();
			}
			// Dismissing the dialog returns CLOSED_OPTION, which matches neither YES nor NO, so
			// the frame stays open as it does on Cancel.
			if (choice == JOptionPane.CANCEL_OPTION) {
				return;
			}
		} else {
			this.close();
		}
	}

	/**
	 * 
	 * 
	 * @param evt
	 *            PropertyChangeEvent
	 */
	public void propertyChange(final PropertyChangeEvent evt) {
	}

	/**
	 * 
	 * 
	 * @return String
	 */
	public String toString() {
		// Built from the manager's current file, so the text changes after a Save As rename.
		return "DomainAnalaysisFrame(" + this.dMgr.getFile() + ")";
	}
}
