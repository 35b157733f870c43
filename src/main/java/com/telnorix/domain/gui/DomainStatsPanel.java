/*
 * Builds a 12-row, 5-column table of domain statistics and offers it in a modal dialog. The
 * constructor creates a SearchProgress, whose work() fills either stats or ex by calling
 * DomainHelper.getDeletedStats with the panel's shared TaskAborter. The constructor then reads
 * those fields and rethrows any stored exception. Column 0 holds localized row labels from
 * ConfigManager, and columns 1 to 4 hold counts formatted by the shared NumberFormat nf. The
 * static width helpers then size each column to the wider of its header and its widest cell, and
 * showDialog wraps the panel in a JOptionPane with a single close button.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class simply displays statics for domain.
 * 
 */
public class DomainStatsPanel extends JPanel {
    /**
     * Renders the column-0 labels as left-aligned, vertically centred buttons; one instance is
     * reused for every cell, so each call overwrites its text before returning itself.
     */
    public static class NameRenderer extends JButton implements TableCellRenderer {
        public NameRenderer() {
            setHorizontalAlignment(SwingConstants.LEFT);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The cast holds because column 0 is filled only with ConfigManager strings; the
            // tooltip repeats the text so a label cut off by the column width can still be read.
            setText((String) value);
            setToolTipText((String) value);
            return this;
        }
    }

    /**
     * Runs the statistics query for the panel and hands results back through fields rather than a
     * return value: stats stays null if the query threw, and ex is set instead.
     */
    public class SearchProgress extends DownloadProgress {
        DomainHelper.Stats[] stats;

        Exception ex;

        public SearchProgress() throws Exception {
            // The message text comes from a config key; the panel reads stats and ex as soon as
            // this constructor returns.
            download(ConfigManager.getInstance().getString(
                    "plexdomain.gui.checkstats"), true);
        }

        /**
         * Raises the abort flag on the panel's shared aborter so getDeletedStats can stop, logs
         * rather than propagates any failure in doing so, then lets the superclass finish its
         * cancel handling.
         */
        public void cancelled() {
            try {
                aborter.setAbort(true);
            } catch (Exception ex) {
                DomainMain.getInstance().log(
                        getClass().getName() + ".SearchProgress cancelled", ex);
            }
            super.cancelled();
        }

        public void work() {
            try {
                // Clears any earlier abort so that a cancel left over from a previous run does not
                // stop this one.
                aborter.reset();
                stats = DomainHelper.getDeletedStats(aborter);
            } catch (Exception exc) {
                DomainMain.getInstance().log("Failed to search", exc);
                this.ex = exc;
            }
        }
    }

    protected JDialog dialog;

    protected JTable table;

    /**
     * Shared between the panel and its SearchProgress: work() resets it and cancelled() sets it.
     */
    protected TaskAborter aborter = new TaskAborter();

    protected SearchProgress searchProgress;

    /**
     * Loads the domain statistics and builds the table showing them.
     * 
     * @throws Exception if the statistics could not be retrieved
     */
    public DomainStatsPanel() throws Exception {
        this.setLayout(new BorderLayout());

        searchProgress = new SearchProgress();
        // A stored exception is checked before the null result, so the caller sees the real
        // failure rather than the generic message below.
        if (searchProgress.ex != null) {
            throw searchProgress.ex;
        }
        DomainHelper.Stats[] stats = searchProgress.stats;
        // Reached when no exception was stored but stats was never filled, for example if
        // getDeletedStats returned null.
        if (stats == null) {
            throw new IllegalArgumentException("Unable to find statistics");
        }
        // The empty first header sits over the label column; the remaining four headers line up
        // with stats[0] to stats[3].
        String columnNames[] = {
                "",
                ConfigManager.getInstance().getString("plexdomain.gui.total"),
                ".com", ".net", ".org", };
        // Filled column by column: column 0 gets label strings and the other columns get counts.
        // Rows keep a fixed order of registered, registered24, on hold with its 60, 30, 7 and 24
        // variants, then deleted with the same four variants.
        Object[][] data = new Object[12][5];
        for (int column = 0; column < 5; column++) {
            for (int row = 0; row < 12; row++) {
                if (column == 0) {
                    if (row == 0) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsregistered");
                    } else if (row == 1) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString(
                                        "plexdomain.gui.domainsregistered24");
                    } else if (row == 2) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsonhold");
                    } else if (row == 3) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsonhold60");
                    } else if (row == 4) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsonhold30");
                    } else if (row == 5) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsonhold7");
                    } else if (row == 6) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsonhold24");
                    } else if (row == 7) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsdeleted");
                    } else if (row == 8) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsdeleted60");
                    } else if (row == 9) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsdeleted30");
                    } else if (row == 10) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsdeleted7");
                    } else if (row == 11) {
                        data[row][column] = ConfigManager.getInstance()
                                .getString("plexdomain.gui.domainsdeleted24");
                    }
                } else {
                    // Column c reads stats[c - 1], so the array needs at least four entries; for
                    // example, data[3][2] is nf.format(stats[1].getDomainsOnHold60()).
                    if (row == 0) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsRegistered());
                    } else if (row == 1) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsRegistered24());
                    } else if (row == 2) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsOnHold());

                    } else if (row == 3) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsOnHold60());
                    } else if (row == 4) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsOnHold30());

                    } else if (row == 5) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsOnHold7());
                    } else if (row == 6) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsOnHold24());

                    } else if (row == 7) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsDeleted());
                    } else if (row == 8) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsDeleted60());

                    } else if (row == 9) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsDeleted30());
                    } else if (row == 10) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsDeleted7());
                    } else if (row == 11) {
                        data[row][column] = nf.format(stats[column - 1]
                                .getDomainsDeleted24());

                    }
                }
            }
        }
        table = new JTable(data, columnNames);
        // Only the label column gets the button renderer; the numeric columns keep the table's
        // default renderer.
        table.getColumnModel().getColumn(0).setCellRenderer(new NameRenderer());
        table.setPreferredScrollableViewportSize(new Dimension(640, 400));
        // Called after the data and the label renderer are in place, since widths are measured
        // from rendered cells.
        setPreferredWidthForAll(table);
        add(new JScrollPane(table));
    }

    /**
     * Sets each column's preferred width to getPreferredWidthForColumn plus 2 more pixels; with a
     * 40-pixel header and a 60-pixel widest cell, that is max(42, 62) + 2 = 64. Each column is
     * looked up by its header name.
     */
    public static void setPreferredWidthForAll(JTable table) {
        int n = table.getColumnCount();
        for (int i = 0; i < n; i++) {
            TableColumn column = table.getColumn(table.getColumnName(i));
            int width = getPreferredWidthForColumn(table, column) + 2;
            column.setPreferredWidth(width);
        }
    }

    /**
     * Shows the panel as the message of a JOptionPane whose only option is the localized close
     * label, inside a modal dialog over the main frame with a title taken from config.
     */
    public void showDialog() {
        Object buttons[] = { ConfigManager.getInstance().getString(
                "plexdomain.gui.close"), };
        JOptionPane jo = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, buttons);
        dialog = jo.createDialog(DomainMain.getInstance().getFrame(),
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.domainstats"));
        dialog.setModal(true);
        // Centres the dialog using the parent frame's size rather than the screen's; the dialog
        // size used here is its size before pack is called.
        Dimension screenSize = DomainMain.getInstance().getFrame().getSize();
        dialog.setLocation(screenSize.width / 2 - dialog.getSize().width / 2,
                screenSize.height / 2 - dialog.getSize().height / 2);

        dialog.pack();
        // Because the dialog is modal, this call blocks until the user closes it.
        dialog.show();

    }

    /**
     * Returns the larger of the header width and the widest cell width, each padded by 2 pixels; a
     * null table or column throws IllegalArgumentException.
     */
    protected static int getPreferredWidthForColumn(JTable table,
            TableColumn col) {
        if (table == null) {
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table");
        }
        if (col == null) {
            throw new IllegalArgumentException(
                    "getPreferredWidthForColumn null table column");
        }
        int hw = columnHeaderWidth(table, col) + 2; // Buffer before/after
        int cw = widestCellInColumn(table, col) + 2; // Buffer before/after

        return (hw > cw) ? hw : cw;
    }

    /**
     * Measures the header by asking its renderer for a component and reading that component's
     * preferred width.
     */
    protected static int columnHeaderWidth(JTable table, TableColumn col) {
        if (table == null) {
            throw new IllegalArgumentException(
                    "columnHeaderWidth null table");
        }
        if (col == null) {
            throw new IllegalArgumentException(
                    "columnHeaderWidth null table column");
        }
        TableCellRenderer headerRenderer = col.getHeaderRenderer();
        // A column without its own header renderer falls back to the table header's default
        // renderer.
        if (headerRenderer == null) {
            headerRenderer = table.getTableHeader().getDefaultRenderer();
        }
        Component comp = headerRenderer.getTableCellRendererComponent(table,
                col.getHeaderValue(), false, false, 0, 0);
        return comp.getPreferredSize().width;
    }

    /**
     * Renders every row of the column and keeps the largest preferred width; a table with no rows
     * gives 0.
     */
    protected static int widestCellInColumn(JTable table, TableColumn col) {
        if (table == null) {
            throw new IllegalArgumentException(
                    "widestCellInColumn null table");
        }
        if (col == null) {
            throw new IllegalArgumentException(
                    "widestCellInColumn null table column");
        }
        int width = 0, w, row;
        int modelCol = col.getModelIndex();
        for (row = 0; row < table.getRowCount(); row++) {
            TableCellRenderer cellRenderer = table.getCellRenderer(row, modelCol);
            Component comp = cellRenderer.getTableCellRendererComponent(table, table
                    .getValueAt(row, modelCol), false, false, row, modelCol);
            w = comp.getPreferredSize().width;
            width = (w > width) ? w : width;
        }
        return width;
    }

    /**
     * Shared by all panels; grouping makes large counts show locale separators, such as 1,234,567
     * in a US locale.
     */
    static protected NumberFormat nf = NumberFormat.getInstance();
    static {
        nf.setGroupingUsed(true);
    }

}
