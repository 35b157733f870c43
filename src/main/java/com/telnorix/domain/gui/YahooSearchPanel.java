/*
 * Builds a query dialog where the user enters a first name, last name, city, state and country,
 * runs YahooEmailSearch with them when the find button is pressed, and lists the returned rows in
 * a sortable single-selection table. The button listener passes the field texts to the search and
 * hands the resulting collection to showResults, which moves to the Swing event thread if needed
 * before rebuilding the results area. YahooModel copies the results, serves them as three columns,
 * and tracks the selected row index through its selection listener, so the panel and the model
 * share both the table and the selection index.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.tools.YahooEmailSearch;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.SortedTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class YahooSearchPanel extends QueryDialog {
    /**
     * Replaced by a new model on each search; null until the first results are shown.
     */
    protected YahooModel model;
    /**
     * Rebuilt with the model on each search; YahooModel.valueChanged reads the selected row
     * through this field, so it must point at the table the current model serves.
     */
    protected SortedTable table;

    public YahooSearchPanel() {
        super(ConfigManager
                .getInstance()
                .getString("plexdomain.gui.yahoosearchDesc")); //$NON-NLS-1$

        // Stacks the three rows of fields vertically; each row is a left-aligned FlowLayout.
        this.inputPanel.setLayout(new BoxLayout(this.inputPanel,
                BoxLayout.Y_AXIS));

        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel1.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.firstname")));
        final PastableField firstF = new PastableField(this, 20);
        panel1.add(firstF);

        panel1.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.lastname")));
        final PastableField lastF = new PastableField(this, 20);
        panel1.add(lastF);

        this.inputPanel.add(panel1);

        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel2.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.city")));
        final PastableField cityF = new PastableField(this, 20);
        panel2.add(cityF);

        panel2.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.state")));
        final PastableField stateF = new PastableField(this, 20);
        panel2.add(stateF);

        this.inputPanel.add(panel2);

        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel3.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.country")));
        final PastableField countryF = new PastableField(this, 20);
        panel3.add(countryF);

        final JButton button = new GenericButton(ConfigManager.getInstance()
                .getString("plexdomain.gui.find"));
        panel3.add(button);

        this.inputPanel.add(panel3);

        /*
         * Run the search and show its results
         */
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
                try {
                    // Runs the search on the thread that delivered the click, then shows the rows;
                    // any Throwable from the search or the display is reported, and getClass()
                    // here names the anonymous listener class, not the panel.
                    final Collection results = YahooEmailSearch
                            .search(firstF.getText(), lastF.getText(), cityF
                                    .getText(), stateF.getText(), countryF
                                    .getText(), null);
                    showResults(results);
                } catch (Throwable e) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            getClass().getName() + ".actionPerformed failed", //$NON-NLS-1$
                            e);
                }
            }
        });
    }

    /**
     * Can be called from any thread: on the event dispatch thread it rebuilds at once, otherwise
     * the rebuild is queued with invokeLater so Swing components are touched only on that thread.
     */
    public void showResults(final Collection c) {
        if (SwingUtilities.isEventDispatchThread()) {
            _showResults(c);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _showResults(c);
                }
            });
        }
    }

    private void _showResults(final Collection c) {
        // A fresh model and table are built on each call, so earlier results and selection are
        // dropped rather than merged.
        this.model = new YahooModel(this, c);
        this.table = new SortedTable(this.model);

        this.table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        // The model is added as listener before the first row is selected, so that initial
        // selection also reaches valueChanged.
        this.table.getSelectionModel().addListSelectionListener(this.model);
        // With at least one row the first row is preselected and selected is 0; with no rows
        // selected is -1, marking no selection.
        if (this.model.list.size() > 0) {
            this.table.getSelectionModel().setSelectionInterval(0, 0);
            this.model.selected = 0;
        } else {
            this.model.selected = -1;
        }
        // Clears the previous results table before adding the new one inside a scroll pane.
        this.resultsPanel.removeAll();
        this.resultsPanel.setLayout(new BorderLayout());
        this.resultsPanel.add(new JScrollPane(this.table), BorderLayout.CENTER);
        // Repacking resizes the dialog to fit the new table.
        if (this.dialog != null) {
            this.dialog.pack();
        }

        /* Center it */
        final Dimension screenSize = DomainMain.getInstance().getFrame()
                .getSize();
        // Subtracts half the dialog's size from half the main frame's size: a 1000x800 frame and a
        // 400x300 dialog give (500-200, 400-150) = (300, 250).
        this.dialog.setLocation(screenSize.width / 2
                - this.dialog.getSize().width / 2, screenSize.height / 2
                - this.dialog.getSize().height / 2);
    }

    /**
     * Table model over a copied list of result rows, and also the selection listener for the
     * panel's table.
     */
    public static class YahooModel extends AbstractTableModel implements
            ListSelectionListener {
        /**
         * Header texts, looked up once per model; their count sets the column count.
         */
        String[] columnNames;
        /**
         * Each element must be a String[] with at least as many entries as there are columns,
         * because getValueAt casts and indexes it directly.
         */
        ArrayList list;
        /**
         * Row index of the current selection, or -1 when there are no rows; set by the panel and
         * by valueChanged.
         */
        int selected;
        private final YahooSearchPanel searchPanel;

        YahooModel(final YahooSearchPanel searchPanel,
                final Collection c) {
            this.searchPanel = searchPanel;
            this.list = new ArrayList();

            // Copies the collection into a list so rows can be fetched by index; a null collection
            // throws here.
            for (Iterator iter = c.iterator(); iter.hasNext();) {
                this.list.add(iter.next());
            }

            this.columnNames = new String[] {
                    ConfigManager.getInstance().getString("plexdomain.gui.name"),
                    ConfigManager.getInstance().getString(
                            "plexdomain.gui.citystate"),
                    ConfigManager.getInstance().getString(
                            "plexdomain.gui.email") };
        }

        public int getColumnCount() {
            return this.columnNames.length;
        }

        public String getColumnName(final int col) {
            return this.columnNames[col];
        }

        public int getRowCount() {
            return this.list.size();
        }

        public Object getValueAt(final int row, final int col) {
            // Indexes straight into the stored array, so column 2 returns the third entry of that
            // row, shown under the email header.
            String[] values = (String[]) this.list.get(row);
            return values[col];
        }

        public void valueChanged(final ListSelectionEvent e) {
            // Skips intermediate events while the selection is still being adjusted, acting only
            // on the final one.
            if (e.getValueIsAdjusting()) {
                return;
            }
            final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            // An empty selection leaves selected at its previous value instead of resetting it.
            if (lsm.isSelectionEmpty()) {
                return;
            }
            // Reads the row through the panel's table rather than from the event's indexes.
            this.selected = this.searchPanel.table.getSelectedRow();
        }
    }
}
