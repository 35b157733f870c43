/*
 * Shows a DomainManager's domains in a sortable JTable with whois columns: domain, status,
 * created, updated, expires and IP address. WhoisTableModel takes a sorted snapshot of the
 * manager's domains and derives each cell from the entry's WhoisInfo. The table installs a
 * renderer per column, reloads the whole snapshot on any property change from the manager, and
 * announces each settled selection as a DomainsEvent.SELECTED through DispatcherSupport.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.DomainsEvent;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.SortedTable;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This class implements jtable for listing whois data.
 */
public class WhoisTable extends DomainTable implements PropertyChangeListener,
        ListSelectionListener {
    /**
     * The real model, even when the superclass wraps it in a sort decorator. Row and selection
     * lookups go through it.
     */
    protected WhoisTableModel whoisModel;

    public static class StringRenderer extends JLabel implements
            TableCellRenderer {
        public StringRenderer(int alignment) {
            super();
            setOpaque(true);
            setHorizontalAlignment(alignment);
            setVerticalAlignment(JLabel.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // A null cell value, such as the status of a domain with no whois info, renders as an
            // empty string. The tooltip repeats the text.
            String val = (String) value;
            if (val == null)
                val = "";
            setText(val);
            setToolTipText(val);

            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    public static class ShortDateRenderer extends JLabel implements
            TableCellRenderer {
        public ShortDateRenderer() {
            super();
            setHorizontalAlignment(JLabel.CENTER);
            setVerticalAlignment(JLabel.CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Date val = (Date) value;
            // A null date (no whois info) or time 0 shows N/A. Other dates show short text with
            // the long format as tooltip.
            if (val == null || val.getTime() == 0L) {
                setText("N/A");
                setToolTipText("N/A");
            } else {
                setText(shortDF.format(val));
                setToolTipText(longDF.format(val));
            }
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    public static class IntRenderer extends JLabel implements TableCellRenderer {
        public IntRenderer() {
            super();
            setHorizontalAlignment(JLabel.CENTER);
            setVerticalAlignment(JLabel.CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Integer val = (Integer) value;
            // A null value is treated as -1, and every negative value shows N/A while its tooltip
            // keeps the formatted number.
            if (val == null)
                val = new Integer(-1);

            // Uses the shared nf, which pads to at least four integer digits.
            String highlightedVal = nf.format(val);
            if (val.intValue() < 0) {
                setText("N/A");
                setToolTipText(highlightedVal);
            } else {
                setText(highlightedVal);
                setToolTipText(highlightedVal);
            }
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }
    }

    /**
     * This class maintains table data about whois.
     */
    public static class WhoisTableModel extends AbstractTableModel {
        /**
         * A snapshot of the manager's domains in cmp order, replaced wholesale by refreshData and
         * refreshStructure. It is empty until the first refresh.
         */
        protected ArrayList rowData;
        protected DomainManager dMgr;
        protected JTable mytable;
        protected Comparator cmp;
        /**
         * The order must match the switch in getValueAt and the renderer indexes in
         * refreshStructure.
         */
        protected String[] columnNames = {
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.domain"), // 0
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.status"), // 1
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.created"), // 2
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.updated"), // 3
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.expires"), // 4
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.ipaddr") // 5
        };

        public WhoisTableModel(DomainManager dMgr, Comparator cmp) {
            super();
            this.dMgr = dMgr;
            if (cmp == null) {
                // A null comparator means the rows are ordered by DomainEntry.NAME_CMP.
                cmp = DomainEntry.NAME_CMP;
            }
            this.cmp = cmp;
            rowData = new ArrayList();
        }

        /**
         * Reloads the rows without touching the renderers. A null manager keeps the current rows
         * but still fires a change.
         */
        protected void refreshData() {
            if (dMgr != null) {
                rowData = dMgr.getAllAsSortedList(cmp);
            }
            fireTableDataChanged();
        }

        /**
         * Loads the rows and installs a renderer on each of the six columns by index, so the
         * table's column model must already have those six columns.
         */
        protected void refreshStructure(WhoisTable table) {
            long ts0 = System.currentTimeMillis();
            this.mytable = table;
            if (dMgr != null) {
                rowData = dMgr.getAllAsSortedList(cmp);
            }
            mytable.getColumnModel().getColumn(0).setCellRenderer(
                    new StringRenderer(JLabel.LEFT));
            mytable.getColumnModel().getColumn(1).setCellRenderer(
                    new StringRenderer(JLabel.CENTER));
            mytable.getColumnModel().getColumn(2).setCellRenderer(
                    new ShortDateRenderer());
            mytable.getColumnModel().getColumn(3).setCellRenderer(
                    new ShortDateRenderer());
            mytable.getColumnModel().getColumn(4).setCellRenderer(
                    new ShortDateRenderer());
            mytable.getColumnModel().getColumn(5).setCellRenderer(
                    new StringRenderer(JLabel.CENTER));

            fireTableDataChanged();
        }

        public String getColumnName(int col) {
            return columnNames[col].toString();
        }

        /**
         * The class is taken from row 0 only. If that domain has no whois info, columns 1 to 5
         * report Object, which is why refreshStructure sets renderers per column and not per
         * class.
         */
        public Class getColumnClass(int c) {
            // An empty table or an empty first cell gives Object.
            Object value = getRowCount() == 0 ? null : getValueAt(0, c);
            return value == null ? Object.class : value.getClass();
        }

        public synchronized int getRowCount() {
            return rowData.size();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Indexes the snapshot directly, so row must be a model index below getRowCount.
         */
        public synchronized DomainEntry getDomainAt(int row) {
            return (DomainEntry) rowData.get(row);
        }

        public synchronized Object getValueAt(int row, int col) {
            // A row beyond the snapshot, which can happen after a refresh shrinks it, raises
            // IllegalArgumentException with both sizes in the message.
            if (row >= rowData.size()) {
                throw new IllegalArgumentException("Row " + row
                        + " too big for Whois table size " + rowData.size());
            }
            DomainEntry entry = (DomainEntry) rowData.get(row);

            WhoisInfo whoisInfo = entry.getWhoisInfo();
            switch (col) {
            case 0:
                return entry.getDomain();

            case 1:
                return whoisInfo != null ? whoisInfo.getStatus() : null;

            case 2:
                // Each date column builds a new Date from the whois timestamp. A zero timestamp
                // gives the epoch, which ShortDateRenderer shows as N/A.
                return whoisInfo != null ? new Date(whoisInfo.getCreated())
                        : null;
            case 3:
                return whoisInfo != null ? new Date(whoisInfo.getUpdated())
                        : null;

            case 4:
                return whoisInfo != null ? new Date(whoisInfo.getExpires())
                        : null;

            case 5:
                return whoisInfo == null || whoisInfo.getAddress() == null ? null
                        : whoisInfo.getAddress().toString();
            default:
                return null;
            }
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }

    /**
     * Constructor.
     */
    public WhoisTable(DomainManager dMgr, Comparator cmp) {
        // The superclass may wrap the model in a SortedTable.SortDecorator, so the real model is
        // recovered below.
        super(new WhoisTableModel(dMgr, cmp));
        setFormatOutput(false);

        TableModel m = getModel();
        if (m instanceof WhoisTableModel) {
            whoisModel = (WhoisTableModel) m;
        } else if (m instanceof SortedTable.SortDecorator) {
            whoisModel = (WhoisTableModel) ((SortedTable.SortDecorator) m)
                    .getRealModel();
        } else {
            throw new IllegalArgumentException("Unknown table whoisModel " + m);
        }
        // Must run after whoisModel is set. It loads the rows and installs the column renderers.
        whoisModel.refreshStructure(this);
        getSelectionModel().setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getSelectionModel().addListSelectionListener(this);

        new FilePopupMenu(this);
        // Needs a non-null manager here, even though the model itself accepts null. Every later
        // property change reloads the rows.
        dMgr.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Any property change, whatever its name, reloads the full sorted snapshot.
        whoisModel.refreshData();
    }

    public void addDomain(DomainEntry entry) {
        // Edits the current snapshot directly. The next refreshData replaces it with the manager's
        // list again.
        whoisModel.rowData.add(entry);
        whoisModel.fireTableDataChanged();
    }

    public void clearFiles() {
        whoisModel.rowData.clear();
        whoisModel.fireTableDataChanged();
    }

    public void refreshData() {
        whoisModel.refreshData();
    }

    public void refreshStructure() {
        whoisModel.refreshStructure(this);
    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        // Runs the superclass handling first, then fires only for the final, non-adjusting
        // selection.
        if (e.getValueIsAdjusting())
            return;
        fireDomainSelected();
    }

    protected void fireDomainSelected() {
        ArrayList selectedDomains = getSelectedDomains();
        // Sends the current selection, possibly an empty list, to all dispatcher listeners.
        DispatcherSupport.getInstance().fireDomainsEvent(DomainsEvent.SELECTED, selectedDomains);
    }

    /**
     * @return the domains in the selected rows, empty if none is selected
     */
    public ArrayList getSelectedDomains() {
        // Each selected row index is passed to getDomainAt in selection order. For example, rows
        // {0, 2} give the entries at positions 0 and 2 of the snapshot.
        int[] rows = getSelectedRows();
        if (rows == null || rows.length == 0)
            return new ArrayList();
        ArrayList list = new ArrayList();
        for (int i = 0; i < rows.length; i++) {
            DomainEntry domain = whoisModel.getDomainAt(rows[i]);
            list.add(domain);
        }
        return list;
    }

    public String toString() {
        return "WhoisTable(" + whoisModel.dMgr.getFile() + ")";
    }

    /**
     * Shared by every IntRenderer. The static block sets a minimum of four integer digits.
     */
    protected static NumberFormat nf = NumberFormat.getInstance();
    static {
        nf.setMinimumIntegerDigits(4);
    }
}
