/*
 * Builds a Swing panel for browsing deleted-domain lists by TLD and name length, and for fetching
 * one of them into the shared DomainManager. The constructor runs an InitListProgress to load
 * every DeletedList entry. It then sorts the entries into two per-TLD arrays, split by the
 * exclude-numbers/hyphens flag, and lays out the criteria controls. Changing the TLD or the
 * checkbox calls refreshLength, which refills the length box and then calls refreshTotals to fill
 * the total field and the max-results choices. The fetch button starts a FetchListProgress on a
 * pool thread, which copies the controls into the manager's config, runs the search for the chosen
 * entry and rebuilds the result table through addTable.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class implements the deleted domain list panel
 * 
 */
public class DeletedListPanel extends AbstractDomainPanel {
    /**
     * Entries whose excludeHN flag is set, indexed first by TLD position in TLDS and then in the
     * order DomainHelper.getDeletedList returned them; the length box lists them in that same
     * order.
     */
    protected DomainHelper.DeletedList[][] xdlist;
    /**
     * Same layout as xdlist for entries without the excludeHN flag; the checkbox decides which of
     * the two arrays the length box, totals and search read.
     */
    protected DomainHelper.DeletedList[][] dlist;

    protected JComboBox tldCB;
    protected JComboBox lengthCB;

    /**
     * Copy of the manager's config taken at the end of each table build; addTable compares against
     * it to choose between a data refresh and a structure rebuild.
     */
    protected DomainConfig saveConfig;
    protected PastableField totalF;
    protected JComboBox maxResultsCB;
    protected JCheckBox excludeHNCB;
    protected JComboBox domainDurationCB;
    protected JButton searchB;

    protected DomainTable table;
    protected JPanel centerP;

    /**
     * When true, addTable shows the result table even if the manager holds no domains; it is set
     * after a successful fetch and cleared on failure.
     */
    protected boolean initialized;

    /**
     * Progress task started by the fetch button; work performs the search and cancelled stops it
     * through the shared aborter.
     */
    public class FetchListProgress extends DownloadProgress {
        public FetchListProgress() throws Exception {
            download(ConfigManager.getInstance().getString("plexdomain.gui.searchingdll"), true);
        }

        public void cancelled() {
            try {
                // Sets the flag handed to the running search, then re-enables the controls at once
                // rather than waiting for work's finally block.
                aborter.setAbort(true);
                searchEnd();
            } catch (Exception e) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to cancel", e);
            }
            super.cancelled();
        }

        public void work() {
            try {
                // Clears any abort left by an earlier cancel, since the same aborter is reused for
                // every fetch and for the initial load.
                aborter.reset();
                // Passing null keeps the current manager and writes the control values into its
                // config before the search reads them.
                saveConfig(null);
                searchBegin();

                DomainHelper.DeletedList[][] dlist = 
                    (excludeHNCB.isSelected()) ? DeletedListPanel.this.xdlist
                        : DeletedListPanel.this.dlist;
                // The length box holds one item per entry of the chosen TLD's array, in array
                // order, so its selected index picks the matching DeletedList; for example TLD
                // index 1 and length index 3 pass dlist[1][3].
                dMgr.searchDeletedList(
                        dlist[tldCB.getSelectedIndex()][lengthCB.getSelectedIndex()],
                        aborter, this, false);
                // Set before addTable so the table is shown even when the search found no domains.
                initialized = true;
                addTable();
            } catch (Throwable e) {
                // Catching Throwable turns any failure, including a bad index from an empty length
                // box, into an error event instead of ending the pool thread.
                initialized = false;
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to search", e);
            } finally {
                // Runs on success and failure alike, so the criteria controls are re-enabled
                // either way.
                searchEnd();
            }
        }
    }

    /**
     * Loads the full deleted-list catalogue and leaves the outcome in xdd or ex for the panel
     * constructor to read.
     */
    public class InitListProgress extends DownloadProgress {
        Exception ex;
        DomainHelper.DeletedList[] xdd;
        public InitListProgress() throws Exception {
            download(ConfigManager.getInstance().getString("plexdomain.gui.initdll"), true);
        }

        public void cancelled() {
            try {
                aborter.setAbort(true);
            } catch (Exception e) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to cancel", e);
            }
            super.cancelled();
        }

        public void work() {
            try {
                aborter.reset();
                xdd = DomainHelper.getDeletedList(aborter);
            } catch (Exception e) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to initialize", e);
                DomainMain.getInstance().log("Failed to initialize", e);
                // Stored rather than rethrown, so the panel constructor can rethrow it and fail
                // construction.
                ex = e;
            }
        }
    }

    /**
     * The initialized argument seeds the flag addTable uses; construction fails if loading the
     * lists fails or if any entry's TLD is not in TLDS.
     */
    public DeletedListPanel(DomainAnalysisFrame frame, DomainManager dMgr, boolean initialized)
            throws Exception {
        super(dMgr);
        this.frame = frame;
        this.initialized = initialized;
        this.aborter = new TaskAborter();
        
        // Built before the lists are sorted because TLD positions in TLDS are the first index of
        // dlist and xdlist, and the box's selected index is used with that meaning.
        this.tldCB = new JComboBox(TLDS);
        
        // The next lines read ex and xdd straight away, so loading must be complete by the time
        // this constructor returns.
        InitListProgress init = new InitListProgress();

        if (init.ex != null) {
            throw init.ex;
        }

        DomainHelper.DeletedList[] xdd = init.xdd;

        ArrayList[] dML = new ArrayList[TLDS.length];
        ArrayList[] xdML = new ArrayList[TLDS.length];
        
        for (int i = 0; i < TLDS.length; i++) {
            dML[i] = new ArrayList();
            xdML[i] = new ArrayList();
        }
        
        // arrange per tld
        for (int i = 0; i < xdd.length; i++) {
            boolean found = false;
            // Each entry goes into the list of the first TLD that matches ignoring case, into xdML
            // or dML according to its excludeHN flag; a tld differing only in case still matches.
            for (int k = 0; k < TLDS.length; k++) {
                if (xdd[i].excludeHN) {
                    if (xdd[i].tld.equalsIgnoreCase(TLDS[k])) {
                        found = true;
                        xdML[k].add(xdd[i]);
                        break;
                    }
                    
                } else {
                    if (xdd[i].tld.equalsIgnoreCase(TLDS[k])) {
                        found = true;
                        dML[k].add(xdd[i]);
                        break;
                    }
                }
            }

            // An entry matching no TLD aborts construction, since it could not be placed in either
            // array.
            if (!found) {
                throw new IllegalArgumentException(
                        "Internal error: failed to find TLD for " + xdd[i]);
            }
        }

        // Create delete lists per tld + exclude numbers/hypens
        dlist = new DomainHelper.DeletedList[TLDS.length][];
        // Copying the lists into typed arrays keeps entry order, which the length box relies on to
        // map its indices back to entries.
        xdlist = new DomainHelper.DeletedList[TLDS.length][];
        for (int i = 0; i < TLDS.length; i++) {
            dlist[i] = new DomainHelper.DeletedList[dML[i].size()];
            for (int j = 0; j < dML[i].size(); j++) {
                dlist[i][j] = (DomainHelper.DeletedList) dML[i].get(j);
            }

            xdlist[i] = new DomainHelper.DeletedList[xdML[i].size()];
            for (int j = 0; j < xdML[i].size(); j++) {
                xdlist[i][j] = (DomainHelper.DeletedList) xdML[i].get(j);
            }
        }

        // Main layout
        setLayout(new BorderLayout());

        // Criteria panel
        JPanel criteriaP = new JPanel();
        criteriaP.setLayout(new FlowLayout(FlowLayout.CENTER));
        add(criteriaP, BorderLayout.NORTH);

        // Search panel
        JPanel whoisP = new JPanel();
        whoisP.setLayout(new FlowLayout());
        criteriaP.add(whoisP);

        // Input panel
        JPanel inputsP = new JPanel();
        inputsP.setLayout(new FlowLayout());
        inputsP.setBorder(BorderFactory.createEtchedBorder());

        // TLD
        JLabel l = new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.tld"));
        l.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.tldDesc"));
        inputsP.add(l);
        inputsP.add(tldCB);
        // Changing the TLD refills the length box, which in turn refreshes the total and the
        // max-results choices.
        tldCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                refreshLength();
            }
        });

        // Length
        JLabel l0 = new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.length"));
        inputsP.add(l0);
        this.lengthCB = new JComboBox();
        // A different length only changes the total and the max-results options.
        this.lengthCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                refreshTotals();
            }
        });
        inputsP.add(lengthCB);
        
        this.excludeHNCB = new JCheckBox(
                    ConfigManager.getInstance().getString("plexdomain.gui.excludenumhyp"));
        // Starts from the global setting; loadConfig can overwrite it from the manager's config
        // later in construction.
        this.excludeHNCB.setSelected(ConfigManager.getInstance().isExcludeNumbers());
        // Toggling swaps between xdlist and dlist, so the offered lengths must be rebuilt.
        excludeHNCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                refreshLength();
            }
        });
        inputsP.add(excludeHNCB);

        // Total
        JLabel l1 = new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.total"));
        inputsP.add(l1);
        this.totalF = new PastableField(this, 5);
        // Read-only: it only displays the total of the selected entry.
        this.totalF.setEditable(false);
        inputsP.add(totalF);
        
        // Max Results
        JLabel l3 = new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.max"), JLabel.CENTER);
        inputsP.add(l3);
        maxResultsCB = new JComboBox();
        inputsP.add(maxResultsCB);
        
        whoisP.add(inputsP);

        // Center panel
        this.centerP = new JPanel();
        add(centerP, BorderLayout.CENTER);

        // Buttons panel
        JPanel buttonsP = new JPanel();
        buttonsP.setLayout(new FlowLayout());
        whoisP.add(buttonsP);

        this.searchB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.fetch"));
        searchB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.fetch"));
        searchB.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Search24.gif")));
        searchB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The fetch runs on a pool thread instead of the Swing event thread that
                    // delivered the click.
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        fetchProgress = 
                                            new FetchListProgress();                                            
                                    } catch (Exception e) {
                                        DispatcherSupport.getInstance()
                                                .fireErrorEvent(
                                                        "Failed to search", e);
                                    }
                                }

                            });
                } catch (Exception e) {
                    DeletedListPanel.this.initialized = false;
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to search", e);
                }
            }
        });
        buttonsP.add(searchB);
        
        // Order matters: the TLD and length are restored from config, the controls are enabled,
        // lengths and totals are rebuilt for that selection, and only then is the result area
        // drawn.
        loadConfig();
        searchEnd();
        refreshLength();
        addTable();
    }

    /**
     * Returns null until a table exists, or when there is no manager.
     */
    public ArrayList getSelectedDomains() {
        if (this.table != null && dMgr != null) {
            return table.getSelectedDomains();
        }
        return null;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * This method adds table.
     */

    public void addTable() {
        centerP.removeAll();
        centerP.setLayout(new BorderLayout());

        // With no manager, or with an empty manager before any successful fetch, only a plain
        // border is drawn and no table is created.
        if (dMgr == null || (dMgr.size() <= 0 && !initialized)) {
            centerP.setBorder(BorderFactory.createEtchedBorder());
        } else {
            int filteredCount = -1;
            if (filteredCount > 0) {
                centerP
                        .setBorder(BorderFactory.createTitledBorder(ConfigManager
                                .getInstance()
                                .messageFormatWithKey(
                                        "plexdomain.gui.domainresults",
                                        new Object[] { new Integer(dMgr.size()),
                                                "[" + filteredCount + "]" })));
            } else if (dMgr.size() > 0) {
                // For example, 25 domains formats the title with 25 and an empty second argument.
                centerP
                        .setBorder(BorderFactory.createTitledBorder(ConfigManager
                                .getInstance()
                                .messageFormatWithKey(
                                        "plexdomain.gui.domainresults",
                                        new Object[] { new Integer(dMgr.size()),
                                                "" })));
            } else {
                // Reached when the manager is empty but initialized is true, so the title gets two
                // blank arguments.
                centerP
                        .setBorder(BorderFactory.createTitledBorder(ConfigManager
                                .getInstance().messageFormatWithKey(
                                        "plexdomain.gui.domainresults",
                                        new Object[] { "", "" })));
            }
            if (table == null) {
                table = new DomainTable(dMgr, null, false);
            } else {
                // An unchanged config since the last build needs only a data refresh; any config
                // change rebuilds the table structure.
                if (saveConfig != null && dMgr.getConfig().isSame(saveConfig)) {
                    table.refreshData();
                } else {
                    table.refreshStructure();
                }
            }
            // Snapshot taken after the refresh, so the next call compares against the config this
            // table was built for.
            saveConfig = dMgr.getConfig().copy();
            table.setPreferredScrollableViewportSize(new Dimension(640, 200));

            JScrollPane scrollPane = new JScrollPane(table);
            centerP.add(scrollPane);
            table.setPreferredWidthForAll();
        }
        // Forces a relayout of the replaced children, then packs the owning frame, if any, to fit
        // the new table.
        invalidate();
        validate();
        if (frame != null) {
            frame.pack();
        }
    }

    /**
     * Total of the selected entry as last shown by refreshTotals; -1 until the first refresh.
     */
    protected int totalN = -1;

    /**
     * Re-enables every criteria control; called during construction, after each fetch and on
     * cancel.
     */
    protected void searchEnd() {
        maxResultsCB.setEnabled(true);
        tldCB.setEnabled(true);
        lengthCB.setEnabled(true);
        totalF.setEnabled(true);
        excludeHNCB.setEnabled(true);
        searchB.setEnabled(true);
    }

    protected void searchBegin() {
    }

    public  void loadConfig() {
        // Restores only the TLD, the length and the checkbox; the max-results choices are rebuilt
        // from the totals instead.
        if (dMgr != null && dMgr.hasConfig()) {
            setIndex(tldCB, dMgr.getConfig().getTld());
            if (dMgr.getConfig().hasLength()) {
                setOp(lengthCB, dMgr.getConfig().getLength());
            }
            this.excludeHNCB.setSelected(dMgr.getConfig().isExcludeNumbers());
        }
    }

    /**
     * Selects the first item equal to text, ignoring case. Null or empty text, an empty box or no
     * match changes nothing, and any failure, such as a non-String item, is logged rather than
     * thrown.
     */
    protected void setIndex(JComboBox comboBox, String text) {
        try {
            if (comboBox == null || comboBox.getItemCount() == 0
                    || text == null || text.length() == 0) {
                return;
            }
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                String op = (String) comboBox.getItemAt(i);
                if (op.equalsIgnoreCase(text)) {
                    comboBox.setSelectedIndex(i);
                    break;
                }
            }
        } catch (Exception e) {
            DomainMain.getInstance().log(
                    "Failed to set index " + text, e);
        }
    }

    /**
     * Integer counterpart of setIndex: selects the first item whose value equals the number, and
     * ignores negative values.
     */
    protected void setOp(JComboBox comboBox, int text) {
        try {
            if (comboBox == null || comboBox.getItemCount() == 0 || text < 0) {
                return;
            }
            for (int i = 0; i < comboBox.getItemCount(); i++) {
                Integer op = (Integer) comboBox.getItemAt(i);
                if (op.intValue() == text) {
                    comboBox.setSelectedIndex(i);
                    break;
                }
            }
        } catch (Exception e) {
            DomainMain.getInstance().log(
                    "Failed to set index ", e);
        }
    }

    /**
     * Writes the control values into the manager's config, creating the config if absent. A
     * non-null argument replaces the panel's manager first, and with no manager at all it throws.
     */
    public  void saveConfig(DomainManager dMgr)
            throws Exception {
        if (dMgr != null && dMgr != this.dMgr) {
            this.dMgr = dMgr;
        }
        if (this.dMgr == null) {
            throw new IllegalArgumentException("Null domain-manager");
        }
        if (!this.dMgr.hasConfig()) {
            this.dMgr.setConfig(new DomainConfig());
        }

        DomainConfig config = this.dMgr.getConfig();
        config.setDomainType(6);
        // Derived from the box position, not the item's value: index 0 gives 100 and index 2 gives
        // 300.
        config.setMaxResults((maxResultsCB.getSelectedIndex() + 1) * 100);
        config.setTld((String) tldCB.getSelectedItem());
        config.setLength((Integer) lengthCB.getSelectedItem());
        config.setLengthOperator(0);
        config.setExcludeNumbers(excludeHNCB.isSelected());
    }

    private void refreshLength() {
        if (lengthCB != null && tldCB != null) {
            // Cleared first because the entries differ per TLD and per checkbox state.
            lengthCB.removeAllItems();
            
            int select = 0;
            int index = tldCB.getSelectedIndex();
            int dddLength = ConfigManager.getInstance().getDDLength();
            DomainHelper.DeletedList[][] dlist = 
                    (excludeHNCB.isSelected()) ? DeletedListPanel.this.xdlist
                        : DeletedListPanel.this.dlist;
           // The default selection is the last entry whose length equals the configured default;
           // it falls back to 0 when none match. An empty list for the TLD leaves the box empty,
           // with nothing selected.
           for (int i = 0; i < dlist[index].length; i++) {
                if (dlist[index][i].length == dddLength) {
                    select = i;
                }
                lengthCB.addItem(new Integer(dlist[index][i].length));
            }
            if (lengthCB.getItemCount() > 0) {
                lengthCB.setSelectedIndex(select);
            }
            // Reapplies the manager's stored length after the default pick, so a previously chosen
            // length wins whenever the TLD still offers it.
            if (dMgr.getConfig().hasLength()) {
                setOp(lengthCB, dMgr.getConfig().getLength());
            }
           
            // Called explicitly so the total and max-results choices match the final length
            // selection.
            refreshTotals();
        }
    }

    private void refreshTotals() {
        if (lengthCB != null && tldCB != null && totalF != null) {
            int itld = tldCB.getSelectedIndex();
            int ilen = lengthCB.getSelectedIndex();
            // Index -1 means the length box is empty, so there is no entry to show.
            if (ilen < 0) {
                return;
            }
            DomainHelper.DeletedList[][] dlist = 
                (excludeHNCB.isSelected()) ? DeletedListPanel.this.xdlist
                    : DeletedListPanel.this.dlist;
            totalN = dlist[itld][ilen].total;
            totalF.setText(String.valueOf(totalN));
            this.maxResultsCB.removeAllItems();
            // Below 100 the only choice is the total itself; a total of 42 offers just 42.
            if (totalN < 100) {
                this.maxResultsCB.addItem(new Integer(totalN));
             } else {
                // Choices step by 100 up to the smaller of the configured maximum and the total.
                // The remembered last choice is preselected when it is one of the steps; otherwise
                // the first choice is.
                int maxResults = ConfigManager.getInstance().getMaxResults();
                int maxN = maxResults;
                if (maxN > totalN) {
                    maxN = totalN;
                }
                int lastN = ConfigManager.getInstance().getLastMaxResults();
                int select = 0;
                int last = 0;
                int i = 100; int mi = 0;
                while (i <= maxN) {
                    this.maxResultsCB.addItem(new Integer(i));
                    last = i;
                    if (i == lastN) {
                        select = mi;
                    }
                    i += 100; mi++;
                }
                // Adds the total as a final choice when it capped the list below the configured
                // maximum and is not a multiple of 100. A total of 250 with a maximum of 500 gives
                // 100, 200 and 250, while a total of 1000 with a maximum of 500 gives 100 to 500
                // with no extra item.
                if (maxN < maxResults && last != maxN) {
                    this.maxResultsCB.addItem(new Integer(maxN));
                }
                maxResultsCB.setSelectedIndex(select);
            }

        }

    }

    /**
     * Shared by the initial load and every fetch; each task resets it before starting and sets it
     * on cancel.
     */
    protected TaskAborter aborter;
    /**
     * Frame packed after each table rebuild; when null, no packing happens.
     */
    protected DomainAnalysisFrame frame;
    
    protected FetchListProgress fetchProgress;
}
