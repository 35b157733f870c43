/*
 * Lists a DomainManager's entries in a read-only table with six columns: domain name, WHOIS
 * status, created, updated and expiry dates, and IP address. WhoisTableModel keeps its own
 * SortedList of entries and reloads it from the manager on refreshData(). The table calls
 * refreshData() whenever the manager fires a property change. Each column gets a renderer that
 * shows missing data as N/A or blank. Each selection change, once it stops adjusting, is passed on
 * as a dispatcher event carrying the selected DomainEntry objects.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.SortedTable;
import com.telnorix.util.SortedList;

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
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Listens both to the manager's property changes and to its own selection model.
 */
public class WhoisTable extends DomainTable implements PropertyChangeListener,
		ListSelectionListener {
	/**
	 * The real model, even when the superclass wraps it in a sort decorator; row access and
	 * refreshes go through this reference.
	 */
	protected WhoisTableModel model;

	/*****************************************************************************
	 * Format short date
	 *****************************************************************************/
	public static class ShortDateRenderer extends JLabel implements
			TableCellRenderer {
		public ShortDateRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.CENTER);
			setOpaque(true); // MUST do this for background to show up.
		}

		public Component getTableCellRendererComponent(JTable table,
				Object obj, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// A cell holds a Date or null. A null or a time of 0 is shown as N/A; any other value
			// gets short text and the long form as its tooltip.
			Date dt = (Date) obj;
			if (dt == null || dt.getTime() == 0) {
				this.setText("N/A");
				this.setToolTipText("N/A");
			} else {
				this.setText(WhoisTable.shortDF.format(dt));
				this.setToolTipText(WhoisTable.longDF.format(dt));
			}

			// Colours are reset on every call because one label instance paints every row of its
			// column.
			if (isSelected) {
				this.setForeground(table.getSelectionForeground());
				this.setBackground(table.getSelectionBackground());
			} else {
				this.setForeground(table.getForeground());
				this.setBackground(table.getBackground());
			}
			return this;
		}
	}

	/*****************************************************************************
	 * Format int
	 *****************************************************************************/
	public static class IntRenderer extends JLabel implements TableCellRenderer {
		public IntRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.CENTER);
			setOpaque(true); // MUST do this for background to show up.
		}

		public Component getTableCellRendererComponent(JTable table,
				Object obj, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// A null cell is treated as -1 and shown as N/A. The tooltip keeps the formatted
			// number, which for -1 is padded text such as -0001.
			Integer intObj = (Integer) obj;
			if (intObj == null) {
				intObj = new Integer(-1);
			}
			String text = WhoisTable.nf.format(intObj);
			if (intObj.intValue() < 0) {
				this.setText("N/A");
				this.setToolTipText(text);
			} else {
				this.setText(text);
				this.setToolTipText(text);
			}

			if (isSelected) {
				this.setForeground(table.getSelectionForeground());
				this.setBackground(table.getSelectionBackground());
			} else {
				this.setForeground(table.getForeground());
				this.setBackground(table.getBackground());
			}
			return this;
		}
	}

	/******************************************************************************
	 * Format string column
	 ******************************************************************************/
	public static class StringRenderer extends JLabel implements
			TableCellRenderer {
		public StringRenderer(int horizontalAlignment) {
			super();
			setOpaque(true); // MUST do this for background to show up.
			setHorizontalAlignment(horizontalAlignment);
			setVerticalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object obj, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Null becomes an empty string so the label never keeps text from the previous cell.
			String value = (String) obj;
			if (value == null) {
				value = "";
			}
			this.setText(value);

			this.setToolTipText(value);

			if (isSelected) {
				this.setForeground(table.getSelectionForeground());
				this.setBackground(table.getSelectionBackground());
			} else {
				this.setForeground(table.getForeground());
				this.setBackground(table.getBackground());
			}

			return this;
		}
	}

	/*****************************************************************************
	 * Table Model
	 *****************************************************************************/
	public static class WhoisTableModel extends AbstractTableModel {

		/**
		 * Row list built with cmp; addDomain() and clearFiles() edit it directly.
		 */
		protected SortedList rowData;
		protected DomainManager dMgr;
		protected JTable mytable;
		protected Comparator cmp;
		/**
		 * The order must match the column indices used by getValueAt() and refreshStructure().
		 */
		protected String[] columnNames = { ConfigManager.getInstance()
				.getString("plexdomain.gui.domain"),
				ConfigManager.getInstance().getString("plexdomain.gui.status"),
				ConfigManager.getInstance()
						.getString("plexdomain.gui.created"),
				ConfigManager.getInstance().getString("plexdomain.gui.updated"),
				ConfigManager.getInstance().getString("plexdomain.gui.expires"),
				ConfigManager.getInstance().getString("plexdomain.gui.ipaddr") };

		public WhoisTableModel(DomainManager dMgr, Comparator mycmp) {
			super();
			this.dMgr = dMgr;
			// With no comparator given, rows are kept by DomainEntry.NAME_CMP.
			if (mycmp == null) {
				mycmp = DomainEntry.NAME_CMP;
			}
			this.cmp = mycmp;
			this.rowData = new SortedList(mycmp);
		}

		/**
		 * Replaces all rows with the manager's current list and tells listeners the whole table
		 * changed.
		 */
		protected void refreshData() {
			rowData.clear();
			if (dMgr != null) {
				rowData.add(dMgr.getAllAsList());
			}
			this.fireTableDataChanged();
		}

		/**
		 * Also binds renderers to columns 0 to 5: string renderers for name, status and address,
		 * and date renderers for the three dates. Any change to these indices must follow
		 * columnNames and getValueAt().
		 */
		protected void refreshStructure(WhoisTable table) {
			this.mytable = table;
			rowData.clear();
			if (dMgr != null) {
				rowData.add(dMgr.getAllAsList());
			}

			table.getColumnModel().getColumn(0).setCellRenderer(
					new StringRenderer(SwingConstants.LEFT));
			table.getColumnModel().getColumn(1).setCellRenderer(
					new StringRenderer(SwingConstants.CENTER));
			table.getColumnModel().getColumn(2).setCellRenderer(
					new ShortDateRenderer());
			table.getColumnModel().getColumn(3).setCellRenderer(
					new ShortDateRenderer());
			table.getColumnModel().getColumn(4).setCellRenderer(
					new ShortDateRenderer());
			table.getColumnModel().getColumn(5).setCellRenderer(
					new StringRenderer(SwingConstants.CENTER));

			this.fireTableDataChanged();
		}

		public String getColumnName(int column) {
			return columnNames[column].toString();
		}

		/**
		 * The class is taken from row 0.
		 */
		public Class getColumnClass(int column) {
			// An empty table or an empty first cell gives Object.
			Object value = getRowCount() == 0 ? null : getValueAt(0, column);
			return value == null ? Object.class : value.getClass();
		}

		public synchronized int getRowCount() {
			return rowData.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public DomainEntry getDomainAt(int row) {
			return (DomainEntry) rowData.get(row);
		}

		/**
		 * A row past the end raises IllegalArgumentException naming both numbers. An entry without
		 * WhoisInfo gives null in every column except the name, which the renderers show as N/A or
		 * blank.
		 */
		public synchronized Object getValueAt(int row, int col) {
			if (row >= rowData.size()) {
				throw new IllegalArgumentException("Row " + row
						+ " too big for Whois table size " + rowData.size());
			}
			DomainEntry def = (DomainEntry) rowData.get(row);
			WhoisInfo whoisInfo = def.getWhoisInfo();

			Object value = null;
			switch (col) {
			case 0:
				value = def.getDomain();
				break;
			case 1:
				value = whoisInfo != null ? whoisInfo.getStatus() : null;
				break;
			case 2:
				// Date columns wrap the raw times in Date for the date renderer, where a 0 time
				// appears as N/A.
				value = whoisInfo != null ? new Date(whoisInfo.getCreated())
						: null;
				break;
			case 3:
				value = whoisInfo != null ? new Date(whoisInfo.getUpdated())
						: null;
				break;
			case 4:
				value = whoisInfo != null ? new Date(whoisInfo.getExpires())
						: null;
				break;
			case 5:
				value = (whoisInfo != null && whoisInfo.getAddress() != null) ? whoisInfo
						.getAddress().toString()
						: null;
				break;
			default:
				break;
			}

			return value;
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

	/******************************************************************************
	 * Table
	 ******************************************************************************/
	public WhoisTable(DomainManager dMgr, Comparator mycmp) {
		// The model is created here. The superclass may hand back a SortedTable.SortDecorator
		// around it, which is unwrapped below so that refresh calls reach the row list.
		super(new WhoisTableModel(dMgr, mycmp));
		this.setFormatOutput(false);

		TableModel m = this.getModel();
		if (m instanceof WhoisTableModel) {
			model = (WhoisTableModel) m;
		} else if (m instanceof SortedTable.SortDecorator) {
			SortedTable.SortDecorator sdm = (SortedTable.SortDecorator) m;
			model = (WhoisTableModel) sdm.getRealModel();
		} else {
			throw new IllegalArgumentException("Unknown table model " + m);
		}

		// Renderers and rows can be set only once the model reference is known.
		model.refreshStructure(this);

		this.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.getSelectionModel().addListSelectionListener(this);

		new FilePopupMenu(this);
		// dMgr must be non-null at this point; from here on, any property change on the manager
		// reloads the rows.
		dMgr.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent event) {
		model.refreshData();
	}

	/**
	 * A domain added only to the table is shown until the next reload from the manager.
	 */
	public void addDomain(DomainEntry def) {
		model.rowData.add(def);
		model.fireTableDataChanged();
	}

	/**
	 * The rows come back with the next reload from the manager.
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

	/*****************************************************************************
	 * listener
	 *****************************************************************************/
	public void valueChanged(ListSelectionEvent evt) {
		// Inherited handling runs first; the domains event is fired only once the selection stops
		// adjusting.
		super.valueChanged(evt);
		if (evt.getValueIsAdjusting())
			return;

		this.fireDomainSelected();
	}

	protected void fireDomainSelected() {
		ArrayList domains = getSelectedDomains();
		// Sends the selected entries, possibly an empty list, to the dispatcher with event code
		// 101.
		DispatcherSupport.getInstance().fireDomainsEvent(101, domains);
	}

	public ArrayList getSelectedDomains() {
		// Each selected row index is passed straight to the model. An empty selection yields a new
		// empty list, never null.
		int[] selected = getSelectedRows();
		if (selected == null || selected.length == 0) {
			return new ArrayList();
		}

		ArrayList files = new ArrayList();
		for (int i = 0; i < selected.length; ++i) {
			files.add(model.getDomainAt(selected[i]));
		}
		return files;
	}

	/******************************************************************************
	 * static section
	 ******************************************************************************/
	protected static NumberFormat nf = NumberFormat.getInstance();
	static {
		// Integers are padded to at least four digits: 7 formats as 0007, while 12345 keeps all
		// five digits.
		nf.setMinimumIntegerDigits(4);
	}
}
