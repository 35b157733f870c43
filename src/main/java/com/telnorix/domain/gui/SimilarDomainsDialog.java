/*
 * A Swing panel that lets the user enter a keyword, pick a result limit in steps of 100, and
 * search for similar domains without blocking the event thread. It can then show the results in a
 * table, copy them to the clipboard or export them to a file. The search button hands a Runnable
 * to the default thread pool, which creates a SearchProgress. Its work method fills the shared
 * similardomains array through DomainHelper.similarGoogle, using the shared TaskAborter that
 * cancelled() raises. updateOutput rebuilds the table on the event dispatch thread, and showDialog
 * wraps the panel in a modal dialog with one close option.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class implements dialog for searching domain names.
 * 
 */
public class SimilarDomainsDialog extends JPanel {
    /**
     * Latest search result: work writes it on a pool thread, and the table, copy and export code
     * read it. It stays null until a search returns, and a failed search leaves the previous value
     * in place.
     */
    protected String[] similardomains;
    protected PastableField keywordF;
    protected JTable table;
    protected JDialog dialog;
    protected JButton copyB;
    protected JButton exportB;
    protected JButton searchB;

    protected JPanel centerP;
    /**
     * Shared abort flag: cancelled() raises it and work() resets it before each search, so a
     * cancel from an earlier run does not stop the next one.
     */
    protected TaskAborter aborter = new TaskAborter();
    /**
     * Combo index i stands for a limit of (i + 1) * 100, matching the order in which the
     * constructor adds the items.
     */
    protected JComboBox maxResultsCB;
    /**
     * Holds the most recent progress window; it is assigned on a pool thread, not on the event
     * thread.
     */
    protected SearchProgress searchProgress;

    public class SearchProgress extends DownloadProgress {

        /**
         * Starts the progress display at once with the localized searching text; any exception
         * goes to the creating Runnable, which only logs it.
         */
        public SearchProgress() throws Exception {
            super();
            download(ConfigManager.getInstance().getString(
                    "plexdomain.gui.searching"), true);
        }

        /**
         * Raises the abort flag before the base class handles the cancel; if setting the flag
         * fails, the error is logged and super.cancelled() still runs.
         */
        public void cancelled() {
            try {
                aborter.setAbort(true);
            } catch (Exception e) {
                DomainMain.getInstance().log(
                        this.getClass().getName()
                                + ".SearchProgress cancelled", e);
            }
            super.cancelled();
        }

        /**
         * Resets the abort flag, reports 10 percent, runs the search and stores the result. The
         * finally block refreshes the table whether the search succeeded, failed or was aborted.
         */
        public void work() {
            try {
                aborter.reset();
                updateProgress("Searching...", 10);
                // For example, the third item (index 2) gives (1 + 2) * 100 = 300; with nothing
                // selected, getSelectedIndex returns -1 and the limit becomes 0.
                int maxResults = (1 + maxResultsCB.getSelectedIndex()) * 100;
                similardomains = DomainHelper.similarGoogle(keywordF.getText(),
                        maxResults, aborter);

            } catch (Exception e) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to search", e);
            } finally {
                updateOutput();
            }
        }
    }

    /**
     * Constructor that takes initial keyword
     * 
     * @param keyword
     */
    public SimilarDomainsDialog(String keyword) {
        // Layout: the keyword row goes north, the result table goes in the center, and the button
        // panel is nested at the end of the keyword row; updateOutput at the end starts with an
        // empty center and disabled copy and export buttons.
        this.setLayout(new BorderLayout());

        JPanel northP = new JPanel();
        northP.setLayout(new BoxLayout(northP, BoxLayout.Y_AXIS));
        this.add(northP, BorderLayout.NORTH);

        // the button panel is placed inside the keyword panel
        JPanel keywordP = new JPanel();
        {// Keyword
            JPanel p = keywordP;
            p.setLayout(new FlowLayout(FlowLayout.LEFT));

            JLabel l = new JLabel(ConfigManager.getInstance().getString(
                    "plexdomain.gui.domain"), SwingConstants.CENTER);
            p.add(l);
            // A null keyword leaves the field empty.
            keywordF = new PastableField(this, "", 15);
            if (keyword != null) {
                keywordF.setText(keyword);
            }
            p.add(keywordF);

            {// max results
                JLabel maxL = new JLabel(ConfigManager.getInstance().getString(
                        "plexdomain.gui.max"), SwingConstants.CENTER);
                p.add(maxL);

                maxResultsCB = new JComboBox();
                // Items run 100, 200, … up to localMaxResults inclusive; a limit of 450 gives 100
                // to 400, and anything under 100 leaves the combo empty. The item equal to
                // lastMaxResults is preselected, otherwise the first.
                int localMaxResults = ConfigManager.getInstance()
                        .getMaxResults();
                int lastMaxResults = ConfigManager.getInstance()
                        .getLastMaxResults();
                int index = 0;
                int i = 0;
                for (int max = 100; max <= localMaxResults; max += 100) {
                    maxResultsCB.addItem(String.valueOf(max));
                    if (max == lastMaxResults) {
                        index = i;
                    }
                    i++;
                }
                // Prevents setSelectedIndex(0) on an empty combo, which JComboBox rejects with
                // IllegalArgumentException.
                if (maxResultsCB.getItemCount() > index) maxResultsCB
                        .setSelectedIndex(index);
                p.add(maxResultsCB);
            }

            northP.add(p);

        }

        {// center panel where table is displayed
            centerP = new JPanel();
            this.add(centerP, BorderLayout.CENTER);
        }

        {// button panel
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout());
            // Added to keywordP after its other components, so the buttons appear at the end of
            // the keyword row.
            keywordP.add(p);
            searchB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.search"));
            searchB.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.search"));
            searchB.setIcon(new ImageIcon(getClass().getResource(
                    "/toolbarButtonGraphics/general/Search24.gif")));
            searchB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // A blank or whitespace-only keyword is rejected with an error box whose
                        // title and message use the same localized text.
                        if (keywordF.getText().trim().length() == 0) {
                            JOptionPane
                                    .showMessageDialog(
                                            DomainMain.getInstance().getFrame(),
                                            ConfigManager
                                                    .getInstance()
                                                    .getString(
                                                            "plexdomain.gui.enterdomain"),
                                            ConfigManager
                                                    .getInstance()
                                                    .getString(
                                                            "plexdomain.gui.enterdomain"),
                                            JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // search keyword
                        ThreadPool.getDefaultThreadPool().allocateThread(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            searchProgress = new SearchProgress();
                                        } catch (Exception e) {
                                            DomainMain
                                                    .getInstance()
                                                    .log(
                                                            this.getClass()
                                                                    .getName()
                                                                    + ".Failed to search",
                                                    e);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to search", e);
                    }

                }
            });
            p.add(searchB);

            copyB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.copyclip"));
            copyB.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.copyclip"));
            copyB.setIcon(new ImageIcon(getClass().getResource(
                    "/toolbarButtonGraphics/general/Copy24.gif")));

            copyB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        // Nothing is copied when there are no results. Each domain is followed by
                        // CRLF, so the text ends with a line break; the StringSelection serves as
                        // both content and clipboard owner.
                        if (similardomains == null
                                || similardomains.length == 0) {
                            return;
                        }
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < similardomains.length; i++) {
                            sb.append(similardomains[i] + "\r\n");
                        }
                        StringSelection ss = new StringSelection(sb.toString());
                        Toolkit.getDefaultToolkit().getSystemClipboard()
                                .setContents(ss, ss);
                    } catch (Exception e) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to search", e);
                    }
                }
            });
            // Stays disabled until _updateOutput has a non-null result to show.
            copyB.setEnabled(false);
            p.add(copyB);

            exportB = new JButton(ConfigManager.getInstance().getString(
                    "plexdomain.gui.export"));
            exportB.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.export"));
            exportB.setIcon(new ImageIcon(getClass().getResource(
                    "/toolbarButtonGraphics/general/Export24.gif")));

            exportB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        if (similardomains == null
                                || similardomains.length == 0) {
                            return;
                        }
                        JFileChooser fc = new JFileChooser();
                        File dir = null;
                        // The chooser starts in the last load folder when JNLP is enabled,
                        // otherwise in the config folder; a null folder leaves the chooser at its
                        // default.
                        if (LicenseManager.isJnlpEnabled()) {
                            dir = ConfigManager.getInstance().getLastLoadDir();
                        } else {
                            dir = ConfigManager.getInstance().getConfigDir();
                        }
                        if (dir != null) {
                            fc.setCurrentDirectory(dir);
                        }
                        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        ExtFileFilter fileFilter = new ExtFileFilter();
                        fileFilter.addExtension("csv");
                        fileFilter.addExtension("txt");
                        fc.setFileFilter(fileFilter);

                        int returnVal = fc.showSaveDialog(DomainMain
                                .getInstance().getFrame());

                        // Cancelling the chooser or an error in it returns silently without
                        // writing anything.
                        if (returnVal != JFileChooser.APPROVE_OPTION) {
                            return;
                        }
                        File defaultFile = fc.getSelectedFile();
                        if (defaultFile == null) {
                            return;
                        }

                        // Remembers the chosen folder as the last load folder for later use.
                        ConfigManager.getInstance().setLastLoadDir(
                                fc.getCurrentDirectory());

                        // The chosen file is used exactly as named; no csv or txt extension is
                        // appended.
                        export(defaultFile);
                    } catch (Exception e) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to export", e);
                    }
                }
            });
            exportB.setEnabled(false);
            p.add(exportB);
        }

        updateOutput();
    }

    /**
     * This method displays the similar domain search dialog.
     */
    public void showDialog() {
        // One localized close button. The dialog is modal, so show() blocks until it is closed.
        // The dialog field set here lets _updateOutput repack and recentre it after each search.
        Object[] options = { ConfigManager.getInstance().getString(
                "plexdomain.gui.close") };

        dialog = (new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, options))
                .createDialog(DomainMain.getInstance().getFrame(),
                        ConfigManager.getInstance().getString(
                                "plexdomain.gui.similardomainsearch"));
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
    }

    protected void updateOutput() {
        // Swing components must be changed on the event thread; work() calls this from a pool
        // thread, so the rebuild is queued with invokeLater.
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

    private void _updateOutput() {
        // The center is rebuilt from scratch on each call, and the buttons are disabled first so
        // they stay off when there is no result.
        centerP.removeAll();
        centerP.setLayout(new BorderLayout());

        copyB.setEnabled(false);
        exportB.setEnabled(false);

        if (similardomains == null) {
            return;
        }
        String[] colNames = { ConfigManager.getInstance().getString(
                "plexdomain.gui.sites") };
        // One single-column row per domain.
        Object[][] data = new Object[similardomains.length][];
        for (int i = 0; i < similardomains.length; i++) {
            data[i] = new Object[] { similardomains[i] };
        }

        table = new JTable(data, colNames);
        table.setPreferredScrollableViewportSize(new Dimension(640, 200));
        JScrollPane scrollPane = new JScrollPane(table);
        centerP.add(scrollPane);
        // The border title shows the result count with grouping; in an English locale, 1234
        // appears as 1,234.
        centerP.setBorder(BorderFactory.createTitledBorder(nf
                .format(similardomains.length)));
        this.invalidate();
        this.validate();
        // Before showDialog runs, dialog is null, so only the panel is revalidated. Afterwards the
        // dialog is repacked and placed using the frame's size alone: a 1000x800 frame and a
        // 660x400 dialog give location (170, 200).
        if (dialog != null) {
            dialog.pack();
            Dimension d = DomainMain.getInstance().getFrame().getSize();
            if (d == null || dialog == null) {
                return;
            }
            dialog.setLocation(d.width / 2 - dialog.getSize().width / 2, d.height
                    / 2 - dialog.getSize().height / 2);
        }
        // Also enabled for an empty array; the copy and export handlers then return early.
        copyB.setEnabled(true);
        exportB.setEnabled(true);
    }

    // save domains to the text file, one per line
    public void export(File defaultFile) throws IOException {
        // An existing file is overwritten. Lines end with the platform line separator, unlike the
        // CRLF used for the clipboard.
        PrintWriter w = new PrintWriter(new FileWriter(defaultFile));
        for (int i = 0; similardomains != null && i < similardomains.length; i++) {
            w.println(similardomains[i]);
        }
        w.close();
    }

    /**
     * Shared formatter for the default locale; the static block below turns on digit grouping
     * once, when the class loads.
     */
    protected static NumberFormat nf = NumberFormat.getInstance();
    static {
        nf.setGroupingUsed(true);
    }
}
