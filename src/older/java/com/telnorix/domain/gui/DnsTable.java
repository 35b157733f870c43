/*
 * Shows domain entries in a Swing table with three columns: the domain name, the DNS servers from
 * the entry's whois data, and the time of the last DNS check. The nested model keeps its rows in a
 * SortedList filled from the DomainManager. The table reloads those rows whenever the manager
 * fires a property change. The constructor finds the model, directly or through a sort decorator,
 * then calls refreshStructure to load rows and install the renderers for each column. Once a
 * selection change has finished adjusting, the selected entries are sent as a domains event
 * through the shared dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.SortedTable;
import com.telnorix.util.SortedList;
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
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class DnsTable extends DomainTable implements PropertyChangeListener, ListSelectionListener {
    public static class StringRenderer extends JLabel implements TableCellRenderer {
        public StringRenderer(int align) {
            super();
            setOpaque(true);
            this.setHorizontalAlignment(align);
            this.setVerticalAlignment(JLabel.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Columns 0 and 1 only ever yield a String or null, so the cast holds; null is shown
            // as an empty cell.
            String theString = (String) value;

            if (theString == null) {
                theString = "";
            }
            this.setText(theString);
            this.setToolTipText(theString);

            // One JLabel instance is reused for every cell it paints, so both colours must be
            // reset on each call or a selected cell's colours would carry over to the next cell.
            if (isSelected) {
                this.setForeground(table.getSelectionForeground());
                this.setBackground(table.getSelectionBackground());
            } else {
                this.setForeground(table.getForeground());
                this.setBackground(table.getBackground());
            }

            return (this);
        }
    }

    public static class ShortDateRenderer extends JLabel implements
            TableCellRenderer {
        public ShortDateRenderer() {
            super();
            this.setHorizontalAlignment(JLabel.CENTER);
            this.setVerticalAlignment(JLabel.CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Date when = (Date) value;

            // A zero timestamp is treated like null, because getValueAt returns new Date(0) when
            // an entry has no whois info; such rows show N/A.
            if ((when != null) && (when.getTime() != 0)) {
                this.setText(DomainTable.shortDF.format(when));
                this.setToolTipText(DomainTable.longDF.format(when));
            } else {
                this.setText("N/A");
                this.setToolTipText("N/A");
            }

            if (isSelected) {
                this.setForeground(table.getSelectionForeground());
                this.setBackground(table.getSelectionBackground());
            } else {
                this.setForeground(table.getForeground());
                this.setBackground(table.getBackground());
            }

            return (this);
        }
    }

    public static class IntRenderer extends JLabel implements TableCellRenderer {
        public IntRenderer() {
            super();
            this.setHorizontalAlignment(JLabel.CENTER);
            this.setVerticalAlignment(JLabel.CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Integer when = (Integer) value;

            // Null is mapped to -1 so it takes the N/A branch; negatives show N/A but keep the
            // formatted number as tooltip, for example -1 gives tooltip "-0001" while 7 shows
            // "0007".
            if (when == null) {
                when = new Integer(-1);
            }
            String txt = DnsTable.nf.format(when);
            if (when.intValue() < 0) {
                this.setText("N/A");
                this.setToolTipText(txt);
            } else {
                this.setText(txt);
                this.setToolTipText(txt);
            }

            if (isSelected) {
                this.setForeground(table.getSelectionForeground());
                this.setBackground(table.getSelectionBackground());
            } else {
                this.setForeground(table.getForeground());
                this.setBackground(table.getBackground());
            }

            return (this);
        }
    }

    public static class DnsTableModel extends AbstractTableModel {
        protected SortedList rowData;

        /**
         * Labels are fetched from ConfigManager when each model is built; their order must match
         * the column cases in getValueAt and the renderers set in refreshStructure.
         */
        protected String[] columnNames = { ConfigManager.getInstance().getString("plexdomain.gui.domain"),
                ConfigManager.getInstance().getString("plexdomain.gui.dns"),
                ConfigManager.getInstance().getString("plexdomain.gui.lastcheck") };

        protected DomainManager dMgr;

        protected Comparator cmp;

        protected JTable mytable;

        public DnsTableModel(DomainManager dm, Comparator cmp) {
            dMgr = dm;

            // Without a comparator, rows are ordered by DomainEntry.NAME_CMP.
            if (cmp == null)
                cmp = DomainEntry.NAME_CMP;

            this.cmp = cmp;

            this.rowData = new SortedList(cmp);
        }

        /**
         * Discards every row and reloads the manager's full list; with no manager the table is
         * left empty. fireTableDataChanged makes the JTable re-read row count and all values.
         */
        protected void refreshData() {
            this.rowData.clear();

            if (dMgr != null) {
                rowData.add(dMgr.getAllAsList());
            }

            fireTableDataChanged();
        }

        /**
         * Besides reloading rows, keeps the table and installs one renderer per column, so the
         * table's column model must already hold at least three columns when this is called.
         */
        protected void refreshStructure(DnsTable mytable) {
            this.mytable = mytable;

            this.rowData.clear();

            if (dMgr != null) {
                rowData.add(dMgr.getAllAsList());
            }

            TableColumn myColumn = null;

            myColumn = mytable.getColumnModel().getColumn(0);
            myColumn.setCellRenderer(new StringRenderer(JLabel.LEFT));

            myColumn = mytable.getColumnModel().getColumn(1);
            myColumn.setCellRenderer(new StringRenderer(JLabel.CENTER));

            myColumn = mytable.getColumnModel().getColumn(2);
            myColumn.setCellRenderer(new ShortDateRenderer());

            fireTableDataChanged();
        }

        public String getColumnName(int col) {
            return (columnNames[col].toString());
        }

        // JTable uses this method to determine the default renderer
        // editor for each cell.
        public Class getColumnClass(int c) {
            // An empty table or an empty first cell gives Object.
            Object value = getRowCount() == 0 ? null : getValueAt(0, c);
            return value == null ? Object.class : value.getClass();
        }

        /**
         * Row count and cell reads lock on the model, so a read cannot interleave with another
         * synchronized call on it.
         */
        public synchronized int getRowCount() {
            return (rowData.size());
        }

        public int getColumnCount() {
            return (columnNames.length);
        }

        public DomainEntry getDomainAt(int row) {
            return ((DomainEntry) rowData.get(row));
        }

        public synchronized Object getValueAt(int row, int col) {
            // A row past the end throws IllegalArgumentException with the size in the message,
            // rather than failing inside the list.
            if (row >= rowData.size())
                throw new IllegalArgumentException(
                        "Row " + row + " too big for Whois table size " + rowData.size());

            DomainEntry e = (DomainEntry) rowData.get(row);
            WhoisInfo wi = e.getWhoisInfo();

            switch (col) {
            case 0:
                return (e.getDomain());

            // Non-empty DNS data is joined, e.g. {"ns1","ns2"} gives "ns1, ns2". Otherwise a zero
            // timestamp gives the not-initialised text, and an empty array with a timestamp gives
            // the not-found text. A null array with a non-zero timestamp breaks out and returns
            // null, which StringRenderer shows as blank.
            case 1: {
                String[] dns = wi != null ? wi.getDns() : null;

                long ts = wi != null ? wi.getDnsTS() : 0;

                if ((dns != null) && (dns.length != 0)) {
                    return (StringHelper.join(dns, ", "));
                } else {
                    if (ts == 0) {
                        return (ConfigManager.getInstance().getString("plexdomain.gui.notinit"));
                    } else if ((dns != null) && (dns.length == 0)) {
                        return (ConfigManager.getInstance().getString("plexdomain.gui.notfound"));
                    }
                }

                break;
            }

            case 2: {
                // An entry without whois info yields Date(0), which ShortDateRenderer displays as
                // N/A.
                long ts = wi != null ? wi.getDnsTS() : 0;
                return (new Date(ts));
            }
            }

            return (null);
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    /**
     * Holds the undecorated model so the table can reach rowData and refresh methods directly,
     * even when getModel returns a decorator.
     */
    protected DnsTableModel model;

    public DnsTable(DomainManager dMgr, Comparator cmp) {
        super(new DnsTableModel(dMgr, cmp));

        setFormatOutput(false);

        TableModel tm = getModel();

        // getModel may return this model itself or a SortedTable.SortDecorator wrapping it; any
        // other model type stops construction.
        if (tm instanceof DnsTableModel) {
            this.model = (DnsTableModel) tm;
        } else if (tm instanceof SortedTable.SortDecorator) {
            this.model = (DnsTableModel) ((SortedTable.SortDecorator) tm).getRealModel();
        } else {
            throw new IllegalArgumentException("Unknown table model " + tm);
        }

        // Runs after the superclass constructor so the column model exists before renderers are
        // attached.
        this.model.refreshStructure(this);

        // uses extended selection model
        this.getSelectionModel().setSelectionMode(
                ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.getSelectionModel().addListSelectionListener(this);

        new FilePopupMenu(this);
        // Each property change from the manager leads to a full reload through propertyChange.
        dMgr.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent ev) {
        model.refreshData();
    }

    /**
     * Inserts one entry into the sorted rows without touching the manager; the next refreshData
     * clears the rows, so the entry survives only if the manager also holds it.
     */
    public void addDomain(DomainEntry de) {
        model.rowData.add(de);
        model.fireTableDataChanged();
    }

    /**
     * Empties only the displayed rows; the manager's data is unchanged and returns on the next
     * refresh.
     */
    public void clearFiles() {
        model.rowData.clear();
        model.fireTableDataChanged();
    }

    public void refreshData() {
        model.refreshData();
    }

    public void refreshStructure() {
        model.refreshStructure(this);
    }

    /**
     * The superclass handler runs first; events still adjusting are skipped so a drag selection
     * fires one domains event when it ends.
     */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);

        if (e.getValueIsAdjusting())
            return;

        fireDomainSelected();
    }

    protected void fireDomainSelected() {
        // When the selection is cleared the event still fires, carrying an empty list.
        ArrayList selected = getSelectedDomains();

        // 101: domains-selected event
        DispatcherSupport.getInstance().fireDomainsEvent(101, selected);
    }

    /**
     * Builds a new list on each call, in the order getSelectedRows gives, mapping each row index
     * through getDomainAt; no selection gives an empty list.
     */
    public ArrayList getSelectedDomains() {
        int[] rows = getSelectedRows();

        if ((rows == null) || (rows.length == 0)) {
            return (new ArrayList());
        }

        ArrayList selected = new ArrayList();

        for (int i = 0; i < rows.length; i++) {
            selected.add(model.getDomainAt(rows[i]));
        }

        return (selected);
    }

    /**
     * Shared by every IntRenderer and set up once when the class loads; the four-digit minimum
     * pads small values with leading zeros.
     */
    protected static NumberFormat nf;
    static {
        nf = NumberFormat.getInstance();
        nf.setMinimumIntegerDigits(4);
    }
}
