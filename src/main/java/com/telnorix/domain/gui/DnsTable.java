/*
 * Shows a read-only Swing table of a DomainManager's entries, with three columns: domain name, DNS
 * servers, and the time of the last DNS check. The model copies a sorted list from the manager and
 * builds each cell from the entry's WhoisInfo. The table listens to the manager and reloads the
 * whole list on any property change. Selection changes, once settled, go out as a SELECTED domains
 * event through the shared dispatcher. The renderers reuse one label per column and take their
 * colours from the table's selection state.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.DomainsEvent;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.SortedTable;
import com.telnorix.util.StringHelper;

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
 * This class provides a table displaying the DNS servers of each domain.
 */
public class DnsTable extends DomainTable implements PropertyChangeListener,
        ListSelectionListener {

    /**
     * This is the real model, unwrapped from a sort decorator if the base table wraps it;
     * addDomain and clearFiles edit its rowData directly.
     */
    protected DnsTableModel dnsModel;

    /**
     * It expects String values, which columns 0 and 1 return, and puts the full text in the
     * tooltip so truncated cells can still be read.
     */
    public static class StringRenderer extends JLabel implements
            TableCellRenderer {
        public StringRenderer(int align) {
            setOpaque(true); // MUST do this for background to show up.
            setHorizontalAlignment(align);
            setVerticalAlignment(JLabel.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The label is reused for every cell, so text must be set on each call; null becomes
            // empty so the previous cell's text never shows through.
            String str = (String) value;
            if (str == null) {
                str = "";
            }
            setText(str);
            setToolTipText(str);

            // Both branches are needed because the same component paints every row; without the
            // else, selection colours would stay on unselected rows.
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
            setHorizontalAlignment(JLabel.CENTER);
            setVerticalAlignment(JLabel.CENTER);
            setOpaque(true); // MUST do this for background to show up.
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Date dt = (Date) value;
            // A zero time is what column 2 yields when no check has run, so it shows N/A instead
            // of the epoch; shortDF and longDF are not declared in this class.
            if (dt != null && dt.getTime() != 0) {
                setText(shortDF.format(dt));
                setToolTipText(longDF.format(dt));
            } else {
                setText("N/A");
                setToolTipText("N/A");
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
            setHorizontalAlignment(JLabel.CENTER);
            setVerticalAlignment(JLabel.CENTER);
            setOpaque(true); // MUST do this for background to show up.
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Integer ii = (Integer) value;
            if (ii == null) {
                // Null maps to -1 so it takes the N/A branch below, with the formatted -1 kept in
                // the tooltip.
                ii = new Integer(-1);
            }
            String str = nf.format(ii);
            if (ii.intValue() < 0) {
                setText("N/A");
                setToolTipText(str);
            } else {
                setText(str);
                setToolTipText(str);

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

    public static class DnsTableModel extends AbstractTableModel {

        /**
         * This holds the DomainEntry rows in display order; each refresh replaces it with a new
         * list from the manager.
         */
        protected ArrayList rowData;

        protected DomainManager dMgr;

        /**
         * This ordering is passed to getAllAsSortedList; a null comparator in the constructor
         * becomes DomainEntry.NAME_CMP.
         */
        protected Comparator cmp;

        protected JTable mytable;

        /**
         * Labels are looked up once per model; their order must match the cases 0 to 2 in
         * getValueAt.
         */
        protected String[] columnNames = {
                ConfigManager.getInstance().getString("plexdomain.gui.domain"),
                ConfigManager.getInstance().getString("plexdomain.gui.dns"),
                ConfigManager.getInstance().getString(
                        "plexdomain.gui.lastcheck") };

        /**
         * constructor for a swing.table that will display domain names, dns,
         * last check time values.
         */
        public DnsTableModel(DomainManager dMgr, Comparator cmp) {
            this.dMgr = dMgr;
            if (cmp == null) {
                cmp = DomainEntry.NAME_CMP;
            }
            this.cmp = cmp;
            rowData = new ArrayList();
        }

        /**
         * The list is replaced with a fresh sorted copy and the table is told all data changed;
         * with no manager the rows stay as they are but listeners are still notified.
         */
        protected synchronized void refreshData() {
            if (dMgr != null) {
                rowData = dMgr.getAllAsSortedList(cmp);
            }
            fireTableDataChanged();
        }

        /**
         * Besides reloading rows, this installs the renderers for the three columns, so the
         * table's column model must already hold at least three columns.
         */
        protected synchronized void refreshStructure(DnsTable mytable) {
            long _start = System.currentTimeMillis();
            this.mytable = mytable;
            if (dMgr != null) {
                rowData = dMgr.getAllAsSortedList(cmp);
            }

            mytable.getColumnModel().getColumn(0).setCellRenderer(
                    new StringRenderer(JLabel.LEFT));
            mytable.getColumnModel().getColumn(1).setCellRenderer(
                    new StringRenderer(JLabel.CENTER));
            mytable.getColumnModel().getColumn(2).setCellRenderer(
                    new ShortDateRenderer());

            fireTableDataChanged();
        }

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int column) {
            // The column must be 0 to 2 or the array index fails.
            return columnNames[column].toString();
        }

        /**
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class getColumnClass(int column) {
            // An empty table or an empty first cell gives Object.
            Object value = getRowCount() == 0 ? null : getValueAt(0, column);
            // With rows present this gives String for columns 0 and 1 and Date for column 2.
            return value == null ? Object.class : value.getClass();
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public synchronized int getRowCount() {
            return rowData.size();
        }

        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        public synchronized DomainEntry getDomainAt(int row) {
            // This indexes rowData directly, so an out-of-range row throws the list's
            // IndexOutOfBoundsException.
            return (DomainEntry) rowData.get(row);
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public synchronized Object getValueAt(int row, int column) {
            // Too large a row gets an IllegalArgumentException naming the size; a negative row
            // reaches rowData.get and fails there.
            if (row >= rowData.size()) {
                throw new IllegalArgumentException("Row " + row
                        + " too big for Whois table size " + rowData.size());
            }
            DomainEntry dEntry = (DomainEntry) rowData.get(row);
            WhoisInfo wInfo = dEntry.getWhoisInfo();
            switch (column) {
            case 0:
                return dEntry.getDomain();
            case 1:
                // There are three outcomes: no servers and a zero timestamp (including no
                // WhoisInfo) gives the notinit text, no servers with a nonzero timestamp gives
                // notfound, and otherwise the servers are joined, so {"a","b"} becomes "a, b".
                String[] dns = (wInfo != null ? wInfo.getDns() : null);
                long fileTS = (wInfo != null ? wInfo.getDnsTS() : 0);
                if (dns == null || dns.length == 0) {
                    if (fileTS == 0) {
                        return ConfigManager.getInstance().getString(
                                "plexdomain.gui.notinit");
                    }
                    // Reached only when dns is null or empty and fileTS is nonzero; either means
                    // the lookup ran and found no servers.
                    if (dns == null || dns.length == 0) {
                        return ConfigManager.getInstance().getString(
                                "plexdomain.gui.notfound");
                    }
                }
                return StringHelper.join(dns, ", ");
            case 2:
                // Without WhoisInfo this is zero, which ShortDateRenderer shows as N/A.
                fileTS = (wInfo != null ? wInfo.getDnsTS() : 0);
                return new Date(fileTS);
            }
            // Columns outside 0 to 2 give null.
            return null;
        }

        /**
         * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int row, int column) {
            // No cell can be edited, so setValueAt is never needed.
            return false;
        }
    }

    /**
     * @param mgr -
     *            Domain manager
     * @param cmp -
     *            Comparator used to sort the rows
     */
    public DnsTable(DomainManager mgr, Comparator cmp) {
        // The base table may wrap this model in a SortDecorator, so the real model is dug out
        // below; any other model type is rejected.
        super(new DnsTableModel(mgr, cmp));
        setFormatOutput(false);
        TableModel tmp = getModel();
        if (tmp instanceof DnsTableModel) {
            dnsModel = (DnsTableModel) tmp;
        } else if (tmp instanceof SortedTable.SortDecorator) {
            dnsModel = (DnsTableModel) ((SortedTable.SortDecorator) tmp)
                    .getRealModel();
        } else {
            throw new IllegalArgumentException("Unknown table dnsModel " + tmp);
        }
        // Renderers can only be installed once the super constructor has built the columns.
        dnsModel.refreshStructure(this);

        // Several separate ranges may be selected, and getSelectedDomains returns all of them.
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getSelectionModel().addListSelectionListener(this);
        new DomainTable.FilePopupMenu(this);
        // mgr must be non-null here even though the model itself tolerates a null manager.
        mgr.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        // The event's property is ignored; any change reloads and re-sorts every row.
        dnsModel.refreshData();
    }

    public void addDomain(DomainEntry dEntry) {
        // Shown until the next reload from the manager.
        dnsModel.rowData.add(dEntry);
        // The entry is appended at the end whatever the comparator's order.
        dnsModel.fireTableDataChanged();
    }

    /**
     * Only the view is emptied; the manager keeps its entries, so the next refresh or property
     * change brings the rows back.
     */
    public void clearFiles() {
        dnsModel.rowData.clear();
        dnsModel.fireTableDataChanged();
    }

    public void refreshData() {
        dnsModel.refreshData();
    }

    /**
     * refresh the GUI table
     */
    public void refreshStructure() {
        dnsModel.refreshStructure(this);
    }

    /**
     * Method overrides valueChanged in ListSelectionListener and notifies other
     * objects of domain event by invoking fireDomainSelected method.
     * 
     * @param e -
     *            ListSelection event that triggers this change.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Events that are still adjusting are skipped after the base handling, so a drag selection
        // sends one event when it ends.
        super.valueChanged(e);
        if (e.getValueIsAdjusting()) {
            return;
        }
        fireDomainSelected();
    }

    protected void fireDomainSelected() {
        ArrayList list = getSelectedDomains();
        // Sends the selected entries, possibly an empty list, to all listeners as a SELECTED event.
        DispatcherSupport.getInstance().fireDomainsEvent(DomainsEvent.SELECTED, list);
    }

    // Gets the list of selected domain entries.
    public ArrayList getSelectedDomains() {
        // An empty selection gives a new empty list, never null, so listeners always receive a
        // list.
        int selectedRows[] = getSelectedRows();
        if (selectedRows == null || selectedRows.length == 0) {
            return new ArrayList();
        }
        ArrayList selectedDomains = new ArrayList();
        for (int i = 0; i < selectedRows.length; i++) {
            selectedDomains.add(dnsModel.getDomainAt(selectedRows[i]));
        }
        return selectedDomains;
    }

    public String toString() {
        // This reads the manager's file, so it needs a non-null manager.
        return "DnsTable(" + dnsModel.dMgr.getFile() + ")";
    }

    /**
     * IntRenderer shares this format; four minimum integer digits pad 42 to 0042.
     */
    protected static NumberFormat nf = NumberFormat.getInstance();
    static {
        nf.setMinimumIntegerDigits(4);
    }
}
