/*
 * Builds a domain-analysis internal frame that shows one DomainManager's data through four tabbed
 * panels: online search or deleted list, then filter, DNS and whois. The frame owns the panels and
 * hands itself and the manager to each panel, to the toolbar and to the menu actions, so those
 * actions work on this frame's tables and data. Operations such as removing domains change the
 * manager and then call updateDomainManager to rebuild every panel's table. All closing routes
 * meet in closing(), which checks the dirty flags, may ask to save, and then calls close(). The
 * frame also listens to the manager and repacks on any property change.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.actions.AddDomainAction;
import com.telnorix.domain.gui.actions.AlexaAction;
import com.telnorix.domain.gui.actions.BuyAction;
import com.telnorix.domain.gui.actions.CopyDomainsAction;
import com.telnorix.domain.gui.actions.ExportDomainAction;
import com.telnorix.domain.gui.actions.ExportWhoisAction;
import com.telnorix.domain.gui.actions.HtmlReportAction;
import com.telnorix.domain.gui.actions.ImportDomainAction;
import com.telnorix.domain.gui.actions.MonitorAction;
import com.telnorix.domain.gui.actions.OpenReportAction;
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

import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * This is a wrapper for SearchDomain, FilterDomain, DnsDomain and WhoisDomain
 * panels, organized as tabs of a single frame.
 */
public class DomainAnalysisFrame extends GenericInternalFrame implements
        PropertyChangeListener {
    /**
     * This is a menu bar for the analysis frame
     * 
     */
    public static class MainMenu extends JMenuBar {
        /**
         * This is main file menu
         * 
         */
        static class FileMenu extends GenericMenu {
            private final MainMenu mainMenu;

            /**
             * Builds the File menu from top to bottom: file and report actions, job actions,
             * print, one entry per recent report, the lookup actions and close. Actions that need
             * the frame read menu.frame, so the MainMenu constructor assigns its frame before it
             * creates this menu.
             */
            FileMenu(final MainMenu menu, final DomainManager manager) {
                super(ConfigManager.getInstance().getString(
                        "plexdomain.gui.file"));
                mainMenu = menu;
                setMnemonic(ConfigManager.getInstance().getChar(
                        "plexdomain.gui.fileMnemonic"));
                add(new SaveDomainAction(menu.frame, manager));
                add(new SaveAsDomainAction(menu.frame, manager));
                add(new ExportDomainAction(menu.frame, manager));
                add(new ImportDomainAction(menu.frame, manager));
                add(new ExportWhoisAction(menu.frame));
                add(new HtmlReportAction(menu.frame, manager));
                addSeparator(); // ----------------
                add(new ScheduleJobAction(menu.frame, manager));
                add(new MonitorAction(menu.frame, manager));
                addSeparator(); // ----------------
                add(new PrintDomainAction(menu.frame));
                // add recent reports
                try {
                    // Recent reports come from the manager's batch job, and any failure in this
                    // block only drops the report entries. The entries added before the failure
                    // stay, and the rest of the menu is still built.
                    final ArrayList reportFileNames = manager.getBatchJob()
                            .getReportFileNames();
                    // A null list skips the loop through this condition, so a job without reports
                    // adds no entries and no error.
                    for (int n = 0; reportFileNames != null
                            && n < reportFileNames.size(); n++) {
                        String fileName = (String) reportFileNames.get(n);
                        File file = new File(fileName);
                        // A stale name whose file is gone is skipped without a message, so the
                        // menu can show fewer reports than the list holds.
                        if (file.exists()) {
                            add(new OpenReportAction(file));
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    // ignore
                } catch (Exception ex) {
                    // Any exception other than IllegalArgumentException is printed to standard
                    // error and not rethrown. An IllegalArgumentException is dropped silently.
                    ex.printStackTrace();
                }
                addSeparator(); // ----------------
                add(new WhoisAction());
                add(new WebsiteAction());
                add(new AlexaAction());
                addSeparator(); // ----------------
                // Closing through this entry runs the same unsaved-changes check as the frame's
                // own close button.
                add(new CloseAction(menu.frame));
            }
        }

        /**
         * This is the edit menu
         * 
         */
        static class EditMenu extends GenericMenu {
            private final MainMenu mainMenu;

            /**
             * The Edit menu holds copy, add, remove and remove-all. The remove actions get the
             * frame because removal works on the selected tab's table.
             */
            EditMenu(final MainMenu menu, final DomainManager manager) {
                super(ConfigManager.getInstance().getString("plexdomain.gui.edit"));
                mainMenu = menu;
                setMnemonic(ConfigManager.getInstance().getChar(
                        "plexdomain.gui.editMnemonic"));

                add(new CopyDomainsAction());
                addSeparator(); // ----------------
                add(new AddDomainAction(menu.frame, manager));
                add(new RemoveDomainAction(menu.frame));
                add(new RemoveAllDomainAction(menu.frame));
                addSeparator(); // ----------------
            }
        }

        private final DomainAnalysisFrame frame;

        public MainMenu(final DomainAnalysisFrame frame,
                final DomainManager manager) {
            // This must be assigned before the sub-menus are created, because their constructors
            // read menu.frame.
            this.frame = frame;
            setBorder(new BevelBorder(BevelBorder.RAISED));
            // Menus appear left to right in the order they are added here.
            add(new FileMenu(this, manager));
            add(new EditMenu(this, manager));
            add(new DomainMenu.RegistrationMenu());
            add(new DomainMenu.MonitoringMenu());
            add(new DomainMenu.BackorderMenu());
        }
    }

    /**
     * This is a frame specific toolbar definition.
     * 
     * 
     */
    public static class FrameToolbar extends GenericToolBar {
        private final DomainAnalysisFrame frame;

        /**
         * The toolbar repeats a subset of the menu actions and adds the web archive action, which
         * the menus do not have. Each button gets its own new action instance.
         */
        public FrameToolbar(final DomainAnalysisFrame frame,
                final DomainManager manager) {
            this.frame = frame;
            // This client property asks the look and feel to draw the toolbar buttons with
            // rollover highlighting.
            putClientProperty("JToolBar.isRollOver", Boolean.TRUE);
            add(new SaveDomainAction(frame, manager));
            add(new SaveAsDomainAction(frame, manager));
            add(new PrintDomainAction(frame));
            addSeparator();
            add(new HtmlReportAction(frame, manager));
            add(new ScheduleJobAction(frame, manager));
            add(new MonitorAction(frame, manager));
            addSeparator();
            add(new AlexaAction());
            add(new WebsiteAction());
            add(new WebarchiveAction());
            add(new WhoisAction());
            addSeparator();
            // The buy button is shown only under a demo license, so licensed installs end the
            // toolbar with the separator.
            if (LicenseManager.isDemoLicense()) {
                add(new BuyAction());
            }
        }
    }

    /**
     * This action supports closing of frame.
     * 
     * 
     */
    public static class CloseAction extends GenericAction {
        private final DomainAnalysisFrame frame;

        /**
         * The name, tooltip and mnemonic come from configuration keys, and "close" is the action
         * command string.
         */
        public CloseAction(final DomainAnalysisFrame frame) {
            this.frame = frame;

            setName(ConfigManager.getInstance().getString("plexdomain.gui.close"));
            setCommand("close");
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.closeDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.closeMnemonic"));
        }

        public void actionPerformed(final ActionEvent evt) {
            try {

                // This calls closing() rather than close(), so dirty data still triggers the save
                // prompt. Any Throwable is turned into an error event, which keeps the menu
                // handler from failing.
                frame.closing();
            } catch (final Throwable ex) {
                // log exception
                DispatcherSupport.getInstance().fireErrorEvent(
                        getClass().getName() + ".actionPerformed failed", ex);
            }
        }
    }

    // prefix for tab titles; currently no prefix is used
    protected static String step(int i) {
        // Because this returns an empty string, each tab title is just its configured text, and
        // the counter k in DomainsTabs changes nothing visible.
        return "";
    }

    static class DomainsTabs extends JTabbedPane {
        private final DomainAnalysisFrame frame;

        /**
         * This reads the panels from the frame, so the frame must create them before building the
         * tabs. For type 0 or 1 there are four tabs, with indexes 0 to 3.
         */
        DomainsTabs(final DomainAnalysisFrame frame) {
            this.frame = frame;
            int k = 1;
            ConfigManager.getInstance().getString("plexdomain.gui.step");
            // Only the first tab depends on type. Any other type value adds no first tab, so the
            // filter panel becomes index 0.
            if (frame.type == 0) {
                addTab(step(k++)
                        + ConfigManager.getInstance().getString(
                                "plexdomain.gui.onlinesearch"),
                        frame.searchPanel);
            } else if (frame.type == 1) {
                addTab(step(k++)
                        + ConfigManager.getInstance().getString(
                                "plexdomain.gui.rtdll"), frame.dllPanel);
            }
            addTab(step(k++)
                    + ConfigManager.getInstance().getString(
                            "plexdomain.gui.checkfiltering"), frame.filterPanel);
            addTab(step(k++)
                    + ConfigManager.getInstance().getString(
                            "plexdomain.gui.dns"), frame.dnsPanel);
            addTab(step(k++)
                    + ConfigManager.getInstance().getString(
                            "plexdomain.gui.whois"), frame.whoisPanel);
            setTabPlacement(JTabbedPane.TOP);
            validate();
        }
    }

    /**
     * Type decides which first panel exists: searchPanel only for 0, dllPanel only for 1. The
     * other first-panel field stays null.
     */
    protected int type; // 0 for online search, 1 for deleted list
    protected DomainsTabs tabs;
    protected DomainManager dMgr;
    protected DeletedListPanel dllPanel;
    protected SearchDomainPanel searchPanel;
    protected FilterDomainPanel filterPanel;
    protected DnsDomainPanel dnsPanel;
    protected WhoisDomainPanel whoisPanel;
    /**
     * Set by close() so that a later call to closing() returns at once, with no second prompt or
     * save.
     */
    protected boolean closing;

    /**
     * Constructor
     * 
     * The parameters of this constructor are as follows:
     * 
     * @param type
     *            indicator of interfaces type
     * @param dMgr
     *            domain manager for reading/writing domain info.
     * @param reload
     *            indicator of whether it should populate table from domain
     *            manager
     * @param indexOfTab
     *            index number of tab
     * @exception java.lang.Exception
     */
    public DomainAnalysisFrame(final int type, final DomainManager dMgr,
            final boolean reload, final int indexOfTab) throws Exception {
        // The title reads as the configured label, ": ", and then the manager's file.
        super(ConfigManager.getInstance().getString("plexdomain.gui.domainanal")
                + ": " + dMgr.getFile(), true, // resizable
                true, // closable
                true, // maximizable
                false);
        this.type = type;
        this.dMgr = dMgr;
        // Registering here means every property change fired by the manager repacks this frame
        // through propertyChange.
        dMgr.addPropertyChangeListener(this);

        // The first panel and the filter panel get the reload flag, so they can fill their tables
        // from the manager at once. The DNS and whois panels do not take it.
        if (type == 0) {
            this.searchPanel = new SearchDomainPanel(this, dMgr, reload);
        } else if (type == 1) {
            this.dllPanel = new DeletedListPanel(this, dMgr, reload);
        }
        this.filterPanel = new FilterDomainPanel(this, dMgr, reload);
        this.dnsPanel = new DnsDomainPanel(this, dMgr);
        this.whoisPanel = new WhoisDomainPanel(this, dMgr);
        // Only the closing event is handled, and it sends the frame's close button through the
        // same save check as the Close action.
        this.addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(final InternalFrameEvent evt) {
            }

            public void internalFrameClosed(final InternalFrameEvent evt) {
            }

            public void internalFrameClosing(final InternalFrameEvent evt) {
                DomainAnalysisFrame.this.closing();
            }

            public void internalFrameDeactivated(final InternalFrameEvent evt) {
            }

            public void internalFrameDeiconified(final InternalFrameEvent evt) {
            }

            public void internalFrameIconified(final InternalFrameEvent evt) {
            }

            public void internalFrameOpened(final InternalFrameEvent evt) {
            }
        });

        setRequestFocusEnabled(true);
        // This must come after all panels exist, because DomainsTabs adds the panel fields
        // directly as tab components.
        this.tabs = new DomainsTabs(this);

        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        final JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        panel.add(new FrameToolbar(this, dMgr), BorderLayout.CENTER);
        contentPane.add(panel, BorderLayout.NORTH);
        contentPane.add(this.tabs, BorderLayout.CENTER);
        this.setJMenuBar(new MainMenu(this, dMgr));

        // indexOfTab must be a valid tab index, or -1; JTabbedPane throws
        // IndexOutOfBoundsException otherwise. For example, 3 selects the whois tab when type is
        // 0.
        this.tabs.setSelectedIndex(indexOfTab);

        // pack sizes the frame to the preferred sizes of the toolbar, tabs and menu before it is
        // shown.
        pack();
        setVisible(true);
    }

    /**
     * Returns the table of the selected tab, for actions that work on "the current table". Index 0
     * maps to the search or deleted-list panel by type, and 1 to 3 map to filter, DNS and whois.
     */
    public DomainTable getTable() {
        if (tabs.getSelectedIndex() == 0) {
            if (type == 0) {
                return this.searchPanel.table;
            } else if (type == 1) {
                return this.dllPanel.table;
            } else {
                // A type other than 0 or 1 gives null for the first tab.
                return null;
            }
        } else if (tabs.getSelectedIndex() == 1) {
            return this.filterPanel.table;
        } else if (tabs.getSelectedIndex() == 2) {
            return this.dnsPanel.table;
        } else if (tabs.getSelectedIndex() == 3) {
            return this.whoisPanel.table;
        }
        // With no tab selected the index is -1, so no branch matches and null is returned.
        return null;
    }

    public void exportWhois(final File file) throws IOException,
            ClassNotFoundException {
        // Every entry the manager lists is written out, not just the rows selected in a table.
        final ArrayList allAsList = dMgr.getAllAsList();
        final WhoisInfo[] whoiss = new WhoisInfo[allAsList.size()];
        for (int i = 0; i < allAsList.size(); i++) {
            // Each list element must be a WhoisInfo; any other element type stops the export with
            // a ClassCastException before anything is written.
            whoiss[i] = (WhoisInfo) allAsList.get(i);
        }
        // An empty manager gives a zero-length array, which is still passed to saveXml.
        WhoisInfo.saveXml(file, whoiss);
    }

    /**
     * Gives the first title line for printing. Type 0 fills the message with the search panel's
     * selected domain type and today's date. Type 1 puts the configured "deleted" text in place of
     * the domain type.
     */
    public String getTableTitle1() {
        if (type == 0) {
            return ConfigManager.getInstance().messageFormatWithKey(
                    "plexdomain.gui.printdomaintitle1",
                    new Object[] { this.searchPanel.domainTypesCB.getSelectedItem(),
                            DateUtil.DATE.format(new Date()) });
        } else if (type == 1) {
            return ConfigManager.getInstance().messageFormatWithKey(
                    "plexdomain.gui.printdomaintitle1",
                    new Object[] { ConfigManager.getInstance().getString("plexdomain.gui.deleted"),
                            DateUtil.DATE.format(new Date()) });
        } else {
            // Any other type uses a fixed title with no date.
            return ConfigManager.getInstance().getString("plexdomain.gui.printcrawldomaintitle"); 
        }
    }

    public String getTableTitle2() {
        return "";
    }

    public void removeAllDomains() {
        // The manager is cleared first, so the tables rebuilt below come from an empty manager.
        this.dMgr.clear();
        // Only the search, deleted-list and filter panels are marked uninitialized here. The DNS
        // and whois panels are only rebuilt through updateDomainManager.
        if (this.searchPanel != null) {
            this.searchPanel.setInitialized(false);
        }
        if (this.dllPanel != null) {
            this.dllPanel.setInitialized(false);
        }
        if (this.filterPanel != null) {
            this.filterPanel.setInitialized(false);
        }
        // Passing null keeps the current manager and only rebuilds every panel's table.
        updateDomainManager(null);
    }

    public void removeSelectedDomains() {
        // Removal works on whichever tab is selected, with the same index mapping as getTable.
        final int index = this.tabs.getSelectedIndex();
        ArrayList domainsToRemove = null;
        if (index == 0) {
            // Only one of these two panels exists for type 0 or 1, so index 0 reads from the one
            // that was created.
            if (this.searchPanel != null) {
                domainsToRemove = this.searchPanel.getSelectedDomains();
            } else if (this.dllPanel != null) {
                domainsToRemove = this.dllPanel.getSelectedDomains();
            }
        } else if (index == 1) {
            if (this.filterPanel != null) {
                domainsToRemove = this.filterPanel.getSelectedDomains();
            }
        } else if (index == 2) {
            if (this.dnsPanel != null) {
                domainsToRemove = this.dnsPanel.getSelectedDomains();
            }
        } else if (index == 3) {
            if (this.whoisPanel != null) {
                domainsToRemove = this.whoisPanel.getSelectedDomains();
            }
        }
        if (domainsToRemove != null) {
            // Entries are removed from the manager one at a time. If no selection list was found,
            // nothing is removed, but the tables are still rebuilt below.
            for (DomainEntry e : (ArrayList<DomainEntry>) domainsToRemove) {
                this.dMgr.remove(e, false);
            }
        }
        // The tables are rebuilt after removal so the removed rows disappear from every tab, not
        // only the selected one.
        updateDomainManager(null);
    }

    public synchronized void saveDomainManager() {
        try {
            if (this.dMgr != null) {
                // The manager is marked dirty before save() is called. A failed save is reported
                // as an error event and not thrown to the caller.
                this.dMgr.setDirty();
                this.dMgr.save();
            }
        } catch (final Exception e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to save configuration", e);
        }
        // The title is reset even when the save failed. It shows the manager's file, or the
        // configured not-saved text when there is no manager.
        if (dMgr != null) {
            setTitle(ConfigManager.getInstance().getString("plexdomain.gui.domainanal")
                    + ": " + this.dMgr.getFile());
        } else {
            setTitle(ConfigManager.getInstance().getString("plexdomain.gui.domainanal")
                    + ": " + ConfigManager.getInstance().getString("plexdomain.gui.notsaved"));
        }
    }

    public synchronized void updateDomainManager(final DomainManager dm) {
        // The field is replaced only by a different non-null manager. Passing null or the same
        // instance keeps the current one, so callers use null to just refresh.
        if (dm != null && dm != dMgr) {
            dMgr = dm;
        }

        // Each existing panel runs saveConfig and then addTable, in tab order. The first exception
        // stops the remaining panels and is reported as an error event.
        try {
            if (this.searchPanel != null) {
                this.searchPanel.saveConfig(dm);
                this.searchPanel.addTable();
            }
            if (this.dllPanel != null) {
                this.dllPanel.saveConfig(dm);
                this.dllPanel.addTable();
            }
            if (this.filterPanel != null) {
                this.filterPanel.saveConfig(dm);
                this.filterPanel.addTable();
            }
            if (this.dnsPanel != null) {
                this.dnsPanel.saveConfig(dm);
                this.dnsPanel.addTable();
            }
            if (this.whoisPanel != null) {
                this.whoisPanel.saveConfig(dm);
                this.whoisPanel.addTable();
            }
        } catch (final Exception e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to save configuration", e);
        }
    }

    public synchronized void close() {
        // The flag is set before setClosed, so a closing() call made during or after the close
        // returns at once.
        this.closing = true;
        try {
            setClosed(true);
        } catch (final PropertyVetoException e) {
            // A vetoed close is reported as an error event, and the frame stays open.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to close ", e);
        }
    }

    public synchronized void closing() {
        // This guard lets the close button, the Close action and close() all meet here without a
        // second prompt.
        if (this.closing) {
            return;
        }
        DomainMain.getInstance().debug(
                "DomainAnalysisFrame.closing dmgr " + this.dMgr.isDirty()
                        + ", config " + this.dMgr.getConfig().isDirty());

        // If neither the manager nor its configuration is dirty, the frame closes without asking.
        if (dMgr == null || (!dMgr.isDirty() && !dMgr.getConfig().isDirty())) {
            close();
            return;
        }
        // The dialog is parented to the main application frame, and its title includes the
        // manager's file. It returns YES, NO, CANCEL, or CLOSED_OPTION when the user dismisses it.
        final int n = JOptionPane.showConfirmDialog(DomainMain.getInstance()
                .getFrame(), ConfigManager.getInstance().getString(
                "plexdomain.gui.saveDomain"),
                ConfigManager.getInstance().getString("plexdomain.gui.saveDomainDesc") + " "
                        + this.dMgr.getFile(), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
        DomainMain.getInstance().debug(
                "DomainAnalysisFrame closing n " + n + ", yes "
                        + JOptionPane.YES_OPTION + ", no "
                        + JOptionPane.NO_OPTION + ", cancel "
                        + JOptionPane.CANCEL_OPTION);
        // YES saves every panel's config and then the manager, and closes the frame once the save
        // went through. Any exception is reported as an error event instead of being thrown, and
        // the frame stays open. NO closes without saving; CANCEL or dismissing the dialog leaves
        // the frame as it is.
        if (n == JOptionPane.YES_OPTION) {
            // first save any unsaved document
            try {
                // Only the first panel that exists for this type is saved. The filter, DNS and
                // whois panels always exist and are saved for every type.
                if (type == 0) {
                    this.searchPanel.saveConfig(dMgr);
                }
                if (type == 1) {
                    this.dllPanel.saveConfig(dMgr);
                }
                this.filterPanel.saveConfig(dMgr);
                this.dnsPanel.saveConfig(dMgr);
                this.whoisPanel.saveConfig(dMgr);
                // As in saveDomainManager, the manager is marked dirty before saving, and close()
                // runs only if save() returns without an exception.
                this.dMgr.setDirty();
                this.dMgr.save();
                close();
            } catch (final Throwable ex) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Unable to save", ex);
            }
        } else if (n == JOptionPane.NO_OPTION) {
            close();
        } else {
            // cancel
            return;
        }
    }

    /**
     * event handler for property changes.
     * 
     * @param event
     *            the PropertyChangeEvent that was dispatched by one of this
     *            object's properties
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
     */
    public void propertyChange(final PropertyChangeEvent event) {
        // The event's property name and values are ignored, so any change repacks the frame to its
        // contents' preferred size.
        pack();
    }

}
