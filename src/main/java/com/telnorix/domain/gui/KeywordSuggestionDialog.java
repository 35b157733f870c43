/*
 * Panel that asks the user for a keyword, fetches keyword suggestions with counts on a pool
 * thread, and shows them in a table with Copy and Export buttons. Search validates the field, then
 * starts a SearchProgress whose work() stores results in keywords and calls updateOutput, which
 * rebuilds the table on the event thread. The keywords field is written by the worker and read by
 * the event thread, the copy action and export(). Copy and Export stay disabled until a result
 * table exists. showDialog wraps the panel in a modal option-pane dialog that is re-packed and
 * re-centered each time results arrive.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.actions.ExportKeywordsAction;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * This class implements GUI for keywords suggestions.
 */
public class KeywordSuggestionDialog extends JPanel {
    /**
     * Null until a search completes; a failed search leaves the previous value in place.
     */
    protected DomainHelper.Keyword[] keywords;
    protected PastableField keywordF;
    /**
     * Null until the first result is shown; replaced with a new table on each update.
     */
    protected JTable table;
    protected JDialog dialog;
    /**
     * Aborter of the latest search run; each search has its own, and cancelling sets its abort.
     */
    protected TaskAborter aborter = new TaskAborter();

    protected JButton copyB;
    protected JButton exportB;
    protected JButton searchB;

    protected JPanel centerP;

    /**
     * Holds the latest search's progress object, assigned from the pool thread.
     */
    protected SearchProgress searchProgress = null;

    public class SearchProgress extends DownloadProgress {
        /**
         * Each search gets its own aborter, so cancelling one run does not flag a later one.
         */
        private final TaskAborter searchAborter = new TaskAborter();

        public SearchProgress() throws Exception {
            super();
            // The second argument passed to download is true.
            download(ConfigManager.getInstance().getString(
                    "plexdomain.gui.searching"), true);
        }

        public void cancelled() {            
            try {
                // A failure setting the flag is only logged, so super.cancelled() still runs.
                searchAborter.setAbort(true);
            } catch (Exception e) {
                DomainMain
                        .getInstance()
                        .log(
                                getClass().getName()
                                        + ".SearchProgress cancelled", e);
            }
            super.cancelled();
        }

        public void work() {
            try {
                // Publishes this run's aborter as the dialog's current one.
                aborter = searchAborter;
                updateProgress("Searching...", 10);
                // Blocks on the calling thread until results arrive or the aborter is set.
                keywords = DomainHelper.keywordSuggest(keywordF.getText(), searchAborter);
            } catch (Exception e) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to search", e);
            } finally {
                // Runs on failure or abort too, so the progress reaches 100 and the view is
                // refreshed with whatever keywords now holds.
                updateProgress("Search completed.", 100);
                updateOutput();
            }
        }
    }

    /**
     * Lays out the keyword row at the top with the buttons beside the field, and an empty centre
     * that _updateOutput fills.
     */
    public KeywordSuggestionDialog() {
        super();
        setLayout(new BorderLayout());

        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        add(top, BorderLayout.NORTH);

        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT));
        p
                .add(new JLabel(ConfigManager.getInstance().getString(
                        "plexdomain.gui.keyword"), JLabel.CENTER));
        keywordF = new PastableField(this, "", 15);
        p.add(keywordF);
        top.add(p);

        centerP = new JPanel();
        add(centerP, BorderLayout.CENTER);

        // control buttons
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());

        // The button panel is placed in the same row as the keyword field.
        p.add(panel);

        searchB = new JButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.search"));
        searchB
                .setToolTipText(ConfigManager.getInstance().getString(
                        "plexdomain.gui.search"));
        searchB
                .setIcon(new ImageIcon(
                        getClass()
                                .getResource(
                                        "/toolbarButtonGraphics/general/Search24.gif")));
        searchB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Blank or whitespace-only input shows an error, using the same string for
                    // message and title, and starts no search.
                    if (keywordF.getText().trim().length() == 0) {
                        JOptionPane
                                .showMessageDialog(
                                        DomainMain.getInstance().getFrame(),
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
                    // The SearchProgress is built on a pool thread, so the event thread is not
                    // held while it starts.
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        searchProgress = new SearchProgress();
                                    } catch (Exception e) {
                                        DispatcherSupport.getInstance()
                                                .fireErrorEvent(
                                                        "Failed to search", e);
                                    }
                                }
                            });
                } catch (Exception e2) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to search", e2);
                }
            }
        });
        panel.add(searchB);

        copyB = new JButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.copyclip"));
        copyB
                .setToolTipText(ConfigManager.getInstance().getString(
                        "plexdomain.gui.copyclip"));
        copyB
                .setIcon(new ImageIcon(
                        getClass()
                                .getResource(
                                        "/toolbarButtonGraphics/general/Copy24.gif")));
        copyB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Nothing to copy before a result table exists or when it has no rows.
                    if (table == null || table.getRowCount() == 0)
                        return;
                    StringBuffer sb = new StringBuffer();
                    TableModel model = table.getModel();
                    // Only column 0, the keyword, is copied, one per line with CRLF endings;
                    // counts are left out.
                    for (int i = 0, len = table.getRowCount(); i < len; i++) {
                        String value = (String) model.getValueAt(i, 0);
                        sb.append(value + "\r\n");
                    }

                    StringSelection ss = new StringSelection(sb.toString());
                    // The selection is passed as both the contents and the owner.
                    Toolkit.getDefaultToolkit().getSystemClipboard()
                            .setContents(ss, ss);
                } catch (Exception e2) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to search", e2);
                }
            }
        });
        copyB.setEnabled(false);
        panel.add(copyB);

        exportB = new JButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.export"));
        exportB.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.export"));
        exportB
                .setIcon(new ImageIcon(
                        getClass()
                                .getResource(
                                        "/toolbarButtonGraphics/general/Export24.gif")));
        // The export action receives this panel.
        exportB.addActionListener(new ExportKeywordsAction(this));
        // Enabled only once _updateOutput has built a table.
        exportB.setEnabled(false);
        panel.add(exportB);

        // With keywords still null, this only clears the centre and keeps Copy and Export
        // disabled.
        updateOutput();
    }

    /**
     * Show dialog
     */
    public void showDialog() {
        // The only option is Close, so any press ends the dialog.
        Object[] options = {ConfigManager.getInstance().getString(
                "plexdomain.gui.close") };

        // Option type -1 with null icon and the custom options array; the dialog is parented and
        // centered on the main frame.
        dialog = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE, -1, null,
                options).createDialog(DomainMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.keywordsug"));
        // Modal, so show() blocks the caller until the dialog is dismissed.
        dialog.setModal(true);
        dialog.pack();
        dialog.show();
    }

    /**
     * Shared by all instances; grouping makes 1234567 print as "1,234,567" in a locale that groups
     * with commas.
     */
    protected static NumberFormat nf = NumberFormat.getInstance();
    static {
        nf.setGroupingUsed(true);
    }

    /**
     * Negative numbers format as an empty string.
     */
    protected static String format(int num) {
        if (num < 0)
            return "";
        return nf.format(num);
    }

    protected static JLabel newJLabel(int i) {
        return new JLabel(format(i));
    }

    /**
     * work() calls this from a worker thread, so Swing changes are posted to the event thread; on
     * that thread they run at once.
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

    private void _updateOutput() {
        // The centre and both buttons are reset first, so an early return leaves no stale table
        // and no enabled buttons.
        centerP.removeAll();
        centerP.setLayout(new BorderLayout());
        copyB.setEnabled(false);
        exportB.setEnabled(false);
        if (keywords == null)
            return;

        String colHeadings[] = {
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.keyword"),
                ConfigManager.getInstance().getString("plexdomain.gui.pop") };

        Object data[][] = new Object[keywords.length][];
        for (int i = 0; i < keywords.length; i++) {
            data[i] = new Object[2];
            data[i][0] = keywords[i].keyword;
            // Counts are stored as grouped strings, so the popularity column holds text.
            data[i][1] = nf.format(keywords[i].count);
        }
        table = new JTable(data, colHeadings);
        table.setPreferredScrollableViewportSize(new Dimension(640, 200));
        JScrollPane scroller = new JScrollPane(table);
        centerP.add(scroller);

        // The border title is the number of results.
        centerP.setBorder(BorderFactory.createTitledBorder(nf
                .format(keywords.length)));

        // The centre's content changed, so layout is redone before the dialog is re-packed.
        invalidate();
        validate();

        if (dialog != null) {
            dialog.pack();
            Dimension parentDim = DomainMain.getInstance().getFrame().getSize();
            if(parentDim == null || dialog == null) {
                return;
            }

            // Centering uses only the frame's size, not its screen position: a 1000x800 frame and
            // a 660x300 dialog give (170, 250).
            dialog.setLocation(parentDim.width / 2 - dialog.getSize().width
                    / 2, parentDim.height / 2 - dialog.getSize().height / 2);
        }
        copyB.setEnabled(true);
        exportB.setEnabled(true);
    }

    /**
     * Writes one "keyword,count" line per result with no quoting and the raw count, so 12345 is
     * written as "foo,12345" while the table shows the grouped form; with no results the file is
     * created empty.
     */
    public void export(File file) throws IOException {
        PrintWriter out = new PrintWriter(new FileWriter(file));
        for (int i = 0; keywords != null && i < keywords.length; i++) {
            out.println(keywords[i].keyword + "," + keywords[i].count);
        }
        out.close();
    }

}
