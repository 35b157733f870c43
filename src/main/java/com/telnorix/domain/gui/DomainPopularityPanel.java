/*
 * Builds a Swing panel where the user types a domain, ticks which popularity sources to query,
 * runs a background search and sees one popularity value per source in a table. The Search button
 * hands a SearchProgress to the thread pool; its work() calls saveConfig(), which lazily creates
 * or replaces the shared entry and the per-domain tracker dMgr, then fills entry through
 * initializePopularity and redraws the table on the Swing event thread. The track and history
 * buttons reuse that entry and dMgr to store the result, and the history button then opens a
 * history view. The fields entry, dMgr and odomain are shared state across all of these paths, so
 * saveConfig() must run before either is read.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.TrackDomainEntry;
import com.telnorix.domain.TrackDomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.gui.ReTextField;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * This class displays track domains data
 */
public class DomainPopularityPanel extends JPanel {
    /**
     * Placeholder text for the domain field; focus gain and the Search button both clear the field
     * when its text contains this string, so the hint is never taken for a domain.
     */
    final static String domainHelp = ConfigManager.getInstance()
            .getString(
                    "plexdomain.gui.typedomain");
    
    protected PastableField domainF;
    protected JCheckBox alexaCB;
    protected JCheckBox pagerankCB;
    protected JCheckBox teomaCB;
    protected JCheckBox allthewebCB;
    protected JCheckBox altavistaCB;
    protected JCheckBox msnCB;
    protected JCheckBox aolCB;
    protected JCheckBox hotbotCB;
    protected JCheckBox lycosCB;
    protected JCheckBox looksmartCB;
    protected JCheckBox dmozCB;
    protected JCheckBox googleCB;
    protected JCheckBox yahooCB;
    protected JCheckBox yahooDirCB;
    protected JCheckBox dmozDirCB;
    /**
     * Result holder for the current domain's popularity values; stays null until a domain is given
     * (constructor input or saveConfig), and _updateOutput shows an empty table area while it is
     * null.
     */
    protected TrackDomainEntry entry;
    protected JDialog dialog;
    protected JButton searchB;
    protected JButton trackPopB;
    protected JButton showPopB;
    protected JPanel centerP;
    /**
     * Shared cancellation flag: SearchProgress.cancelled() sets it and the same object is passed
     * to initializePopularity, while work() resets it before each search.
     */
    protected TaskAborter aborter;
    /**
     * Tracker for the current domain, fetched from DomainManagerFactory by saveConfig and replaced
     * whenever the typed domain differs from odomain.
     */
    protected TrackDomainManager dMgr;
    protected SearchProgress searchProgress;
    /**
     * Lowercased, trimmed domain for which dMgr was last fetched; saveConfig compares the field
     * text against it to detect a domain change.
     */
    protected String odomain;
    /**
     * Shared by every instance through format(); set up once in the static block below with digit
     * grouping on.
     */
    protected static NumberFormat nf;

    static {
        nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);
    }

    /**
     * Negative values give an empty cell instead of a number, so an unset rank shows blank;
     * otherwise grouping is applied, e.g. 1234567 becomes "1,234,567" in a locale that groups with
     * commas.
     */
    protected static String format(int i) {
        if (i < 0) return "";
        return nf.format(i);
    }

    protected static JLabel newJLabel(int i) {
        return new JLabel(format(i));
    }

    /**
     * The caller's entry is turned into a track entry via copyAsTrack; a null input leaves entry
     * null, so the field starts empty and the table stays blank until a search. Layout is a NORTH
     * stack (domain row plus source grid) and a CENTER results area.
     */
    public DomainPopularityPanel(DomainEntry inputEntry) {
        this.entry = (inputEntry != null) ? inputEntry.copyAsTrack() : null;
        final String indomain = (this.entry != null) ? this.entry.getDomain()
                : null;
        this.aborter = new TaskAborter();
        setLayout(new BorderLayout());

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        add(topPanel, BorderLayout.NORTH);

        JPanel inputP = new JPanel();
        {
            inputP.setLayout(new FlowLayout(FlowLayout.LEFT));
            JLabel domainL = new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.domain"), JLabel.CENTER);
            domainL.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.domainhelp"));

            inputP.add(domainL);

            // The 15 is the width passed to PastableField; the panel itself is passed in as well.
            domainF = new PastableField(this, domainHelp, 15);

            // Pre-fills the field with the incoming entry's domain, replacing the placeholder.
            if (indomain != null) domainF.setText(indomain);
            try {
                domainF.addTextListener(new ReTextField.TextListener() {
                    public void setText(String t) {
                    }

                    public void becameNonEmpty() {
                    }

                    public void becameEmpty() {
                    }
                }, false);
            } catch (TooManyListenersException e) {

            }
            // Clears the field on focus only when it still holds the placeholder text, so a domain
            // the user already typed is kept.
            domainF.addFocusListener(new java.awt.event.FocusListener() {
                public void focusGained(java.awt.event.FocusEvent evt) {
                    if (domainF.getText().indexOf(domainHelp) != -1) {
                        domainF.setText("");
                    }
                }

                public void focusLost(java.awt.event.FocusEvent evt) {
                }
            });
            inputP.add(domainF);
            topPanel.add(inputP);
        }

        {
            JPanel sePanel = new JPanel();
            sePanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString(
                            "plexdomain.gui.checkpopularity")));
            // With 15 checkboxes and 2 rows, GridLayout works out (15 + 2 - 1) / 2 = 8 columns,
            // giving 16 cells with the last one left empty.
            sePanel.setLayout(new GridLayout(2, 8));

            altavistaCB = new JCheckBox("Altavista");
            // Each checkbox starts from ConfigManager's global flag for that source name; the
            // names used here must match those passed to setSearchEngine in the listeners below.
            altavistaCB.setSelected(ConfigManager.getInstance()
                    .isSearchEngine("Altavista"));
            sePanel.add(altavistaCB);

            allthewebCB = new JCheckBox("AllTheWeb");
            allthewebCB.setSelected(ConfigManager.getInstance()
                    .isSearchEngine("AllTheWeb"));
            sePanel.add(allthewebCB);

            teomaCB = new JCheckBox("Teoma");
            teomaCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                    "Teoma"));
            sePanel.add(teomaCB);

            pagerankCB = new JCheckBox("PageRank");
            pagerankCB.setSelected(ConfigManager.getInstance()
                    .isSearchEngine("PageRank"));
            sePanel.add(pagerankCB);

            alexaCB = new JCheckBox("Alexa");
            alexaCB.setSelected(ConfigManager.getInstance()
                    .isSearchEngine("Alexa"));
            sePanel.add(alexaCB);

            aolCB = new JCheckBox("AOL");
            aolCB.setSelected(ConfigManager.getInstance()
                    .isSearchEngine("AOL"));
            sePanel.add(aolCB);

            hotbotCB = new JCheckBox("Hotbot");
            hotbotCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                    "Hotbot"));
            sePanel.add(hotbotCB);

            lycosCB = new JCheckBox("Lycos");
            lycosCB.setSelected(ConfigManager.getInstance()
                    .isSearchEngine("Lycos"));
            sePanel.add(lycosCB);

            googleCB = new JCheckBox("Google");
            googleCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                    "Google"));
            sePanel.add(googleCB);

            dmozCB = new JCheckBox("Dmoz");
            dmozCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                    "Dmoz"));
            sePanel.add(dmozCB);

            dmozDirCB = new JCheckBox("Dmoz-Directory");
            dmozDirCB.setSelected(ConfigManager.getInstance()
                    .isSearchEngine("Dmoz-Directory"));
            sePanel.add(dmozDirCB);

            looksmartCB = new JCheckBox("LookSmart");
            looksmartCB.setSelected(ConfigManager.getInstance()
                    .isSearchEngine("LookSmart"));
            sePanel.add(looksmartCB);

            msnCB = new JCheckBox("Msn");
            msnCB.setSelected(ConfigManager.getInstance().isSearchEngine("Msn"));
            sePanel.add(msnCB);

            yahooCB = new JCheckBox("Yahoo");
            yahooCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                    "Yahoo"));
            sePanel.add(yahooCB);

            yahooDirCB = new JCheckBox("Yahoo-Directory");
            yahooDirCB.setSelected(ConfigManager.getInstance()
                    .isSearchEngine("Yahoo-Directory"));
            sePanel.add(yahooDirCB);

            // Each source listener writes the global flag at once and then calls saveConfig(),
            // which also pushes the ticks into the current domain's config and may create entry
            // and dMgr if a domain is typed; any failure is reported through DispatcherSupport
            // rather than thrown.
            altavistaCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine(
                                "Altavista", altavistaCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            allthewebCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine(
                                "AllTheWeb", allthewebCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            teomaCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine("Teoma",
                                teomaCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            pagerankCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine(
                                "PageRank", pagerankCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            alexaCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine("Alexa",
                                alexaCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            aolCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine("AOL",
                                aolCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            hotbotCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine("Hotbot",
                                hotbotCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            lycosCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine("Lycos",
                                lycosCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            googleCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine("Google",
                                googleCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            dmozCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine("Dmoz",
                                dmozCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            looksmartCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine(
                                "LookSmart", looksmartCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            msnCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine("Msn",
                                msnCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            yahooCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine("Yahoo",
                                yahooCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });

            yahooDirCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine(
                                "Yahoo-Directory", yahooDirCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            dmozDirCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        ConfigManager.getInstance().setSearchEngine(
                                "Dmoz-Directory", dmozDirCB.isSelected());
                        saveConfig();
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to update", ex);
                    }
                }
            });
            topPanel.add(sePanel);
        }

        // Results area; _updateOutput empties and refills it on every refresh.
        centerP = new JPanel();
        add(centerP, BorderLayout.CENTER);

        {
            JPanel buttonP = new JPanel();
            buttonP.setLayout(new FlowLayout());
            // The button row goes into the domain input row, so the buttons sit on the same line
            // as the domain field.
            inputP.add(buttonP);

            searchB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.search"));
            searchB.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.search"));
            searchB.setIcon(new ImageIcon(getClass().getResource(
                    "/toolbarButtonGraphics/general/Search24.gif")));

            // Strips the placeholder, rejects a blank domain with an error dialog, and otherwise
            // builds the SearchProgress on a pool thread so the query does not run on the Swing
            // event thread.
            searchB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        if (domainF.getText().indexOf(domainHelp) != -1) {
                            domainF.setText("");
                        }
                        if (domainF.getText().trim().length() == 0) {
                            JOptionPane.showMessageDialog(DomainMain
                                    .getInstance().getFrame(),
                                    ConfigManager.getInstance().getString(
                                            "plexdomain.gui.enterdomain"),
                                    ConfigManager.getInstance().getString(
                                            "plexdomain.gui.enterdomain"),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            // Constructing SearchProgress is what starts the work,
                                            // because its constructor calls download(); the
                                            // reference is kept in searchProgress.
                                            searchProgress = new SearchProgress();
                                        } catch (Exception ex) {
                                            DispatcherSupport.getInstance()
                                                    .fireErrorEvent(
                                                            "Failed to search",
                                                            ex);
                                        }
                                    }
                                });
                    } catch (Exception ex) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to search", ex);
                    }
                }
            });
            buttonP.add(searchB);

            trackPopB = new JButton("");
            trackPopB.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.trackdomainpop"));
            trackPopB.setIcon(new ImageIcon(getClass().getResource(
                    "/resources/images/BaggageIn.gif")));

            // Calls saveConfig() first so entry and dMgr match the domain now typed, then refuses
            // when there is no manager, no entry, or no popularity yet (getAllPopularity of 0). If
            // add throws IllegalArgumentException the same entry is written through update
            // instead, and the manager is then saved.
            trackPopB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        saveConfig();
                        if (dMgr == null) {
                            throw new IllegalArgumentException(
                                    "No domain specified");
                        }
                        if (entry == null) {
                            throw new IllegalArgumentException(
                                    "Click Search to find popularity before tracking");
                        }
                        if (entry.getAllPopularity() == 0) {
                            throw new IllegalArgumentException(
                                    "Popularity links are not initialized, yet.");
                        }
                        // The domain is normalised the same way as in saveConfig (lowercase,
                        // trimmed) so the stored entry and odomain agree.
                        final String domain = domainF.getText().toLowerCase()
                                .trim();
                        entry.setDomain(domain);
                        entry.setDate(System.currentTimeMillis());
                        try {
                            dMgr.add(entry, false);
                        } catch (IllegalArgumentException ie) {
                            dMgr.update(entry, entry, false);
                        }
                        // After handing entry to dMgr the panel switches to a new entry for the
                        // same domain, so a later search fills a different object than the one
                        // just stored.
                        entry = new TrackDomainEntry(domain,
                                3, System
                                        .currentTimeMillis());
                        dMgr.save();
                    } catch (Exception e) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to track domain", e);
                    }
                }
            });
            buttonP.add(trackPopB);

            showPopB = new JButton("");
            showPopB.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.showdomainpop"));
            showPopB.setIcon(new ImageIcon(getClass().getResource(
                    "/resources/images/LineGraph.gif")));

            // Stores the current result the same way as the track button, but only when it has
            // popularity and with safeSave instead of save; the history dialog is then opened for
            // dMgr whether or not anything was stored.
            showPopB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        saveConfig();
                        if (dMgr == null) {
                            throw new IllegalArgumentException(
                                    "No domain specified");
                        }
                        if (entry != null && entry.getAllPopularity() > 0) {
                            final String domain = domainF.getText()
                                    .toLowerCase().trim();
                            entry.setDomain(domain);
                            entry.setDate(System.currentTimeMillis());
                            try {
                                dMgr.add(entry, false);
                            } catch (IllegalArgumentException ie) {
                                dMgr.update(entry, entry, false);
                            }
                            entry = new TrackDomainEntry(domain,
                                    3, System
                                            .currentTimeMillis());
                            dMgr.safeSave();
                        }
                        DomainHistoryPanel pane = new DomainHistoryPanel(dMgr,
                                true);
                        pane.showDialog();
                    } catch (Exception e) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to show domain history", e);
                    }
                }
            });
            buttonP.add(showPopB);
        }

        loadConfig();
        updateOutput();
    }

    /**
     * Wraps the panel in a JOptionPane dialog whose only option is the close label. Assigning the
     * dialog field lets _updateOutput re-center and re-pack it after each search, and because the
     * dialog is modal, show() blocks the caller until it closes.
     */
    public void showDialog() {
        Object[] options = { ConfigManager.getInstance().getString(
                "plexdomain.gui.close")};
        dialog = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, options)
                .createDialog(DomainMain.getInstance().getFrame(),
                        ConfigManager.getInstance().getString(
                                "plexdomain.gui.checkingpopularity"));

        dialog.setModal(true);
        dialog.pack();
        dialog.show();
    }

    /**
     * Runs the refresh directly on the event thread and otherwise queues it with invokeLater,
     * since work() calls this from a pool thread.
     */
    protected void updateOutput() {
        if (SwingUtilities.isEventDispatchThread()) {
            _updateOutput();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _updateOutput();
                }
            });
        }
    }

    /**
     * Rebuilds the results table from the current entry. Each row pairs a source name with
     * format() of its value, so negative values appear as blank cells.
     */
    private void _updateOutput() {
        centerP.removeAll();
        centerP.setLayout(new BorderLayout());
        // Leaves the cleared area empty when there is no entry yet.
        if (entry == null) return;

        String[] columnNames = {
                ConfigManager.getInstance().getString("plexdomain.gui.domain"),
                ConfigManager.getInstance().getString("plexdomain.gui.pop") };
        Object[][] data = {
                { "PageRank", format(entry.getPageRank()) },
                { "Alexa", format(entry.getAlexaRank()) },
                { "Altavista", format(entry.getAltavistaPopularity()) },
                { "AllTheWeb", format(entry.getAllthewebPopularity()) },
                { "Teoma", format(entry.getTeomaPopularity()) },
                { "AOL", format(entry.getAolPopularity()) },
                { "Hotbot", format(entry.getHotbotPopularity()) },
                { "Lycos", format(entry.getLycosPopularity()) },
                { "Google", format(entry.getGooglePopularity()) },
                { "Dmoz", format(entry.getDmozPopularity()) },
                { "Dmoz-Directory", format(entry.getDmozDirPopularity()) },
                { "LookSmart", format(entry.getLooksmartPopularity()) },
                { "Msn", format(entry.getMsnPopularity()) },
                { "Yahoo", format(entry.getYahooPopularity()) },
                { "Yahoo-Directory", format(entry.getYahooDirPopularity()) } };

        // The table is built fresh on each refresh from a snapshot array, so later changes to
        // entry only show after the next updateOutput.
        JTable table = new JTable(data, columnNames);
        table.setPreferredScrollableViewportSize(new Dimension(640, 200));
        JScrollPane scrollPane = new JScrollPane(table);
        centerP.add(scrollPane);
        centerP.setBorder(BorderFactory.createEtchedBorder());

        // Re-validation is needed because components were removed from and added to centerP after
        // it was shown.
        this.invalidate();
        this.validate();
        if (this.dialog != null) {
            Dimension dim = DomainMain.getInstance().getFrame().getSize();
            if (dim == null || this.dialog == null) return;
            // Centers the dialog within the frame's width and height, e.g. a 1000x800 frame and a
            // 400x300 dialog give location (300, 250); pack() then resizes the dialog to the new
            // table.
            this.dialog.setLocation(dim.width / 2
                    - this.dialog.getSize().width / 2, dim.height / 2
                    - this.dialog.getSize().height / 2);
            this.dialog.pack();
        }
    }

    /**
     * Inner class, so it reads and updates the panel's domainF, entry, dMgr and aborter directly.
     */
    public class SearchProgress extends DownloadProgress {
        public SearchProgress() throws Exception {
            download(ConfigManager.getInstance().getString(
                    "plexdomain.gui.checkingpopularity"), true);
        }

        /**
         * Raises the abort flag before the base-class cancel handling, so a running
         * initializePopularity that checks the aborter can stop; a failure here is only logged so
         * super.cancelled() still runs.
         */
        public void cancelled() {
            try {
                aborter.setAbort(true);
            } catch (Exception ex) {
                DomainMain.getInstance()
                        .log(
                                getClass().getName()
                                        + ".SearchProgress cancelled", ex);
            }
            super.cancelled();
        }

        /**
         * Checks the domain's popularity with the selected search engines
         */
        public synchronized void work() {
            try {
                // Clears any abort left over from a previously cancelled search; without it a new
                // search would start already aborted.
                aborter.reset();
                if (domainF.getText().trim().length() == 0) {
                    throw new IllegalArgumentException(
                            "Please specify domain name");
                }
                // now update entry
                DomainPopularityPanel.this.saveConfig();
                // Fills entry using the manager's config (the ticked sources), the shared aborter,
                // and this progress object.
                entry.initializePopularity(dMgr.getConfig(), aborter, this);

            } catch (Exception e) {
                // Errors here, including a blank domain, are only logged, not shown to the user
                // through DispatcherSupport.
                DomainMain.getInstance().log(
                        getClass().getName() + "Failed to search", e);
            } finally {
                // Refreshes the table whether the search finished, failed or was cancelled.
                updateOutput();
            }
        }
    }

    /**
     * Keeps entry, dMgr and odomain in step with the typed text. Trace: odomain "a.com" and text "
     * B.com" give domain "b.com", so a new entry is made, a tracker for "b.com" is fetched,
     * odomain becomes "b.com", and the ticks are copied into its config. A blank field with no
     * entry creates nothing and leaves dMgr null.
     */
    protected void saveConfig() throws Exception {
        // Pushes the ticks into the existing manager's config before that manager may be replaced
        // below.
        if (dMgr != null) {
            DomainConfig config = dMgr.getConfig();
            config.setAltavista(altavistaCB.isSelected());
            config.setAlltheweb(allthewebCB.isSelected());
            config.setTeoma(teomaCB.isSelected());
            config.setPageRank(pagerankCB.isSelected());
            config.setAlexa(alexaCB.isSelected());
            config.setHotbot(hotbotCB.isSelected());
            config.setAol(aolCB.isSelected());
            config.setLycos(lycosCB.isSelected());
            config.setLooksmart(looksmartCB.isSelected());
            config.setDmoz(dmozCB.isSelected());
            config.setGoogle(googleCB.isSelected());
            config.setMsn(msnCB.isSelected());
            config.setYahoo(yahooCB.isSelected());
            config.setYahooDir(yahooDirCB.isSelected());
            config.setDmozDir(dmozDirCB.isSelected());
            // The result cap is set to 100 regardless of anything shown in the panel.
            config.setMaxResults(100);
        }
        final String domain = domainF.getText().toLowerCase().trim();
        // A new entry is made only for a non-blank domain that is new or differs from odomain; the
        // 3 is passed to the constructor as it stands.
        if ((entry == null || !domain.equals(odomain)) && domain.length() > 0) {
            entry = new TrackDomainEntry(domain,
                    3, System
                            .currentTimeMillis());
        }

        // A manager is fetched when there is an entry and either none exists yet or the domain
        // changed. An entry left from the constructor with a blank field still gets a manager for
        // its own domain, and odomain then becomes "".
        if (entry != null
                && (dMgr == null || !domain.equals(odomain))) {
            dMgr = DomainManagerFactory
                    .getTracker(entry.getDomain(), null);
            odomain = domain;
            // A newly fetched manager has its expression set to "" before any search uses it.
            dMgr.getConfig().setExpression("");
            DomainMain.getInstance().debug(
                    "DomainPopularityPanel got new domain-manager ");
        }
        // Applies the ticks again, so a manager fetched just above also gets the current ticks and
        // result cap.
        if (dMgr != null) {
            DomainConfig config = dMgr.getConfig();
            config.setAltavista(altavistaCB.isSelected());
            config.setAlltheweb(allthewebCB.isSelected());
            config.setTeoma(teomaCB.isSelected());
            config.setPageRank(pagerankCB.isSelected());
            config.setAlexa(alexaCB.isSelected());
            config.setHotbot(hotbotCB.isSelected());
            config.setAol(aolCB.isSelected());
            config.setLycos(lycosCB.isSelected());
            config.setLooksmart(looksmartCB.isSelected());
            config.setDmoz(dmozCB.isSelected());
            config.setGoogle(googleCB.isSelected());
            config.setMsn(msnCB.isSelected());
            config.setYahoo(yahooCB.isSelected());
            config.setYahooDir(yahooDirCB.isSelected());
            config.setDmozDir(dmozDirCB.isSelected());
            config.setMaxResults(100);
        }
    }

    /**
     * Copies a manager's stored source choices onto the checkboxes, but only when the manager
     * exists and holds entries; otherwise the ticks from ConfigManager are kept. When called from
     * the constructor dMgr is still unassigned, so the method returns at once.
     */
    protected void loadConfig() {
        if (dMgr == null || dMgr.size() == 0) return;
        DomainConfig config = dMgr.getConfig();
        altavistaCB.setSelected(config.isAltavista());
        allthewebCB.setSelected(config.isAlltheweb());
        teomaCB.setSelected(config.isTeoma());
        pagerankCB.setSelected(config.isPageRank());
        alexaCB.setSelected(config.isAlexa());
        hotbotCB.setSelected(config.isHotbot());
        aolCB.setSelected(config.isAol());
        lycosCB.setSelected(config.isLycos());
        looksmartCB.setSelected(config.isLooksmart());
        dmozCB.setSelected(config.isDmoz());
        googleCB.setSelected(config.isGoogle());
        msnCB.setSelected(config.isMsn());
        yahooCB.setSelected(config.isYahoo());
        yahooDirCB.setSelected(config.isYahooDir());
        dmozDirCB.setSelected(config.isDmozDir());
    }
}
