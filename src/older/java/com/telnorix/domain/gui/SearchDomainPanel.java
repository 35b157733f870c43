/*
 * A Swing panel that collects domain search criteria, copies them into the domain manager's
 * DomainConfig, runs the search on a pooled thread and lists the results in a DomainTable. The
 * constructor builds every control first, then calls loadConfig, searchEnd and addTable, which all
 * touch those controls. Pressing Search creates a SearchProgress whose work method saves the form,
 * searches with the panel's shared TaskAborter, advances the skip field and rebuilds the table.
 * The fields initialized and saveConfig carry state from one search to the next: they decide
 * whether an empty result still shows a table and whether the table only reloads rows or rebuilds
 * its columns.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.gui.ReTextField;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * The DOMAIN_TYPES, DOMAIN_DURATION, TLDS and operator arrays, the type/index mapping methods and
 * dMgr are not declared here, so they come through AbstractDomainPanel.
 */
public class SearchDomainPanel extends AbstractDomainPanel {

    /**
     * Progress dialog for one search: the constructor opens it with the "searching" message, work
     * performs the search and cancelled aborts it.
     */
    public class SearchProgress extends DownloadProgress {

        public SearchProgress() throws Exception {
            super();
            download(ConfigManager.getInstance().getString(
                    "plexdomain.gui.searchingdomain"), true);
        }

        public void cancelled() {
            try {
                // The same aborter was handed to dMgr.search in work, so raising its flag is how a
                // running search is told to stop; searchEnd re-enables the form at once, and any
                // failure is reported so super.cancelled still runs.
                aborter.setAbort(true);
                searchEnd();
            } catch (Exception ex) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to cancel", ex);
            }
            super.cancelled();
        }

        public void work() {
            try {
                // One TaskAborter serves every search, so its state from an earlier cancel is
                // reset before it is passed to this one.
                aborter.reset();
                // Passing null keeps the current manager and copies the on-screen values into its
                // config; a non-numeric skip or length throws here and ends in the catch below.
                saveConfig(null);
                searchBegin();
                int found = dMgr.search(aborter, this, false);
                // Set before addTable so that a search returning zero domains still shows the
                // titled result area instead of the empty etched border.
                initialized = true;

                // Example: skip field "200" and found 100 give next 300. An empty field keeps next
                // at found, and non-numeric text is ignored the same way.
                int next = found;
                try {
                    if (skipF.getText().length() > 0) {
                        next = found + Integer.parseInt(skipF.getText());
                    }
                } catch (NumberFormatException ex) {
                }
                // The skip field is overwritten with the previous skip plus the count returned by
                // the search, so saveConfig passes that total as the skip on the next search.
                skipF.setText(String.valueOf(next));
                addTable();
            } catch (Exception ex) {
                // Cleared on failure so addTable treats an empty manager as "no search yet".
                initialized = false;
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to search", ex);
            } finally {
                // Runs on success and failure alike; after a cancel, searchEnd can run twice, once
                // from cancelled and once here.
                searchEnd();
            }
        }
    }

    protected PastableField skipF, lengthF, expressionF;
    protected JComboBox maxResultsCB, nameOperatorCB, lengthOperatorCB,
            domainTypesCB, tldCB, domainDurationCB;
    protected JButton searchB;
    protected JCheckBox excludeHyphensCB, excludeNumbersCB;
    protected DomainTable table;
    protected JPanel centerP;
    /**
     * True once a search has completed; setInitialized(false) also resets the skip field to 0.
     */
    protected boolean initialized;
    protected TaskAborter aborter;
    protected DomainAnalysisFrame frame;
    /**
     * Copy of the config taken when the table was last built, compared in addTable; it shares its
     * name with the saveConfig method.
     */
    protected DomainConfig saveConfig;
    /**
     * Holds the most recent progress object, assigned from the pooled thread that the search
     * button starts.
     */
    protected SearchProgress searchProgress;

    public SearchDomainPanel(final DomainAnalysisFrame frame,
            final DomainManager manager, boolean initialized) throws Exception {
        super(manager);
        this.frame = frame;
        this.initialized = initialized;
        this.aborter = new TaskAborter();

        setLayout(new BorderLayout());

        JPanel northP = new JPanel();
        northP.setLayout(new FlowLayout(FlowLayout.CENTER));
        add(northP, BorderLayout.NORTH);

        JPanel consolePanel = new JPanel();
        consolePanel.setLayout(new BoxLayout(consolePanel, BoxLayout.Y_AXIS));
        northP.add(consolePanel);

        JPanel continerP = new JPanel();
        continerP.setLayout(new FlowLayout(FlowLayout.LEFT));
        consolePanel.add(continerP);

        JPanel availabilityP = new JPanel();
        availabilityP.setLayout(new FlowLayout());
        availabilityP.setBorder(BorderFactory.createTitledBorder(ConfigManager
               .getInstance().getString("plexdomain.gui.availability")));
        availabilityP.add(new JLabel(ConfigManager.getInstance().getString(
               "plexdomain.gui.domains"), JLabel.CENTER));
        domainTypesCB = new JComboBox(DOMAIN_TYPES);
        // A stored type outside the DOMAIN_TYPES range falls back to 0 before it is mapped to a
        // combo index.
        int type = ConfigManager.getInstance().getDomainType();
        if (type < 0 || type >= DOMAIN_TYPES.length) {
            type = 0;
        }
        int index = getIndexFromDomainType(type);

        if (index >= 0 && index < DOMAIN_TYPES.length) {
            domainTypesCB.setSelectedIndex(index);
        }
        availabilityP.add(domainTypesCB);
        // Each selection writes the type straight to ConfigManager. domainDurationCB is created
        // after this listener is registered, hence the null guard.
        domainTypesCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                int type = getDomainTypeFromIndex();
                ConfigManager.getInstance().setDomainType(type);
                if (domainDurationCB != null) {
                    // duration only applies to domain types 0 and 5
                    boolean enabled = type == 0 || type == 5;
                    // A type without duration has its duration forced to index 0 before the combo
                    // is disabled, so saveConfig stores 0 for it.
                    if (!enabled)
                        domainDurationCB.setSelectedIndex(0);
                    domainDurationCB.setEnabled(enabled);
                }
            }
        });
        
        domainDurationCB = new JComboBox(DOMAIN_DURATION);
        // Default duration index; loadConfig may replace it with the stored duration.
        domainDurationCB.setSelectedIndex(4);

        availabilityP.add(domainDurationCB);

        availabilityP.add(new JLabel(ConfigManager.getInstance().getString(
               "plexdomain.gui.skipdomains"), JLabel.CENTER));
        skipF = new PastableField(this, String.valueOf(ConfigManager
               .getInstance().getDomainSkip()), 5);
        availabilityP.add(skipF);

        availabilityP.add(new JLabel(ConfigManager.getInstance().getString(
               "plexdomain.gui.max"), JLabel.CENTER));
        maxResultsCB = new JComboBox();
        int maxResults = ConfigManager.getInstance().getMaxResults();
        int last = ConfigManager.getInstance().getLastMaxResults();

        int sel = 0;
        // Items run 100, 200, … up to maxResults, so index i means (i+1)*100, the formula
        // saveConfig uses. Example: maxResults 500 and last 300 give five items with index 2
        // selected.
        for (int mr = 100, i = 0; mr <= maxResults; mr += 100, i += 1) {

            maxResultsCB.addItem(String.valueOf(mr));
            if (mr == last) {
                sel = i;
            }
        }
        maxResultsCB.setSelectedIndex(sel);

        availabilityP.add(maxResultsCB);

        continerP.add(availabilityP);

        JPanel excludeP = new JPanel();
        excludeP.setLayout(new BoxLayout(excludeP, BoxLayout.Y_AXIS));
        excludeP.setBorder(BorderFactory.createTitledBorder(ConfigManager
               .getInstance().getString("plexdomain.gui.exclude")));
        // Exclude numbers
        excludeNumbersCB = new JCheckBox(ConfigManager.getInstance().getString(
               "plexdomain.gui.numbers"));
        excludeNumbersCB.setSelected(ConfigManager.getInstance()
               .isExcludeNumbers());
        // The two exclusion boxes write through to ConfigManager on each click; their values reach
        // DomainConfig only when saveConfig runs.
        excludeNumbersCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                ConfigManager.getInstance().setExcludeNumbers(
                       excludeNumbersCB.isSelected());
            }
        });
        excludeP.add(excludeNumbersCB);

        // Exclude HYPHENS
        excludeHyphensCB = new JCheckBox(ConfigManager.getInstance().getString(
               "plexdomain.gui.hyphens"));
        excludeHyphensCB.setSelected(ConfigManager.getInstance().isExcludeHyphens());
        excludeHyphensCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                ConfigManager.getInstance().setExcludeHyphens(
                       excludeHyphensCB.isSelected());
            }
        });
        excludeP.add(excludeHyphensCB);

        continerP.add(excludeP);

        JPanel searchP = new JPanel();
        searchP.setLayout(new FlowLayout());

        JPanel tldP = new JPanel();
        tldP.setLayout(new FlowLayout());
        JLabel tldLabel = new JLabel(ConfigManager.getInstance().getString(
               "plexdomain.gui.tld"));
        tldLabel.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.tldDesc"));

        tldP.add(tldLabel);
        tldCB = new JComboBox(TLDS);
        tldP.add(tldCB);
        searchP.add(tldP);
        
        JPanel termsP = new JPanel();
        termsP.setLayout(new FlowLayout());
        
        JPanel searchPanelP = new JPanel();
        searchPanelP.setLayout(new FlowLayout());
        
        JPanel domainP = new JPanel();
        domainP.setLayout(new FlowLayout());
        JLabel dLabel = new JLabel(ConfigManager.getInstance().getString(
               "plexdomain.gui.domain"), JLabel.CENTER);
        dLabel.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.domainhelp"));

        domainP.add(dLabel);
        nameOperatorCB = new JComboBox();
        domainP.add(nameOperatorCB);
        String[] lits = TEXT_OPERATOR_LITERALS;
        int[] ops = TEXT_OPERATORS;
        int op = ConfigManager.getInstance().getOperatorType();

        // A stored operator of zero or less counts as unset and is replaced by a fixed default
        // code; if no TEXT_OPERATORS entry matches, the first item stays selected.
        if (op <= 0) {
            op = 6;
        }
        int selIndex = 0;
        // Each item's label is looked up under "plexdomain.gui." plus the lowercased literal,
        // while its operator code is what saveConfig and setOp read.
        for (int i = 0; i < lits.length; i++) {
            String text = ConfigManager.getInstance().getString(
                    "plexdomain.gui." + lits[i].toLowerCase());
            nameOperatorCB.addItem(new OperatorAdapter(lits[i], ops[i], text));
            if (op == ops[i]) {
                selIndex = i;
            }
        }
        nameOperatorCB.setSelectedIndex(selIndex);

        // The field starts out holding the help text exHelp as a placeholder.
        expressionF = new PastableField(this, exHelp, 15);

        try {
            // Each callback copies the whole form into the config, and failures are reported
            // rather than thrown; if registering fails with TooManyListenersException, the field
            // simply runs without this auto-save.
            expressionF.addTextListener(new ReTextField.TextListener() {

                public void setText(String text) {
                    try {
                        saveConfig(null);
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }

                public void becameNonEmpty() {

                }

                public void becameEmpty() {

                }

            }, false);
        } catch (TooManyListenersException e) {
        }
        expressionF.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent arg0) {
                // Clears the field only while it still holds the placeholder, so typed text is not
                // appended to it.
                if (expressionF.getText().indexOf(exHelp) != -1) {
                    expressionF.setText("");
                }
            }

            public void focusLost(FocusEvent arg0) {
            }

        });
        domainP.add(expressionF);
        
        searchPanelP.add(domainP);
        
        JPanel lengthP = new JPanel();
        lengthP.setLayout(new FlowLayout());
        lengthP.add(new JLabel(ConfigManager.getInstance().getString(
               "plexdomain.gui.length"), JLabel.CENTER));
        lengthOperatorCB = new JComboBox();
        lits = LENGTH_OPERATOR_LITERALS;
        ops = LENGTH_OPERATORS;
        op = ConfigManager.getInstance().getLengthOperatorType();
        // A negative stored length operator falls back to code 0.
        if (op < 0) {
            op = 0;
        }
        selIndex = 0;
        for (int i = 0; i < lits.length; i++) {
            String text = ConfigManager.getInstance().getString(
                    "plexdomain.gui." + lits[i].toLowerCase());
            lengthOperatorCB.addItem(new OperatorAdapter(lits[i], ops[i], text));
            if (op == ops[i]) {
                selIndex = i;
            }
        }

        lengthOperatorCB.setSelectedIndex(selIndex);
        lengthP.add(lengthOperatorCB);

        lengthOperatorCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                // lengthF is created only after this listener is registered, so the guard covers
                // any event before then.
                if (lengthOperatorCB != null && lengthF != null) {
                    // Index 0 means no length constraint: the length becomes -1 and is locked.
                    // Another operator unlocks it and replaces a negative length with the config's
                    // length, or 20 if none. Example: moving off index 0 with "-1" shown and no
                    // stored length gives "20".
                    if (lengthOperatorCB.getSelectedIndex() == 0) {
                        lengthF.setText("-1");
                        lengthF.setEnabled(false);
                    } else {
                        lengthF.setEnabled(true);
                        if (Integer.parseInt(lengthF.getText()) < 0) {
                            if (dMgr.getConfig().hasLength()) {
                                lengthF
                                        .setText(String.valueOf(dMgr
                                                .getConfig()
                                                .getLength()));
                            } else {
                                lengthF.setText("20");
                            }
                        }
                    }
                }
            }

        });

        // The length starts at "-1" and is disabled when the first operator is selected, otherwise
        // it is set to 20; loadConfig may then overwrite it.
        lengthF = new PastableField(this, "-1", 5);

        if (selIndex == 0) {
            lengthF.setEnabled(false);
        } else {
            lengthF.setText("20");
        }
        lengthP.add(lengthF);
        searchPanelP.add(lengthP);
        termsP.add(searchPanelP);
        searchP.add(termsP);
        
        JPanel buttonP = new JPanel();
        buttonP.setLayout(new FlowLayout());
        searchP.add(buttonP);
        searchB = new JButton(ConfigManager.getInstance().getString(
               "plexdomain.gui.search"));
        searchB.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.search"));
        searchB.setIcon(new ImageIcon(this.getClass().getResource(
                "/toolbarButtonGraphics/general/Search24.gif")));
        // The search runs on a pooled thread, not on the event thread; this catch only covers the
        // checks and the thread request, while errors from building SearchProgress are reported
        // inside the runnable.
        searchB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                try {
                    if (expressionF.getText().indexOf(exHelp) != -1) {
                        expressionF.setText("");
                    }
                    // The placeholder is removed first, so a field holding only the help text
                    // counts as empty and shows the error dialog instead of searching.
                    if (expressionF.getText().trim().length() == 0) {
                        JOptionPane
                               .showMessageDialog(DomainMain.getInstance()
                                      .getFrame(),
                                      ConfigManager
                                             .getInstance()
                                             .getString(
                                                    "plexdomain.gui.enterkeyword"),
                                      ConfigManager
                                             .getInstance()
                                             .getString(
                                                    "plexdomain.gui.enterkeyword"),
                                      JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        searchProgress = new SearchProgress();
                                    } catch (Exception ex) {
                                        DispatcherSupport.getInstance()
                                                .fireErrorEvent(
                                                        "Failed to search", ex);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    SearchDomainPanel.this.initialized = false;
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to search", ex);
                }
            }
        });

        buttonP.add(searchB);

        consolePanel.add(searchP);

        consolePanel.add(new JSeparator());

        centerP = new JPanel();
        add(centerP, BorderLayout.CENTER);

        // These steps must follow control creation: loadConfig fills the controls, searchEnd sets
        // their enabled state and addTable draws the result area.
        loadConfig();
        searchEnd();
        addTable();
    }

    /**
     * Returns null, not an empty list, while there is no table or no manager.
     */
    public ArrayList getSelectedDomains() {
        if (this.table != null && dMgr != null) {
            return this.table.getSelectedDomains();
        } else {
            return null;
        }
    }

    /**
     * Going back to uninitialized zeroes the skip so the next search starts from the first result.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
        if (!this.initialized) {
            skipF.setText("0");
        }
    }

    /**
     * Rebuilds the centre area on each call; the scroll pane is recreated because removeAll
     * dropped the old one, while the DomainTable itself is reused.
     */
    public void addTable() {
        centerP.removeAll();
        centerP.setLayout(new BorderLayout());

        // The plain etched border is used with no manager, or with an empty manager before any
        // search has succeeded.
        if (dMgr == null || (dMgr.size() <= 0 && !initialized)) {
            centerP.setBorder(BorderFactory.createEtchedBorder());
        } else {
            // Border title arguments, for example: 50 domains and found 1200 give (50, "[1200]");
            // found 0 with 50 domains gives (50, ""); nothing found after a search gives ("", "").
            int totalFound = dMgr.getConfig().getFound();
            if (totalFound > 0) {
                centerP.setBorder(BorderFactory
                       .createTitledBorder(ConfigManager.getInstance()
                              .messageFormatWithKey(
                                     "plexdomain.gui.domainresults",
                                     new Object[] {
                                            new Integer(dMgr.size()),
                                            "[" + totalFound
                                                   + "]" }

                              )));
            } else if (dMgr.size() > 0) {
                centerP.setBorder(BorderFactory
                       .createTitledBorder(ConfigManager.getInstance()
                              .messageFormatWithKey(
                                     "plexdomain.gui.domainresults",
                                     new Object[] { new Integer(dMgr.size()), "" }

                              )));
            } else {
                centerP.setBorder(BorderFactory
                       .createTitledBorder(ConfigManager.getInstance()
                              .messageFormatWithKey(
                                     "plexdomain.gui.domainresults",
                                     new Object[] { "", "" }

                              )));
            }
            // The table is created once; if the config still equals the last snapshot only the
            // rows are refreshed, otherwise refreshStructure runs.
            if (table == null) {
            	table = new DomainTable(dMgr, null, false);
            } else if (saveConfig != null && dMgr.getConfig().isSame(saveConfig)) {
            	table.refreshData();
            } else {
            	table.refreshStructure();
            }
            // Stored as a copy because saveConfig mutates the live config in place, which would
            // otherwise change the snapshot too.
            saveConfig = dMgr.getConfig().copy();
            table.setPreferredScrollableViewportSize(new Dimension(640, 200));
            JScrollPane scrollPane = new JScrollPane(table);
            centerP.add(scrollPane);
            table.setPreferredWidthForAll();
        }
        // Revalidating and packing the frame resizes the window to fit the new table or border.
        invalidate();
        validate();
        if (frame != null) {
            frame.pack();
        }
    }

    protected void searchEnd() {
        skipF.setEnabled(true);
        maxResultsCB.setEnabled(true);
        // The length field is left enabled only when it holds a positive number, so "-1" and "0"
        // stay locked; parseInt throws on non-numeric text.
        if (Integer.parseInt(lengthF.getText()) <= 0) {
            lengthF.setEnabled(false);
        } else {
            lengthF.setEnabled(true);
        }
        expressionF.setEnabled(true);
        nameOperatorCB.setEnabled(true);
        lengthOperatorCB.setEnabled(true);
        tldCB.setEnabled(true);
        excludeHyphensCB.setEnabled(true);
        excludeNumbersCB.setEnabled(true);
        domainTypesCB.setEnabled(true);
        // Reselecting the current index fires the domain-type listener again, so the duration
        // combo's enabled state is re-derived.
        domainTypesCB.setSelectedIndex(domainTypesCB.getSelectedIndex());
        searchB.setEnabled(true);
    }

    protected void searchBegin() {
        // nothing to do for search-panel
    }

    /**
     * Selects the first String item that equals value ignoring case; with no match the selection
     * is unchanged, and a failed cast is caught and logged. Example: value "300" selects index 2
     * of the max-results combo.
     */
    protected void setIndex(JComboBox combo, String value) {
        try {

            if (combo == null || combo.getItemCount() == 0 || value == null
                    || value.length() == 0)
                return;
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (((String) combo.getItemAt(i)).equalsIgnoreCase(value)) {
                    combo.setSelectedIndex(i);
                    return;
                }
            }
        } catch (Exception ex) {
            DomainMain.getInstance().log(
                    "Failed to set index " + value,
                    ex);
        }
    }

    /**
     * Copies the manager's config into the controls and does nothing when there is no manager or
     * config; fields the config lacks keep their current values.
     */
    public void loadConfig() {
        if (dMgr == null || !dMgr.hasConfig()) {
            return;
        }
        int duration = dMgr.getConfig().getDomainDuration();
        // An out-of-range duration leaves the current duration selected.
        if (duration >= 0 && duration < DOMAIN_DURATION.length) {
            domainDurationCB.setSelectedIndex(duration);
        }
        int index = getIndexFromDomainType();
        if (index >= 0 && index < DOMAIN_TYPES.length) {
            domainTypesCB.setSelectedIndex(index);
        }

        setIndex(maxResultsCB, String.valueOf(dMgr.getConfig().getMaxResults()));
        if (dMgr.getConfig().hasSkip()) {
            skipF.setText(String.valueOf(dMgr.getConfig().getSkip()));
        }

        setIndex(tldCB, dMgr.getConfig().getTld());

        if (dMgr.getConfig().hasExpression()) {
            expressionF.setText(dMgr.getConfig().getExpression());
        }
        if (dMgr.getConfig().hasLength()) {
            lengthF.setText(String.valueOf(dMgr.getConfig().getLength()));
        }

        excludeNumbersCB.setSelected(dMgr.getConfig().isExcludeNumbers());
        excludeHyphensCB.setSelected(dMgr.getConfig().isExcludeHyphens());

        // Setting the operator can fire the length-operator listener, so the length check below
        // runs last to settle the final state.
        setOp(lengthOperatorCB, dMgr.getConfig().getLengthOperator());
        setOp(nameOperatorCB, dMgr.getConfig().getNameOperator());

        if (dMgr.getConfig().hasExpression()) {
            expressionF.setText(dMgr.getConfig().getExpression());
        }
        // With the "no constraint" operator the stored length is overridden to -1 and locked.
        if (lengthOperatorCB.getSelectedIndex() == 0) {
            lengthF.setText("-1");
            lengthF.setEnabled(false);
        } else {
            lengthF.setEnabled(true);
        }

        domainTypesCB.setSelectedIndex(domainTypesCB.getSelectedIndex());
    }

    /**
     * Matches items by operator code instead of by text; a negative code or no match leaves the
     * selection unchanged.
     */
    protected void setOp(JComboBox combo, int op) {
        try {
            if (combo == null || combo.getItemCount() == 0 || op < 0)
                return;
            for (int i = 0; i < combo.getItemCount(); i++) {
                OperatorAdapter oa = (OperatorAdapter) combo.getItemAt(i);
                if (oa.operator == op) {
                    combo.setSelectedIndex(i);
                    return;
                }
            }
        } catch (Exception ex) {
            DomainMain.getInstance().log("Failed to set index ", ex);
        }
    }

    /**
     * A non-null argument that differs from the current manager replaces it, while null keeps the
     * current one; a missing config is replaced by a new DomainConfig before it is filled.
     */
    public void saveConfig(DomainManager dMgr) throws Exception {
        if (dMgr != null && dMgr != this.dMgr) {
            this.dMgr = dMgr;
        }
        if (this.dMgr == null) {
            throw new IllegalArgumentException("Null domain-manager");
        }
        if (!this.dMgr.hasConfig()) {
            this.dMgr.setConfig(new DomainConfig());
        }

        DomainConfig c = this.dMgr.getConfig();
        // Reverses the combo layout: index 2 becomes 300.
        c.setMaxResults((maxResultsCB.getSelectedIndex() + 1) * 100);
        c.setDomainDuration(domainDurationCB.getSelectedIndex());

        int dType = getDomainTypeFromIndex();
        // A negative mapped type leaves the config's previous type in place.
        if (dType >= 0) {
            c.setDomainType(dType);
        }
        // An empty or non-numeric skip throws NumberFormatException here, after max results,
        // duration and type have already been written.
        c.setSkip(Integer.parseInt(skipF.getText()));

        c.setTld((String) tldCB.getSelectedItem());
        c
               .setNameOperator(((OperatorAdapter) nameOperatorCB
                      .getSelectedItem()).operator);
        c.setExpression(expressionF.getText());
        c.setLength(Integer.parseInt(lengthF.getText()));
        c.setExcludeNumbers(excludeNumbersCB.isSelected());
        c.setExcludeHyphens(excludeHyphensCB.isSelected());
        c
               .setLengthOperator(((OperatorAdapter) lengthOperatorCB
                      .getSelectedItem()).operator);
    }

    /**
     * Needs a manager with a config; loadConfig checks this before calling it.
     */
    protected int getIndexFromDomainType() {
        return getIndexFromDomainType(dMgr.getConfig().getDomainType());
    }

    protected int getDomainTypeFromIndex() {
        return getDomainTypeFromIndex(domainTypesCB.getSelectedIndex());
    }

    /**
     * Placeholder text read once when the class loads; the focus listener and the search button
     * look for it with indexOf.
     */
    final static String exHelp = ConfigManager.getInstance().getString(
            "plexdomain.gui.typekeyword");
}
