/*
 * Swing panel that takes a domain name, lets the user pick which of fourteen search engines and
 * directories to query, and shows a popularity figure for that domain from each of them in a
 * table. Each checkbox reads its starting state from the ConfigManager singleton and writes every
 * change back there. saveConfig copies the same states, plus the domain text, into the panel's own
 * DomainConfig, which is what the search receives. The search button checks the text and then
 * hands a Runnable to the default ThreadPool; that Runnable builds a SearchProgress whose work
 * method resets the shared TaskAborter, saves the config, replaces entry and asks it to fill in
 * its values. updateOutput rebuilds the center table from entry, and showDialog shows the whole
 * panel in a modal dialog that updateOutput recenters while it exists.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class DomainPopularityPanel extends JPanel {
    /**
     * Holds the domain to search. It may still contain the domainHelp prompt text, so readers
     * clear that first (the focus listener and the search button).
     */
    protected PastableField domainF;

    /**
     * One checkbox per engine. The same engine string must be used in the constructor's
     * isSearchEngine/setSearchEngine calls and in the updateOutput row labels, and each box must
     * be copied in saveConfig.
     */
    protected JCheckBox alexaCB, teomaCB, allthewebCB, altavistaCB, msnCB, aolCB,
            hotbotCB, lycosCB, looksmartCB, dmozCB, googleCB, 
            yahooCB, yahooDirCB, dmozDirCB;

    /**
     * Per-panel settings passed to initializePopularity. They are only refreshed by saveConfig, so
     * checkbox changes reach the search only after saveConfig runs.
     */
    protected DomainConfig config;

    /**
     * Source of the result table. It is null until a search runs if the panel was built without an
     * entry, and it is replaced by each search in SearchProgress.work.
     */
    protected DomainEntry entry;

    /**
     * Shared by every panel through format. Grouping is switched on in the static block below.
     */
    protected static NumberFormat nf = NumberFormat.getInstance();
    
    /**
     * Set only by showDialog. While it is non-null, updateOutput repositions and repacks it after
     * every rebuild.
     */
    protected JDialog dialog;
    protected JButton searchB;
    /**
     * Emptied and refilled by each updateOutput call.
     */
    protected JPanel centerP;
    /**
     * Shared between the search and the cancel path: cancelled() sets the abort flag, and work()
     * resets it before a new search.
     */
    protected TaskAborter aborter;

    static {
        // Turns on digit grouping, so format(1234567) gives "1,234,567" in an English locale.
        nf.setGroupingUsed(true);
    }

    /**
     * Builds the whole UI in order: the domain row, the engine grid, the empty center area, and
     * then the search button inside the domain row. It ends with updateOutput so that a passed-in
     * entry is shown at once.
     */
    public DomainPopularityPanel(final DomainEntry entry) {
        // The panel works on a clone, not the caller's object. A null entry leaves the domain
        // field unset, and updateOutput then leaves the center empty.
        this.entry = (entry != null) ? (DomainEntry) entry.clone() : null;
         final String domain = (this.entry != null) ? this.entry.getDomain()
                : null;
        
        aborter = new TaskAborter();
        config = new DomainConfig();
        setLayout(new BorderLayout());
        final JPanel topP = new JPanel();
        topP.setLayout(new BoxLayout(topP, BoxLayout.Y_AXIS));
        add(topP, BorderLayout.NORTH);

        // Domain
        JPanel domainP = new JPanel();
        domainP.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel domainLabel = new JLabel(ConfigManager.getInstance().getString(
            "plexdomain.gui.domain"), SwingConstants.CENTER);
        domainLabel.setToolTipText(ConfigManager.getInstance().getString(
            "plexdomain.gui.domainhelp"));
        domainP.add(domainLabel);

        // domainHelp is a static field, so it is already set when this constructor runs, even
        // though its declaration comes later in the class.
        domainF = new PastableField(this, domainHelp, 15);
        if (domain != null) {
            domainF.setText(domain);
        }
        // Every text change copies the current state into config. If the field refuses another
        // listener, the exception is swallowed and this automatic save never happens; work() still
        // saves before searching.
        try {
            domainF.addTextListener(new ReTextField.TextListener() {
                public void setText(String s) {
                    try {
                        saveConfig();
                    } catch (Exception e) {
                        DispatcherSupport.getInstance()
                            .fireErrorEvent("Failed to update", e);
                    }
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }
            }, false);
        } catch (TooManyListenersException ee) {
        }
        // Clears the field on focus if it holds the prompt anywhere in its text. The check is
        // indexOf, not equality, so typed text that includes the prompt is wiped as well.
        domainF.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                if (domainF.getText().indexOf(domainHelp) != -1) {
                    domainF.setText("");
                }
            }

            public void focusLost(FocusEvent e) {
            }
        });

        domainP.add(domainF);
        topP.add(domainP);

        JPanel popularityP = new JPanel();
        TitledBorder weatherInfoBorder = BorderFactory.createTitledBorder(
            ConfigManager.getInstance().getString(
                "plexdomain.gui.checkpopularity"));
        popularityP.setBorder(weatherInfoBorder);

        // GridLayout ignores the column count when the row count is non-zero. With 14 boxes and 2
        // rows, it lays them out as (14 + 2 - 1) / 2 = 7 columns.
        popularityP.setLayout(new GridLayout(2, 8));

        altavistaCB = new JCheckBox("Altavista");
        altavistaCB.setSelected(ConfigManager.getInstance().isSearchEngine(
            "Altavista"));
        popularityP.add(altavistaCB);

        allthewebCB = new JCheckBox("AllTheWeb");
        allthewebCB.setSelected(ConfigManager.getInstance().isSearchEngine(
            "AllTheWeb"));
        popularityP.add(allthewebCB);

        teomaCB = new JCheckBox("Teoma");
        teomaCB.setSelected(ConfigManager.getInstance().isSearchEngine("Teoma"));
        popularityP.add(teomaCB);

        alexaCB = new JCheckBox("Alexa");
        alexaCB.setSelected(ConfigManager.getInstance().isSearchEngine("Alexa"));
        popularityP.add(alexaCB);

        aolCB = new JCheckBox("AOL");
        aolCB.setSelected(ConfigManager.getInstance().isSearchEngine("AOL"));
        popularityP.add(aolCB);

        hotbotCB = new JCheckBox("Hotbot");
        hotbotCB.setSelected(ConfigManager.getInstance().isSearchEngine("Hotbot"));
        popularityP.add(hotbotCB);

        lycosCB = new JCheckBox("Lycos");
        lycosCB.setSelected(ConfigManager.getInstance().isSearchEngine("Lycos"));
        popularityP.add(lycosCB);

        googleCB = new JCheckBox("Google");
        googleCB.setSelected(ConfigManager.getInstance().isSearchEngine("Google"));
        popularityP.add(googleCB);

        dmozCB = new JCheckBox("Dmoz");
        dmozCB.setSelected(ConfigManager.getInstance().isSearchEngine("Dmoz"));
        popularityP.add(dmozCB);

        dmozDirCB = new JCheckBox("Dmoz-Directory");
        dmozDirCB.setSelected(ConfigManager.getInstance().isSearchEngine(
            "Dmoz-Directory"));
        popularityP.add(dmozDirCB);

        looksmartCB = new JCheckBox("LookSmart");
        looksmartCB.setSelected(ConfigManager.getInstance().isSearchEngine(
            "LookSmart"));
        popularityP.add(looksmartCB);

        msnCB = new JCheckBox("Msn");
        msnCB.setSelected(ConfigManager.getInstance().isSearchEngine("Msn"));
        popularityP.add(msnCB);

        yahooCB = new JCheckBox("Yahoo");
        yahooCB.setSelected(ConfigManager.getInstance().isSearchEngine("Yahoo"));
        popularityP.add(yahooCB);

        yahooDirCB = new JCheckBox("Yahoo-Directory");
        yahooDirCB.setSelected(ConfigManager.getInstance().isSearchEngine(
            "Yahoo-Directory"));
        popularityP.add(yahooDirCB);

        // Each listener below writes its box's new state straight to ConfigManager under the same
        // name used to read it. Errors are reported through the dispatcher and not rethrown, so
        // the box stays toggled even if the write failed.
        altavistaCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Altavista",
                        altavistaCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        allthewebCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("AllTheWeb",
                        allthewebCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        teomaCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Teoma",
                        teomaCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        alexaCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Alexa",
                        alexaCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        aolCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("AOL",
                        aolCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        hotbotCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Hotbot",
                        hotbotCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        lycosCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Lycos",
                        lycosCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        googleCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Google",
                        googleCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        dmozCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Dmoz",
                        dmozCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        looksmartCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("LookSmart",
                        looksmartCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        msnCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Msn",
                        msnCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        yahooCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Yahoo",
                        yahooCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        yahooDirCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Yahoo-Directory",
                        yahooDirCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        dmozDirCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ConfigManager.getInstance().setSearchEngine("Dmoz-Directory",
                        dmozDirCB.isSelected());
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to update", ee);
                }
            }
        });
        topP.add(popularityP);

        centerP = new JPanel();
        add(centerP, BorderLayout.CENTER);

        JPanel searchP = new JPanel();
        searchP.setLayout(new FlowLayout());
        // searchP goes inside domainP, not topP, so the search button sits on the same row as the
        // domain field.
        domainP.add(searchP);

        // Search
        searchB = new JButton(ConfigManager.getInstance().getString(
            "plexdomain.gui.search"));
        searchB.setToolTipText(ConfigManager.getInstance().getString(
            "plexdomain.gui.search"));
        // The icon is loaded from the classpath by absolute resource path.
        searchB.setIcon(new ImageIcon(getClass().getResource(
            "/toolbarButtonGraphics/general/Search24.gif")));

        // Validates the input before starting any work. The prompt text is removed first so that
        // it cannot count as a domain. Blank or whitespace-only input gets an error dialog, and no
        // search starts.
        searchB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (domainF.getText().indexOf(domainHelp) != -1) {
                        domainF.setText("");
                    }

                    if (domainF.getText().trim().length() == 0) {
                        JOptionPane.showMessageDialog(DomainMain.getInstance()
                            .getFrame(), ConfigManager.getInstance().getString(
                            "plexdomain.gui.enterdomain"), ConfigManager
                            .getInstance().getString("plexdomain.gui.enterdomain"),
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // The SearchProgress is built inside the Runnable, so its constructor and the
                    // download call it makes run on the thread pool's thread rather than in this
                    // click handler. Failures there are reported separately from failures in the
                    // handler itself.
                    ThreadPool.getDefaultThreadPool().allocateThread(
                        new Runnable() {
                            public void run() {
                                try {
                                	searchProgress = new SearchProgress();
                                } catch (Exception ee) {
                                    DispatcherSupport.getInstance()
                                        .fireErrorEvent("Failed to search", ee);
                                }
                            }
                        });
                } catch (Exception ee) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to search", ee);
                }
            }
        });
        searchP.add(searchB);
        updateOutput();
    }
    
    /**
     * Holds the most recent SearchProgress, assigned on the pool thread.
     */
    protected SearchProgress searchProgress;
    
    /**
     * Ties the search to DownloadProgress: the constructor starts it with the localized "checking
     * popularity" title, work() does the search, and cancelled() raises the shared abort flag.
     */
    public class SearchProgress extends DownloadProgress
    {
        public SearchProgress()throws Exception
        {
            super();
            download(ConfigManager.getInstance().getString(
                "plexdomain.gui.checkingpopularity") , true);
        }
        
        /**
         * Sets the abort flag before calling the superclass, so initializePopularity can see the
         * request through the aborter it was given. A failure to set the flag is reported, and the
         * superclass cancel still runs.
         */
        public void cancelled()
        {
            try {
                aborter.setAbort(true);
            }catch(Exception ee) {
                DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to cancel", ee);
            }
            super.cancelled();
        }
        
        /**
         * The order matters here. The reset comes first so that an earlier cancel does not stop
         * this run. The save copies the current checkboxes and domain text into config. The new
         * entry is stored before it is filled, so the finally block's updateOutput shows it even
         * if initializePopularity fails; if the DomainEntry constructor throws, the old entry
         * stays.
         */
        public void work()
        {
            try {
        		aborter.reset();
        	    saveConfig();
        		entry = new DomainEntry(domainF.getText(), 3,
        		        System.currentTimeMillis());
        		entry.initializePopularity(config, aborter, this);        	    
        	} catch (Exception ee) {
        	    DispatcherSupport.getInstance().fireErrorEvent(
        	        "Failed to search", ee);
        	} finally {
        	    updateOutput();
        	}
        }
    }

    
    /**
     * The panel becomes the message of a JOptionPane whose only button is the localized close
     * label. Because the dialog is modal, show() blocks until it is dismissed. dialog stays set
     * afterwards, so later updateOutput calls still reposition it.
     */
    public void showDialog() {
	    Object[] options = { ConfigManager.getInstance().getString(
	        "plexdomain.gui.close") };
	    dialog = (new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
	            JOptionPane.DEFAULT_OPTION, null, options))
	            .createDialog(DomainMain.getInstance().getFrame(),
	                ConfigManager.getInstance().getString(
	                    "plexdomain.gui.checkingpopularity"));
	    dialog.setModal(true);
	    dialog.pack();
	    dialog.show();
	}

    /**
     * Negative values come out as an empty string; zero and above use the grouped number format.
     * For example, -1 gives "" and 2500 gives "2,500" in an English locale.
     */
    protected static String format(int i) {
        String val = "";
        if (i >= 0) {
            val = nf.format(i);
        }
        return val;
    }

    /**
     * A negative value yields a label with empty text, because format turns it into "".
     */
    protected static JLabel newJLabel(int i) {
        return new JLabel(format(i));
    }

    /**
     * Prompt text shown in the domain field. The focus handler and the search button both
     * recognise it by substring match.
     */
    final static String domainHelp = ConfigManager.getInstance().getString(
        "plexdomain.gui.typedomain");

    /**
     * The center is cleared and given a new layout before the null check, so with no entry it ends
     * up empty. Otherwise the table always lists all fourteen engines in a fixed order, whichever
     * boxes are checked, and negative values show as blank cells.
     */
    protected void updateOutput() {
    	centerP.removeAll();
    	centerP.setLayout(new BorderLayout());
        if (entry == null) {
            return;
        }
        
        Object[] columnNames = {
        		ConfigManager.getInstance().getString("plexdomain.gui.domain"),
                ConfigManager.getInstance().getString("plexdomain.gui.pop") };
        Object[][] rows = {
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
                { "Yahoo-Directory", format(entry.getYahooDirPopularity()) }  };

        JTable table = new JTable(rows, columnNames);
        // Asks for a 640 by 200 viewport; the scroll pane handles any rows that do not fit.
        table.setPreferredScrollableViewportSize(new Dimension(640, 200));

        JScrollPane scrollPane = new JScrollPane(table);
        centerP.add(scrollPane);
        centerP.setBorder(BorderFactory.createEtchedBorder());
        // The components were swapped after layout, so the panel is invalidated and validated to
        // lay out again.
        invalidate();
        validate();

        if (dialog != null) {
            Dimension frameSize = DomainMain.getInstance().getFrame().getSize();
            if (frameSize == null || dialog == null) {
                return;
            }

            // Centers the dialog within a rectangle the frame's size placed at the origin. The
            // frame's own position is not used. With an 800 by 600 frame and a 400 by 300 dialog,
            // the location is (200, 150). pack() runs after the move, so a size change from the
            // new table is not included in this calculation.
            dialog.setLocation(frameSize.width / 2 - dialog.getSize().width
                    / 2, frameSize.height / 2 - dialog.getSize().height / 2);
            dialog.pack();
        }
    }

    /**
     * Copies all fourteen checkbox states into config, fixes maxResults at 100, and uses the raw
     * field text as the expression. It does not trim the text or strip the prompt; the search
     * button removes the prompt before a search starts.
     */
    protected void saveConfig() {
        config.setAltavista(altavistaCB.isSelected());
        config.setAlltheweb(allthewebCB.isSelected());
        config.setTeoma(teomaCB.isSelected());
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
        config.setExpression(domainF.getText());
    }
}
