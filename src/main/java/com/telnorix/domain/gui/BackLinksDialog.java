/*
 * Searches for pages that link to a domain and lists them in a one-column table, with buttons to
 * copy the list to the clipboard or export it to a file. The search button constructs a
 * SearchProgress on a pool thread. Its work method calls DomainHelper.googleLinks with the field
 * text, a limit taken from the combo box and the shared aborter. It stores the result in backlinks
 * and rebuilds the table through updateOutput on the event thread. showDialog wraps the panel in a
 * modal dialog, which later rebuilds repack and reposition.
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
import com.telnorix.util.holder.IntegerHolder;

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
 * This class displays dialog window asking for domain name to perform backlinks
 * search.
 *
 */
public class BackLinksDialog extends JPanel {
    /**
     * Result of the last search: null before any search and an empty array after a failed one. The
     * table builder, copy and export all read it.
     */
    protected String[] backlinks;
    protected PastableField keywordF;

    protected JTable table;

    /**
     * Dialog created by showDialog; while it is null, a rebuild skips repacking.
     */
    protected JDialog dialog;

    protected JButton copyB, exportB;

    protected JButton searchB;

    protected JPanel centerP;

    /**
     * Shared by cancelled, which sets the abort flag, and work, which resets it and passes it to
     * the search.
     */
    protected TaskAborter aborter = new TaskAborter();

    protected JComboBox maxResultsCB;

    protected SearchProgress searchProgress;

    protected IntegerHolder foundH = new IntegerHolder();

    /**
     * Digit-grouping formatter for the result count shown as the table's border title, e.g. 1234
     * becomes 1,234 in locales that group with commas.
     */
    protected static NumberFormat nf;

    static {
        nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);
    }

    public class SearchProgress extends DownloadProgress {

        public SearchProgress() throws Exception {
            super();
            download(ConfigManager.getInstance().getString("plexdomain.gui.searching"), true);
        }

        /**
         * Sets the abort flag before the base class handles the cancel, so a running search can
         * see it through the aborter.
         */
        public void cancelled() {
            try {
                aborter.setAbort(true);
            } catch (final Exception e) {
                DomainMain.getInstance().log(getClass().getName() + ".SearchProgress cancelled", e);
            }
            super.cancelled();
        }

        public void work() {
            try {
                // Cleared first, so an abort left from an earlier cancelled search does not stop
                // this one.
                aborter.reset();
                updateProgress("Searching...", 10);
                /**
                 * maxResultsCB index value is 0-based and 0 represents 100 so
                 * max results will be (index+1) * 100
                 */
                final int maxResults = (maxResultsCB.getSelectedIndex() + 1) * 100;
                // With the third combo entry selected the index is 2, so the search asks for (2 +
                // 1) * 100 = 300 results.
                backlinks = DomainHelper.googleLinks(keywordF.getText(), maxResults, foundH, aborter);
            } catch (final Exception e1) {
                DomainMain.getInstance().log(getClass().getName() + "Failed to search", e1);
                // An empty array rather than null, so the rebuild shows an empty table with a
                // count of 0 instead of a blank panel.
                backlinks = new String[0];
                DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e1);
            } finally {
                // Runs even when the search fails, so the table and buttons always reflect the
                // current backlinks, which are emptied when the search fails.
                updateOutput();
            }
        }
    }

    public BackLinksDialog(final String domainName) {
        setLayout(new BorderLayout());

        final JPanel topP = new JPanel();
        topP.setLayout(new BoxLayout(topP, BoxLayout.Y_AXIS));
        add(topP, BorderLayout.NORTH);

        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT));
        p.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.domain"), SwingConstants.CENTER));
        keywordF = new PastableField(this, "", 15);
        if (domainName != null) {
            keywordF.setText(domainName);
        }
        p.add(keywordF);
        p.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.max"), SwingConstants.CENTER));
        this.maxResultsCB = new JComboBox();
        final int configMaxResults = ConfigManager.getInstance().getMaxResults();
        final int lastMaxResults = ConfigManager.getInstance().getLastMaxResults();
        int idx = 0;
        int selectedIndex = 0;
        // Offers limits in steps of 100 up to the configured maximum and preselects the last one
        // used. A maximum of 500 gives 100 to 500, and a last value of 300 selects index 2. A last
        // value not in the list keeps index 0, and a maximum below 100 adds no items.
        for (int maxResults = 100; maxResults <= configMaxResults; maxResults += 100) {
            maxResultsCB.addItem(String.valueOf(maxResults));
            if (maxResults == lastMaxResults) {
                selectedIndex = idx;
            }
            idx++;
        }
        // Guards the empty list, where selecting index 0 would throw.
        if (maxResultsCB.getItemCount() > selectedIndex) {
            maxResultsCB.setSelectedIndex(selectedIndex);
        }
        p.add(this.maxResultsCB);
        topP.add(p);

        centerP = new JPanel();
        add(centerP, BorderLayout.CENTER);

        final JPanel buttonP = new JPanel();
        buttonP.setLayout(new FlowLayout());
        // The button row sits in the same top row as the field and the combo box, not in a
        // separate area.
        p.add(buttonP);

        this.searchB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.search"));
        this.searchB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.search"));
        this.searchB.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Search24.gif")));
        searchB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                try {
                    // Blank input is rejected with a message before any thread is started.
                    if (keywordF.getText().trim().length() == 0) {
                        JOptionPane.showMessageDialog(DomainMain.getInstance().getFrame(), ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"), ConfigManager.getInstance().getString(
                                "plexdomain.gui.enterdomain"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // SearchProgress is constructed on a pool thread, off the event thread; each
                    // search replaces the searchProgress field.
                    ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
                        public void run() {
                            try {
                                searchProgress = new SearchProgress();
                            } catch (final Exception e1) {
                                DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e1);
                            }
                        }
                    });
                } catch (final Exception e) {
                    DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e);
                }
            }
        });
        buttonP.add(searchB);

        this.copyB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.copyclip"));
        this.copyB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.copyclip"));
        this.copyB.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Copy24.gif")));
        this.copyB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                try {
                    if ((BackLinksDialog.this.backlinks == null) || (BackLinksDialog.this.backlinks.length == 0)) {
                        return;
                    }
                    final StringBuffer buf = new StringBuffer();

                    for (int i = 0; i < BackLinksDialog.this.backlinks.length; i++) {
                        // Each link is followed by CRLF, including the last one.
                        buf.append(BackLinksDialog.this.backlinks[i] + "\r\n");
                    }

                    final StringSelection clipString = new StringSelection(buf.toString());
                    // The StringSelection also acts as the clipboard owner.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipString, clipString);
                } catch (final Exception e) {
                    DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e);
                }
            }
        });
        this.copyB.setEnabled(false);
        buttonP.add(this.copyB);

        this.exportB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.export"));
        this.exportB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.export"));
        this.exportB.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Export24.gif")));
        this.exportB.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ev) {
                try {
                    if ((BackLinksDialog.this.backlinks == null) || (BackLinksDialog.this.backlinks.length == 0)) {
                        return;
                    }

                    final JFileChooser fileChooser = new JFileChooser();
                    File dir = null;
                    // The chooser starts in the last used folder when isJnlpEnabled returns true
                    // and in the config folder otherwise; a null folder leaves the chooser's
                    // default.
                    if (LicenseManager.isJnlpEnabled()) {
                        dir = ConfigManager.getInstance().getLastLoadDir();
                    } else {
                        dir = ConfigManager.getInstance().getConfigDir();
                    }
                    if (dir != null) {
                        fileChooser.setCurrentDirectory(dir);
                    }
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    final ExtFileFilter dataFileFilter = new ExtFileFilter();
                    // The filter only narrows what the chooser lists; the chosen name is used as
                    // typed, with no extension added.
                    dataFileFilter.addExtension("csv");
                    dataFileFilter.addExtension("txt");
                    fileChooser.setFileFilter(dataFileFilter);
                    final int result = fileChooser.showSaveDialog(DomainMain.getInstance().getFrame());

                    if (result != JFileChooser.APPROVE_OPTION) {
                        /* operation cancelled */
                        return;
                    }

                    final File fileName = fileChooser.getSelectedFile();

                    if (fileName == null) {
                        return;
                    }
                    // Stores the folder for the next chooser that reads the last load folder.
                    ConfigManager.getInstance().setLastLoadDir(fileChooser.getCurrentDirectory());
                    export(fileName);
                } catch (final Exception e) {
                    DispatcherSupport.getInstance().fireErrorEvent("Failed to export", e);
                }
            }
        });
        this.exportB.setEnabled(false);
        buttonP.add(this.exportB);
        updateOutput();
    }

    public void showDialog() {
        // Create an array specifying the number of dialog buttons
        // and their text.
        final Object[] options = { ConfigManager.getInstance().getString("plexdomain.gui.close") };

        // Create the JOptionPane.
        final JOptionPane optionPane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options);
        // The option pane supplies the single Close button that ends the dialog.
        this.dialog = optionPane.createDialog(DomainMain.getInstance().getFrame(), ConfigManager.getInstance().getString("plexdomain.gui.backlinks"));
        this.dialog.setModal(true);
        this.dialog.pack();
        // Blocks until the modal dialog is closed; results that arrive meanwhile come through the
        // rebuild, which repacks this dialog.
        this.dialog.show();
    }

    protected void updateOutput() {
        // Runs the rebuild on the event thread: directly when already on it, otherwise queued,
        // because work calls this from a background thread.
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
        // Buttons are disabled first and enabled again only once a table has been built. With
        // backlinks null, as during construction, the panel stays empty and both buttons stay off.
        this.centerP.removeAll();
        this.centerP.setLayout(new BorderLayout());
        this.copyB.setEnabled(false);
        this.exportB.setEnabled(false);
        if (this.backlinks == null) {
            return;
        }

        final String[] columnsLabel = new String[1];
        columnsLabel[0] = ConfigManager.getInstance().getString("plexdomain.gui.sites");
        // Each link becomes a one-cell row; an empty array yields a table with no rows.
        final Object[][] rowData = new Object[this.backlinks.length][];

        for (int i = 0; i < this.backlinks.length; i++) {
            rowData[i] = new Object[1];
            rowData[i][0] = this.backlinks[i];
        }

        this.table = new JTable(rowData, columnsLabel);
        this.table.setPreferredScrollableViewportSize(new Dimension(640, 200));

        // Create the scroll pane and add the table to it
        final JScrollPane tableScrollPane = new JScrollPane(this.table);
        this.centerP.add(tableScrollPane);
        this.centerP.setBorder(BorderFactory.createTitledBorder(nf.format(this.backlinks.length)));
        invalidate();
        validate();
        if (this.dialog != null) {
            this.dialog.pack();

            final Dimension size = DomainMain.getInstance().getFrame().getSize();
            if ((size == null) || (this.dialog == null)) {
                return;
            }

            // Centres the dialog against the frame's size: a 1000 x 800 frame and a 660 x 300
            // dialog give the location (170, 250).
            this.dialog.setLocation(size.width / 2 - this.dialog.getSize().width / 2, size.height / 2 - this.dialog.getSize().height / 2);
        }
        this.copyB.setEnabled(true);
        this.exportB.setEnabled(true);
    }

    /**
     * Writes one link per line using the platform line separator, overwriting any existing file; a
     * null list produces an empty file.
     */
    public void export(final File fileName) throws IOException {
        final PrintWriter writer = new PrintWriter(new FileWriter(fileName));

        for (int i = 0; (this.backlinks != null) && (i < this.backlinks.length); i++) {
            writer.println(this.backlinks[i]);
        }
        writer.close();
    }

}
