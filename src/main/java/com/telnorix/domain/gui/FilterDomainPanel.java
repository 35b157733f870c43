/*
 * Builds the Swing panel in which the user picks which search engines and directories to check,
 * sets comparison thresholds for popularity, ranking and page rank, and then runs, resets or
 * purges popularity counts for the domains held by the panel's DomainManager. Each check box and
 * operator combo feeds ConfigManager and the manager's DomainConfig through saveConfig, and
 * loadConfig copies that config back into the widgets. Filtering runs as a FilterProgress task on
 * a pooled thread, which uses the shared aborter and initialized flag and ends by rebuilding the
 * table through addTable. addTable always moves the rebuild onto the event thread, and _addTable
 * compares the live config with a snapshot kept in the saveConfig field to choose how much of the
 * table to rebuild.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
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
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Subclasses can hook into filtering through filterBegin and filterEnd, which are empty here and
 * are called around each filter run.
 */
public class FilterDomainPanel extends AbstractDomainPanel {
    protected JCheckBox pagerankCB;
    protected JCheckBox alexaCB;
    protected JCheckBox teomaCB;
    protected JCheckBox allthewebCB;
    protected JCheckBox altavistaCB;
    /**
     * Threshold fields whose text must parse as an int when saveConfig runs, or saveConfig throws.
     * The text "-1" is written whenever the matching operator combo sits at index 0.
     */
    protected PastableField popF;
    protected PastableField rankF;
    protected PastableField pagerankF;
    /**
     * Each combo holds one OperatorAdapter per entry of INTEGER_OPERATOR_LITERALS. saveConfig and
     * setOp read the adapter's operator code rather than its label.
     */
    protected JComboBox popOperatorCB;
    protected JComboBox rankOperatorCB;
    protected JComboBox pagerankOperatorCB;

    protected JButton filterB;
    protected JButton filterSelB;
    protected JButton resetB;
    protected JButton resetSelB;
    protected JButton purgeB;
    protected JCheckBox msnCB;
    protected JCheckBox aolCB;
    protected JCheckBox hotbotCB;
    protected JCheckBox lycosCB;
    protected JCheckBox looksmartCB;
    protected JCheckBox mustLooksmartCB;
    protected JCheckBox dmozCB;
    protected JCheckBox googleCB;
    protected JCheckBox yahooCB;
    protected JCheckBox yahooDirCB;
    protected JCheckBox dmozDirCB;
    /**
     * Created on the first _addTable call that has domains to show, or when initialized is set,
     * and reused afterwards. Until then it is null and the reset-selected handler cannot use it.
     */
    protected DomainTable table;
    /**
     * Copy of the manager's DomainConfig taken at the end of each _addTable. It shares its name
     * with the saveConfig method but is only this snapshot, used to decide whether the table needs
     * a structural refresh.
     */
    protected DomainConfig saveConfig;
    protected JPanel centerP;
    /**
     * True once a filter run has completed or the caller says so. It lets _addTable show the table
     * even when the manager holds no domains, and a failed run or a failed thread allocation
     * clears it.
     */
    protected boolean initialized;
    protected DomainAnalysisFrame frame;
    /**
     * One aborter is shared by every filter run: work resets it before starting and cancelled sets
     * it to abort.
     */
    protected TaskAborter aborter;
    /**
     * Holds the most recent filter task. It is assigned from the pooled thread once the
     * FilterProgress constructor returns.
     */
    protected FilterProgress filterProgress;

    /**
     * Builds the three regions in order: a north settings area with the engine check boxes,
     * threshold rows and required-directory boxes, a center panel that _addTable fills with the
     * table, and an east column of action buttons. It then loads the config into the widgets and
     * shows the table, so every widget must exist before the final three calls.
     */
    public FilterDomainPanel(DomainAnalysisFrame df, DomainManager dmgr,
            boolean isInitialized) throws Exception {
        super(dmgr);

        this.frame = df;
        this.initialized = isInitialized;

        // Created before any listener is added because cancelled and work both dereference it.
        aborter = new TaskAborter();

        setLayout(new BorderLayout());

        // The settings area is wrapped in a centred FlowLayout panel so the vertical box inside
        // keeps its preferred width instead of stretching across the north edge.
        JPanel tmpP = new JPanel();
        tmpP.setLayout(new FlowLayout(FlowLayout.CENTER));
        add(tmpP, BorderLayout.NORTH);

        JPanel statusP = new JPanel();
        statusP.setLayout(new BoxLayout(statusP, BoxLayout.Y_AXIS));
        tmpP.add(statusP);

        JPanel row1P = new JPanel();
        row1P.setLayout(new FlowLayout());

        JPanel popwrapP = new JPanel();
        popwrapP.setLayout(new BoxLayout(popwrapP, BoxLayout.Y_AXIS));
        popwrapP
                .setBorder(BorderFactory.createTitledBorder(ConfigManager
                        .getInstance().getString("plexdomain.gui.checkpopularity")));

        JPanel popularityP = new JPanel();
        popularityP.setLayout(new FlowLayout());
        altavistaCB = new JCheckBox("Altavista");
        altavistaCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                "Altavista"));
        // Every engine check box listener follows the same three steps: record the engine flag in
        // ConfigManager, push the whole panel state into the manager's config with
        // saveConfig(null), then call addTable so the table is rebuilt against the changed config.
        // Any exception, including a threshold field that does not parse, is reported through the
        // dispatcher as an error event.
        altavistaCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Altavista",
                            altavistaCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(altavistaCB);
        allthewebCB = new JCheckBox("AllTheWeb");
        allthewebCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                "AllTheWeb"));
        allthewebCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("AllTheWeb",
                            allthewebCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });

        popularityP.add(allthewebCB);
        teomaCB = new JCheckBox("Teoma");
        teomaCB.setSelected(ConfigManager.getInstance().isSearchEngine("Teoma"));
        teomaCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Teoma",
                            teomaCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(teomaCB);

        pagerankCB = new JCheckBox("PageRank");
        pagerankCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                "PageRank"));
        pagerankCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("PageRank",
                            pagerankCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(pagerankCB);

        alexaCB = new JCheckBox("Alexa");
        alexaCB.setSelected(ConfigManager.getInstance().isSearchEngine("Alexa"));
        alexaCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Alexa",
                            alexaCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(alexaCB);

        aolCB = new JCheckBox("AOL");
        aolCB.setSelected(ConfigManager.getInstance().isSearchEngine("AOL"));
        aolCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("AOL",
                            aolCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(aolCB);
        hotbotCB = new JCheckBox("Hotbot");
        hotbotCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                "Hotbot"));
        hotbotCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Hotbot",
                            hotbotCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(hotbotCB);

        lycosCB = new JCheckBox("Lycos");
        lycosCB.setSelected(ConfigManager.getInstance().isSearchEngine("Lycos"));
        lycosCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Lycos",
                            lycosCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(lycosCB);

        googleCB = new JCheckBox("Google");
        googleCB
                .setSelected(ConfigManager.getInstance().isSearchEngine("Google"));
        googleCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Google",
                            googleCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(googleCB);
        
        dmozCB = new JCheckBox("Dmoz");
        dmozCB
                .setSelected(ConfigManager.getInstance().isSearchEngine("Dmoz"));
        dmozCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Dmoz",
                            dmozCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(dmozCB);

        looksmartCB = new JCheckBox("LookSmart");
        looksmartCB.setSelected(ConfigManager.getInstance().isSearchEngine(
                "LookSmart"));
        looksmartCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("LookSmart",
                            looksmartCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(looksmartCB);

        msnCB = new JCheckBox("Msn");
        msnCB.setSelected(ConfigManager.getInstance().isSearchEngine("Msn"));
        msnCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Msn",
                            msnCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(msnCB);
        yahooCB = new JCheckBox("Yahoo");
        yahooCB.setSelected(ConfigManager.getInstance().isSearchEngine("Yahoo"));
        yahooCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Yahoo",
                            yahooCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        popularityP.add(yahooCB);

        popwrapP.add(popularityP);
        JPanel filterP = new JPanel();
        filterP.setLayout(new FlowLayout());

        filterP.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.allpopularity"), SwingConstants.CENTER));
        // The popularity, ranking and page-rank rows are built the same way: a label, an operator
        // combo filled with localized labels, an action listener that keeps the threshold text
        // consistent with the chosen operator, and a five-column PastableField that starts at
        // "-1".
        popOperatorCB = new JComboBox();
        String[] literals = INTEGER_OPERATOR_LITERALS;
        int[] operators = INTEGER_OPERATORS;
        int defOp = ConfigManager.getInstance().getLengthOperatorType();
        // A non-positive operator type from the configuration falls back to OPERATOR_GT.
        if (defOp <= 0) {
            defOp = OPERATOR_GT;
        }
        int popOpIndex = 0;
        for (int i = 0; i < literals.length; i++) {
            // The label key is derived from the literal. A literal "GT" would look up
            // "plexdomain.gui.gt", for example.
            String literal = ConfigManager.getInstance().getString(
                    "plexdomain.gui." + literals[i].toLowerCase());
            popOperatorCB.addItem(new OperatorAdapter(literals[i], operators[i], literal));
            // The default selection here is the entry whose operator code is OPERATOR_GT. defOp is
            // not used for this choice.
            if (OPERATOR_GT == operators[i]) {
                popOpIndex = i;
            }
        }
        // The index can only be out of range if the literal array is empty, in which case no
        // selection is made.
        if (popOperatorCB.getItemCount() > popOpIndex) {
            popOperatorCB.setSelectedIndex(popOpIndex);
        }
        // When the operator combo changes, index 0 forces the field to "-1". Any other choice
        // keeps a non-negative integer in the field and replaces text that is negative or
        // unparseable with the configured popularity, or with "0". Example: the text is "abc", the
        // user picks index 2 and the config holds a popularity of 15, so the field becomes "15".
        popOperatorCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (popOperatorCB != null && popF != null) {
                    boolean popInvalid;
                    try {
                        popInvalid = Integer.parseInt(popF.getText()) < 0;
                    } catch (NumberFormatException nfe) {
                        popInvalid = true;
                    }
                    if (popOperatorCB.getSelectedIndex() == 0) {
                        popF.setText("-1");
                    } else if (popInvalid) {
                        if (dMgr.getConfig().hasPop()) {
                            popF.setText(String.valueOf(dMgr.getConfig()
                                    .getPop()));
                        } else {
                            popF.setText("0");
                        }
                    }
                }
            }
        });
        filterP.add(popOperatorCB);
        popF = new PastableField(this, "-1", 5);
        try {
            // The registered listener ignores every callback. The exception declared by
            // addTextListener is swallowed, so registration problems do not stop the panel from
            // being built.
            popF.addTextListener(new ReTextField.TextListener() {
                public void setText(String text) {
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }
            }, false);
        } catch (TooManyListenersException ignore) {
        }
        // When the default operator is not the first entry, the field starts at "0" rather than
        // "-1". This matches the rule the listener applies, where only index 0 pairs with "-1".
        if (popOpIndex > 0) {
            popF.setText("0");
        }
        filterP.add(popF);

        filterP.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.alexaranking"), SwingConstants.CENTER));
        rankOperatorCB = new JComboBox();
        int rankOpIndex = 0;
        literals = INTEGER_OPERATOR_LITERALS;
        operators = INTEGER_OPERATORS;
        defOp = ConfigManager.getInstance().getLengthOperatorType();
        if (defOp <= 0) {
            defOp = OPERATOR_GT;
        }
        for (int i = 0; i < literals.length; i++) {
            String literal = ConfigManager.getInstance().getString(
                    "plexdomain.gui." + literals[i].toLowerCase());
            rankOperatorCB.addItem(new OperatorAdapter(literals[i], operators[i], literal));
            // Unlike the popularity row, the ranking and page-rank rows preselect the entry whose
            // code equals defOp. If nothing matches, the first entry stays selected.
            if (defOp == operators[i]) {
                rankOpIndex = i;
            }
        }
        if (rankOperatorCB.getItemCount() > rankOpIndex) {
            rankOperatorCB.setSelectedIndex(rankOpIndex);
        }
        // Same rule as the popularity listener, falling back to the configured rank when hasRank()
        // is true.
        rankOperatorCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (rankOperatorCB != null && rankF != null) {
                    boolean rankInvalid;
                    try {
                        rankInvalid = Integer.parseInt(rankF.getText()) < 0;
                    } catch (NumberFormatException nfe) {
                        rankInvalid = true;
                    }
                    if (rankOperatorCB.getSelectedIndex() == 0) {
                        rankF.setText("-1");
                    } else if (rankInvalid) {
                        if (dMgr.getConfig().hasRank()) {
                            rankF.setText(String.valueOf(dMgr.getConfig()
                                    .getRank()));
                        } else {
                            rankF.setText("0");
                        }
                    }
                }
            }
        });
        filterP.add(rankOperatorCB);
        rankF = new PastableField(this, "-1", 5);

        try {
            rankF.addTextListener(new ReTextField.TextListener() {
                public void setText(String text) {
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }
            }, false);
        } catch (TooManyListenersException ignore) {
        }
        if (rankOpIndex > 0) {
            rankF.setText("0");
        }

        filterP.add(rankF);
        
        filterP.add(new JLabel(ConfigManager.getInstance().getString(
        "plexdomain.gui.pagerank"), SwingConstants.CENTER));
        pagerankOperatorCB = new JComboBox();
        int pagerankOpIndex = 0;
        literals = INTEGER_OPERATOR_LITERALS;
        operators = INTEGER_OPERATORS;
        defOp = ConfigManager.getInstance().getLengthOperatorType();
        if (defOp <= 0) {
            defOp = OPERATOR_GT;
        }
        for (int i = 0; i < literals.length; i++) {
            String literal = ConfigManager.getInstance().getString(
                    "plexdomain.gui." + literals[i].toLowerCase());
            pagerankOperatorCB.addItem(new OperatorAdapter(literals[i], operators[i], literal));
            if (defOp == operators[i]) {
                pagerankOpIndex = i;
            }
        }
        if (pagerankOperatorCB.getItemCount() > pagerankOpIndex) {
            pagerankOperatorCB.setSelectedIndex(pagerankOpIndex);
        }
        // For page rank the fallback value is read from getPageRank() only when the config's
        // isPageRank() flag is set. Otherwise the field gets "0".
        pagerankOperatorCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (pagerankOperatorCB != null && pagerankF != null) {
                    boolean pagerankInvalid;
                    try {
                        pagerankInvalid = Integer.parseInt(pagerankF.getText()) < 0;
                    } catch (NumberFormatException nfe) {
                        pagerankInvalid = true;
                    }
                    if (pagerankOperatorCB.getSelectedIndex() == 0) {
                        pagerankF.setText("-1");
                    } else if (pagerankInvalid) {
                        if (dMgr.getConfig().isPageRank()) {
                            pagerankF.setText(String.valueOf(dMgr.getConfig()
                                    .getPageRank()));
                        } else {
                            pagerankF.setText("0");
                        }
                    }
                }
            }
        });
        filterP.add(pagerankOperatorCB);
        pagerankF = new PastableField(this, "-1", 5);
        

        try {
            pagerankF.addTextListener(new ReTextField.TextListener() {
                public void setText(String text) {
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }
            }, false);
        } catch (TooManyListenersException ignore) {
        }
        if (pagerankOpIndex > 0) {
            pagerankF.setText("0");
        }
        
        
        filterP.add(pagerankF);
        
        popwrapP.add(filterP);

        // Boxes in this titled group name directories that a domain must appear in. Two of them
        // write their flag to ConfigManager on every change, just like the engine boxes.
        JPanel mustP = new JPanel();
        mustP.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString(
            "plexdomain.gui.mustexist")));
        mustP.setLayout(new FlowLayout());
        
        yahooDirCB = new JCheckBox("Yahoo-Directory");
        yahooDirCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Yahoo-Directory",
                            yahooDirCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        mustP.add(yahooDirCB);

        // This box has no listener of its own. Its state reaches the config only when saveConfig
        // runs for some other reason, and loadConfig restores it from isMustLooksmart().
        mustLooksmartCB = new JCheckBox("LookSmart");
        mustP.add(mustLooksmartCB);
        
        dmozDirCB = new JCheckBox("Dmoz-Directory");
        dmozDirCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Dmoz-Directory",
                            dmozDirCB.isSelected());
                    saveConfig(null);
                    addTable();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to update", ex);
                }
            }
        });
        mustP.add(dmozDirCB);
        
                popwrapP.add(mustP);


        statusP.add(popwrapP);

        
        statusP.add(new JSeparator());

        // table
        centerP = new JPanel();
        // Left empty here. _addTable replaces its contents and layout every time it runs.
        add(centerP, BorderLayout.CENTER);
        // buttons

        JPanel buttonsP = new JPanel();
        buttonsP.setLayout(new BoxLayout(buttonsP, BoxLayout.Y_AXIS));
        add(buttonsP, BorderLayout.EAST);
        // The check-all and check-selected buttons differ only in the flag passed to
        // FilterProgress. The task is built on a pooled thread so the event thread stays
        // responsive while popularity is fetched. Errors thrown inside the task are reported from
        // that thread, and a failure to allocate the thread clears initialized.
        filterB = new JButton("");
        filterB.setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/CheckAll.gif")));
        filterB.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.checkpop")); // Check Popularity for ALL domains
        filterB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        filterProgress = new FilterProgress(
                                                true);
                                    } catch (Exception ex) {
                                        DispatcherSupport.getInstance()
                                                .fireErrorEvent(
                                                        "Failed to filter", ex);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    initialized = false;
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to filter", ex);
                }
            }
        });
        buttonsP.add(filterB);
        filterSelB = new JButton("");
        filterSelB.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.checkpopsel")); // Check Popularity for SELECTED domains
        filterSelB.setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/check.gif")));
        filterSelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        filterProgress = new FilterProgress(
                                                false);
                                    } catch (Exception ex) {
                                        DispatcherSupport.getInstance()
                                                .fireErrorEvent(
                                                        "Failed to filter", ex);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    initialized = false;
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to filter", ex);
                }
            }
        });
        buttonsP.add(filterSelB);

        // Resets counts for every domain in the manager. The table is not rebuilt here.
        resetB = new JButton("");
        resetB.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Refresh24.gif")));
        resetB.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.resetcounts")); // Reset popularity/count for all domains
        resetB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    dMgr.resetCounts();
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to reset", ex);
                }
            }
        });
        buttonsP.add(resetB);
        resetSelB = new JButton("");
        resetSelB.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Refresh16.gif")));
        resetSelB.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.resetcountssel")); // Reset counts for SELECTED domains
        // Resets counts only for the rows currently selected in the table.
        resetSelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    dMgr.resetCounts(table.getSelectedDomains());
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to reset", ex);
                }
            }
        });
        buttonsP.add(resetSelB);
        purgeB = new JButton("");
        purgeB.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Remove24.gif")));
        purgeB.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.purgezero")); // Purge all domains with ZERO popularity
        // Purges domains whose popularity is zero and reports the result in a dialog. saveConfig
        // runs first so the manager's config reflects the panel's current selections before
        // purgeZeroPopularity is called with true.
        purgeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    saveConfig(null);
                    ArrayList purgedEntries = dMgr.purgeZeroPopularity(true);
                    String title = ConfigManager.getInstance().getString(
                            "plexdomain.gui.purgezero");
                    String pmsg = null;
                    // A null or empty result shows the localized "nothing purged" message instead
                    // of an empty list.
                    if (purgedEntries == null || purgedEntries.size() == 0) {
                        JOptionPane.showMessageDialog(null, ConfigManager
                                .getInstance().getString(
                                        "plexdomain.gui.nopurged"), title,
                                JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        // The purged domain names are joined into an HTML ordered list. Two
                        // entries named a and b produce "<ol><li>a<li>b</ol>". The count and this
                        // list fill the two arguments of the domainspurged message.
                        StringBuffer msg = new StringBuffer("<ol>");
                        for (int i = 0; i < purgedEntries.size(); i++) {
                            DomainEntry entry = (DomainEntry) purgedEntries
                                    .get(i);
                            msg.append("<li>" + entry.getDomain());
                        }
                        msg.append("</ol>");

                        String content = ConfigManager.getInstance()
                                .messageFormatWithKey(
                                        "plexdomain.gui.domainspurged",
                                        new Object[] {
                                                new Integer(purgedEntries
                                                        .size()),
                                                msg.toString() });
                        // The HTML is shown in a read-only 300 by 200 editor pane inside the
                        // dialog, so a long list does not stretch the dialog.
                        JEditorPane editorPane = new JEditorPane();
                        editorPane.setContentType("text/html");
                        editorPane.setPreferredSize(new Dimension(300, 200));
                        editorPane.setEditable(false);
                        editorPane.setText(content);
                        JOptionPane.showMessageDialog(null, editorPane, title,
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to purge", ex);
                }
            }
        });
        buttonsP.add(purgeB);

        // loadConfig overwrites the constructor defaults with the manager's saved config. The
        // filterEnd hook then runs once, and addTable draws the initial table or an empty etched
        // border.
        loadConfig();
        filterEnd();
        addTable();
    }

    /**
     * Callers include pooled threads such as FilterProgress.work, so the rebuild is run directly
     * on the event dispatch thread or queued there with invokeLater.
     */
    public void addTable() {
        if (SwingUtilities.isEventDispatchThread()) {
            _addTable();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _addTable();
                }
            });
        }
    }

    /**
     * Clears the center panel and rebuilds it. The table is shown only when the manager exists and
     * either holds domains or initialized is set; otherwise the panel gets an etched border only.
     */
    private void _addTable() {
        centerP.removeAll();
        centerP.setLayout(new BorderLayout());
        if (dMgr != null && (dMgr.size() > 0 || initialized)) {
            // The border title reports the domain count, or an empty string in place of the count
            // when there are no domains yet.
            if (dMgr.size() > 0) {
                centerP
                        .setBorder(BorderFactory.createTitledBorder(ConfigManager
                                .getInstance()
                                .messageFormatWithKey(
                                        "plexdomain.gui.domainresults",
                                        new Object[] {
                                                new Integer(dMgr.size()), "" })));
            } else {
                centerP
                        .setBorder(BorderFactory.createTitledBorder(ConfigManager
                                .getInstance()
                                .messageFormatWithKey(
                                        "plexdomain.gui.domainresults",
                                        new Object[] { "", "" })));
            }
            // Picks the cheapest update: create the table on first use, refresh its structure when
            // there is no snapshot or the live config differs from it, otherwise refresh only the
            // data. The snapshot is then retaken, so the next call compares against this state.
            if (table == null) {
                table = new DomainTable(dMgr, DomainEntry.POP_CMP, true);
            } else if (saveConfig == null || dMgr.getConfig().isSame(saveConfig) == false) {
                table.refreshStructure();
            } else {
                table.refreshData();
            }
            saveConfig = dMgr.getConfig().copy();
            // The viewport size is applied on every rebuild because the scroll pane wrapping the
            // table is recreated each time.
            table.setPreferredScrollableViewportSize(new Dimension(640, 200));
            JScrollPane scrollPane = new JScrollPane(table);
            centerP.add(scrollPane);
            table.setPreferredWidthForAll();
        } else {
            centerP.setBorder(BorderFactory.createEtchedBorder());
        }
        // Invalidating and validating the panel, then packing the owning frame when there is one,
        // lets the window resize to the new table.
        this.invalidate();
        this.validate();

        if (frame != null) {
            frame.pack();
        }
    }

    /**
     * Empty hooks called around each filter run. filterEnd is also called from the constructor and
     * from cancelled, so overrides must tolerate being called more than once.
     */
    protected void filterEnd() {
    }

    protected void filterBegin() {
    }

    /**
     * One filter run over either every domain or only the selected ones, chosen by the all flag.
     * The constructor passes a localized title and false to the inherited download.
     */
    public class FilterProgress extends DownloadProgress {
        private boolean all;

        public FilterProgress(boolean all) throws Exception {
            this.all = all;
            download(ConfigManager.getInstance().getString(
                    "plexdomain.gui.filteringdomain"), false);
        }

        /**
         * Cancelling sets the shared aborter so initializePopularity can stop, and runs filterEnd
         * before the inherited cancel logic. Exceptions from these steps are logged so the
         * inherited logic still runs.
         */
        public void cancelled() {
            try {
                aborter.setAbort(true);
                filterEnd();
            } catch (Exception ex) {
                DomainMain.getInstance().log(
                        getClass().getName() + ".FilterProgress cancelled", ex);
            }
            super.cancelled();
        }

        /**
         * Sequence of a run: clear the abort flag, copy the panel into the config, call
         * filterBegin, remember the selected row, fetch popularity, mark the panel initialized,
         * purge zero-popularity domains with false, rebuild the table, then restore the selection.
         * Any exception clears initialized and is logged, and filterEnd always runs last.
         */
        public void work() {
            try {
                aborter.reset();

                // The config is refreshed from the widgets before popularity is fetched, so the
                // run uses the current thresholds and engine choices.
                saveConfig(null);

                filterBegin();
                // The value -1 means no row was selected, or there was no table yet, and no
                // selection is restored afterwards.
                int curRow = -1;
                if (table != null) {
                    curRow = table.getSelectedRow();
                }
                if (this.all) {
                    dMgr.initializePopularity(aborter, this);
                } else {
                    dMgr
                            .initializePopularity(table.getSelectedDomains(),
                                    aborter, this);
                }
                initialized = true;
                dMgr.purgeZeroPopularity(false);
                addTable();
                // Restores the previously selected row index and scrolls it into view. An empty
                // model returns early, though finally still calls filterEnd.
                if (curRow != -1 && table != null) {
                    if (table.getModel().getRowCount() == 0) {
                        return;
                    }
                    table.getSelectionModel().setSelectionInterval(curRow,
                            curRow);
                    Rectangle cellRect = table.getCellRect(curRow, 0,
                            true);
                    table.scrollRectToVisible(cellRect);
                }
            } catch (Exception ex) {
                initialized = false;
                DomainMain.getInstance().log(
                        getClass().getName() + ".Failed to filter", ex);
            } finally {
                filterEnd();
            }
        }
    }

    /**
     * Selects the first item whose string form equals value, ignoring case. Null or empty input,
     * or an empty combo, leaves the selection unchanged, and exceptions are only logged.
     */
    protected void setIndex(JComboBox cb, String value) {
        try {
            if (cb == null || cb.getItemCount() == 0 || value == null
                    || value.length() == 0) {
                return;
            }
            for (int i = 0; i < cb.getItemCount(); i++) {
                String cbitem = (String) cb.getItemAt(i);
                if (cbitem.equalsIgnoreCase(value) == false) {
                    continue;
                }
                if (cb.getItemCount() > i) {
                    cb.setSelectedIndex(i);
                }
                break;
            }
        } catch (Exception ex) {
            DomainMain.getInstance().log(
                    "Failed to set index " + value, ex);
        }
    }

    /**
     * Copies the manager's config into the widgets. Without a manager or config it logs a debug
     * line and leaves the widgets at their current values.
     */
    public void loadConfig() {
        if (dMgr == null || dMgr.hasConfig() == false) {
            DomainMain.getInstance().debug(
                    "FilterDomainPanel.loadConfig() null config");
            return;
        }

        // Load values config
        altavistaCB.setSelected(dMgr.getConfig().isAltavista());
        allthewebCB.setSelected(dMgr.getConfig().isAlltheweb());
        teomaCB.setSelected(dMgr.getConfig().isTeoma());
        pagerankCB.setSelected(dMgr.getConfig().isPageRank());
        alexaCB.setSelected(dMgr.getConfig().isAlexa());
        hotbotCB.setSelected(dMgr.getConfig().isHotbot());
        aolCB.setSelected(dMgr.getConfig().isAol());
        lycosCB.setSelected(dMgr.getConfig().isLycos());
        looksmartCB.setSelected(dMgr.getConfig().isLooksmart());
        mustLooksmartCB.setSelected(dMgr.getConfig().isMustLooksmart());
        dmozCB.setSelected(dMgr.getConfig().isDmoz());
        googleCB.setSelected(dMgr.getConfig().isGoogle());
        msnCB.setSelected(dMgr.getConfig().isMsn());
        yahooCB.setSelected(dMgr.getConfig().isYahoo());
        yahooDirCB.setSelected(dMgr.getConfig().isYahooDir());
        dmozDirCB.setSelected(dMgr.getConfig().isDmozDir());
        
        // Operators are set before the threshold text so the index-0 checks below can override it.
        // Example: the rank operator resolves to index 0 while the config holds rank 5, so the
        // field is set to "5" and then to "-1".
        setOp(popOperatorCB, dMgr.getConfig().getPopOperator());
        setOp(rankOperatorCB, dMgr.getConfig().getRankOperator());
        if (dMgr.getConfig().hasRank()) {
            rankF.setText(String.valueOf(dMgr.getConfig().getRank()));
        }
        if (rankOperatorCB.getSelectedIndex() == 0) {
            rankF.setText("-1");
        }
        if (dMgr.getConfig().hasPop()) {
            popF.setText(String.valueOf(dMgr.getConfig().getPop()));
        }
        if (popOperatorCB.getSelectedIndex() == 0) {
            popF.setText("-1");
        }
        // The page-rank text is taken from getPageRank() only when the isPageRank() flag is set.
        // Its operator is applied afterwards, and index 0 again forces "-1".
        if (dMgr.getConfig().isPageRank()) {
            pagerankF.setText(String.valueOf(dMgr.getConfig().getPageRank()));
        }
        
        setOp(pagerankOperatorCB, dMgr.getConfig().getPageRankOperator());
        if (pagerankOperatorCB.getSelectedIndex() == 0) {
            pagerankF.setText("-1");
        }
    }

    /**
     * Selects the first OperatorAdapter whose operator code equals op. A negative op, a null combo
     * or an empty combo leaves the selection unchanged, an unmatched code keeps the current
     * selection, and exceptions are logged rather than thrown.
     */
    protected void setOp(JComboBox cb, int op) {
        try {
            if (cb == null || cb.getItemCount() == 0 || op < 0) {
                return;
            }
            for (int i = 0; i < cb.getItemCount(); i++) {
                OperatorAdapter cbitem = (OperatorAdapter) cb.getItemAt(i);
                if (cbitem.operator != op) {
                    continue;
                }
                if (cb.getItemCount() > i) {
                    cb.setSelectedIndex(i);
                }
                break;
            }
        } catch (Exception ex) {
            DomainMain.getInstance().log("Failed to set index ", ex);
        }
    }

    /**
     * Writes every check box, operator and threshold into the manager's DomainConfig. A non-null
     * argument replaces the panel's manager first, and a missing config is created. Passing null,
     * as the listeners do, keeps the current manager.
     */
    public void saveConfig(DomainManager dmgr) throws Exception {
        if (dmgr != null && dmgr != dMgr) {
            dMgr = dmgr;
        }
        // There is nothing to write into without a manager, so this throws instead of returning
        // quietly.
        if (dMgr == null) {
            throw new IllegalArgumentException("Null domain-manager");
        }
        if (dMgr.hasConfig() == false) {
            dMgr.setConfig(new DomainConfig());
        }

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
        config.setMustLooksmart(mustLooksmartCB.isSelected());
        config.setDmoz(dmozCB.isSelected());
        config.setGoogle(googleCB.isSelected());
        config.setMsn(msnCB.isSelected());
        config.setYahoo(yahooCB.isSelected());
        config.setYahooDir(yahooDirCB.isSelected());
        config.setDmozDir(dmozDirCB.isSelected());

        // Each threshold is stored as the selected adapter's operator code plus the parsed field
        // value. Text that is not an integer makes Integer.parseInt throw, which leaves the config
        // partly updated, since the fields written before it have already changed.
        config.setPopOperator(((OperatorAdapter) (popOperatorCB
                .getSelectedItem())).operator);
        config.setPop(Integer.parseInt(popF.getText()));
        config.setRankOperator(((OperatorAdapter) (rankOperatorCB
                .getSelectedItem())).operator);
        config.setRank(Integer.parseInt(rankF.getText()));
        config.setPageRankOperator(((OperatorAdapter) (pagerankOperatorCB
                .getSelectedItem())).operator);
        config.setPageRank(Integer.parseInt(pagerankF.getText()));
    }

    // returns DomainEntry list
    public ArrayList getSelectedDomains() {
        // Returns null when there is no table or manager yet; otherwise it delegates to the
        // table's current selection.
        if (table == null || dMgr == null) {
            return null;
        }
        return table.getSelectedDomains();
    }

    /**
     * @param initialized
     *            the initialized to set
     */
    public void setInitialized(boolean initialized) {
        // Setting this to true makes the next _addTable show the table even when the manager holds
        // no domains.
        this.initialized = initialized;
    }

    public String toString() {
        // Identifies the panel by the manager's file, so it needs a non-null manager.
        return "FilterDomainPanel(" + dMgr.getFile() + ")";
    }

}
