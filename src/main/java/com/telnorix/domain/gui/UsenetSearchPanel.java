/*
 * Searches for names and email addresses by first and last name through UsenetEmailSearch and
 * lists the matches in a single-selection table inside the QueryDialog's results panel. The Find
 * button's listener passes the two field texts plus two empty strings to the search, then hands
 * the returned collection to showResults, which runs the rendering on the Swing event thread. Each
 * rendering builds a fresh UsenetModel and SortedTable that replace the previous ones, and the
 * model tracks the selected row. Any throwable from the search is reported as an error event
 * through DispatcherSupport.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.tools.UsenetEmailSearch;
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

/**
 * This class implements usenet search panel.
 * 
 */
public class UsenetSearchPanel extends QueryDialog {
	/**
	 * Each list element must be a String[] holding a name at index 0 and an email at index 1,
	 * matching columnNames; getValueAt casts and indexes directly, so any other element type or a
	 * shorter array throws.
	 */
	public static class UsenetModel extends AbstractTableModel implements
			ListSelectionListener {
		String[] columnNames = new String[] {
				ConfigManager.getInstance().getString("plexdomain.gui.name"),
				ConfigManager.getInstance().getString("plexdomain.gui.email") };
		ArrayList list;
		/**
		 * Row index taken from the owner's table, or -1 when the shown collection was empty;
		 * clearing the selection leaves the last value in place.
		 */
		int selected;
		private final UsenetSearchPanel owner;

		/**
		 * Copies the elements into a new ArrayList, so later changes to the caller's collection do
		 * not reach the table; a null collection fails at iterator().
		 */
		UsenetModel(UsenetSearchPanel owner, Collection aList) {
			this.owner = owner;
			this.list = new ArrayList();
			for (Iterator i = aList.iterator(); i.hasNext();) {
				list.add(i.next());
			}
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public int getRowCount() {
			return list.size();
		}

		public Object getValueAt(int row, int col) {
			String[] e = (String[]) list.get(row);
			return e[col];
		}

		public void valueChanged(ListSelectionEvent e) {
			// Ignore extra messages.
			if (e.getValueIsAdjusting()) {
				return;
			}

			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			if (lsm.isSelectionEmpty()) {
				// no rows are selected
			} else {
				// Reads the row from the owner's table rather than from the event, which is enough
				// because the table allows a single selection.
				selected = owner.table.getSelectedRow();
			}
		}
	}

	protected UsenetModel model;
	protected SortedTable table;

	/**
	 * Constructs usenet search panel.
	 */
	public UsenetSearchPanel() {
		super(ConfigManager.getInstance().getString(
				"plexdomain.gui.usenetsearchDesc"));
		this.inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));

		JPanel jp = new JPanel();
		jp.setLayout(new FlowLayout(FlowLayout.LEFT));
		jp.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.firstname")));
		final PastableField firstF = new PastableField(this, 20);
		jp.add(firstF);
		jp.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.lastname")));
		final PastableField lastF = new PastableField(this, 20);
		jp.add(lastF);
		this.inputPanel.add(jp);

		jp = new JPanel();
		jp.setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton jb = new GenericButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.find"));
		jp.add(jb);
		this.inputPanel.add(jp);

		jb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Collection loc = UsenetEmailSearch.search(firstF.getText(),
							lastF.getText(), "", "");
					showResults(loc);
				} catch (Throwable t) {
					DispatcherSupport.getInstance()
							.fireErrorEvent(
									getClass().getName()
											+ ".actionPerformed failed", t);
				}
			}
		});
	}

	/**
	 * May be called from any thread; off the event thread it queues the work with invokeLater and
	 * returns before the new table exists.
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

	private void _showResults(Collection c) {
		this.model = new UsenetModel(this, c);
		this.table = new SortedTable(model);
		this.table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		// Listen for when the selection changes.
		table.getSelectionModel().addListSelectionListener(model);
		// Select the first row
		if (model.list.size() > 0) {
			// Selecting row 0 also fires valueChanged; setting selected directly keeps the value
			// correct whichever runs first.
			table.getSelectionModel().setSelectionInterval(0, 0);
			model.selected = 0;
		} else {
			model.selected = -1;
		}

		// Drops the previous results table so repeated searches replace it instead of stacking.
		this.resultsPanel.removeAll();
		this.resultsPanel.setLayout(new BorderLayout());
		this.resultsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		if (this.dialog != null) {
			this.dialog.pack();
		}
		// Centers on the frame's size, not its position: a 1000x800 frame and a 400x300 dialog
		// give location (300, 250).
		Dimension d = DomainMain.getInstance().getFrame().getSize();
		this.dialog.setLocation(d.width / 2 - this.dialog.getSize().width / 2,
				d.height / 2 - this.dialog.getSize().height / 2);
	}
}
