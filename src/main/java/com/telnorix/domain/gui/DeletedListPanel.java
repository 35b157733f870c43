/*
 * Presents a search form over lists of deleted domains grouped by TLD and name length, runs the
 * chosen search in the background and shows the results in a table. The constructor fetches all
 * lists once and splits them by TLD and by the excludeHN flag into two parallel 2-D arrays. The
 * combo boxes then index straight into those arrays: the TLD box picks the row and the length box
 * picks the entry. Changing the TLD or the checkbox rebuilds the length choices, which in turn
 * rebuilds the total and the max-results choices. A fetch copies the form into the manager's
 * config, searches, then rebuilds the table on the event thread.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DeletedListPanel extends AbstractDomainPanel {
	/**
	 * Per-TLD entries whose excludeHN flag is false, indexed [position in TLDS][position in
	 * lengthCB]; xdlist holds the entries whose flag is true in the same layout.
	 */
	protected DomainHelper.DeletedList dlist[][];
	protected DomainHelper.DeletedList xdlist[][];
	protected JComboBox tldCB;
	protected JComboBox lengthCB;
	/**
	 * Snapshot of the manager's config taken after each table rebuild; the next rebuild compares
	 * against it to choose between reloading rows and rebuilding columns.
	 */
	protected DomainConfig saveConfig;

	protected PastableField totalF;
	protected JComboBox maxResultsCB;
	protected JCheckBox excludeHNCB;
	protected JComboBox domainDurationCB;
	protected JButton searchB;
	protected DomainTable table;
	protected JPanel centerP;

	/**
	 * Total for the selected TLD and length, -1 until refreshTotals first finds a selection.
	 */
	protected int totalN = -1;
	/**
	 * Shared by both progress classes; each work() resets it before running and each cancelled()
	 * sets its abort flag.
	 */
	protected TaskAborter aborter;
	protected DomainAnalysisFrame frame;
	/**
	 * Lets the result table appear even when the manager holds no domains, e.g. after a search
	 * that found nothing.
	 */
	protected boolean initialized;

	public class FetchListProgress extends DownloadProgress {
		/**
		 * Starts the fetch at once; the work below runs under this progress and cancelled() stops
		 * it.
		 */
		public FetchListProgress() throws Exception {
			download(ConfigManager.getInstance().getString(
					"plexdomain.gui.searchingdll"), true);
		}

		public void cancelled() {
			try {
				// Signals the running search to stop, then re-enables the form so a new search can
				// be started.
				aborter.setAbort(true);
				searchEnd();
			} catch (Exception ex) {
				DomainMain.getInstance().log(
						getClass().getName() + ".FetchListProgress cancelled",
						ex);
			}
			super.cancelled();
		}

		public void work() {
			try {
				aborter.reset();
				// Writes the current form into the manager's config before searching, so the
				// search and the later table rebuild see the same settings; null keeps the current
				// manager.
				saveConfig(null);
				searchBegin();
				// The length box positions match the array refreshLength built from the same
				// table, so these two indices select one DeletedList entry.
				DomainHelper.DeletedList[][] list = excludeHNCB.isSelected() ? xdlist
						: dlist;
				dMgr.searchDeletedList(
						list[tldCB.getSelectedIndex()][lengthCB
								.getSelectedIndex()], aborter, this, false);
				// Marks a completed search so _addTable shows the table even with zero results;
				// any failure clears it so an empty table is hidden.
				initialized = true;
				addTable();
			} catch (Throwable ex) {
				initialized = false;
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to search", ex);
			} finally {
				// Runs on success and failure alike, so the controls are not left disabled after a
				// search.
				searchEnd();
			}
		}
	}

	protected FetchListProgress fetchProgress;

	public class InitListProgress extends DownloadProgress {
		DomainHelper.DeletedList xdd[];
		Exception ex;

		public InitListProgress() throws Exception {
			download(ConfigManager.getInstance().getString(
					"plexdomain.gui.initdll"), true);
		}

		public void cancelled() {
			try {
				aborter.setAbort(true);
			} catch (Exception ex) {
				DomainMain.getInstance().log(
						getClass().getName() + ".InitListProgress cancelled",
						ex);
			}
			super.cancelled();
		}

		public void work() {
			try {
				aborter.reset();
				// Fetches all deleted lists in one call; a failure is kept in ex for the
				// constructor to rethrow.
				xdd = DomainHelper.getDeletedList(aborter);
			} catch (Exception e) {
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to initialize", e);
				DomainMain.getInstance().log("Failed to initialize", e);
				ex = e;
			}
		}
	}

	public DeletedListPanel(DomainAnalysisFrame frame, DomainManager dMgr,
			boolean initialized) throws Exception {
		super(dMgr);
		this.frame = frame;
		this.initialized = initialized;
		aborter = new TaskAborter();

		tldCB = new JComboBox(TLDS);
		// The constructor reads the fetched list and any failure from this object right after
		// building it.
		InitListProgress p = new InitListProgress();
		if (p.ex != null) {
			throw p.ex;
		}
		DomainHelper.DeletedList xdd[] = p.xdd;
		ArrayList list[] = new ArrayList[TLDS.length];
		ArrayList xlist[] = new ArrayList[TLDS.length];
		for (int i = 0; i < TLDS.length; i++) {
			list[i] = new ArrayList();
			xlist[i] = new ArrayList();
		}

		// Each entry goes to the exclusion or plain bucket of the TLD it matches
		// case-insensitively; an entry whose TLD is not in TLDS aborts construction, since no
		// combo index could reach it.
		for (int i = 0; i < xdd.length; i++) {
			boolean found = false;
			for (int k = 0; k < TLDS.length; k++) {
				if (xdd[i].excludeHN) {
					if (xdd[i].tld.equalsIgnoreCase(TLDS[k])) {
						xlist[k].add(xdd[i]);
						found = true;
						break;
					}
				} else {
					if (xdd[i].tld.equalsIgnoreCase(TLDS[k])) {
						list[k].add(xdd[i]);
						found = true;
						break;
					}
				}
			}
			if (!found) {
				throw new IllegalArgumentException(
						"Internal error: failed to find TLD for " + xdd[i]);
			}
		}

		// Copies the buckets into typed arrays, keeping the fetch order within each TLD, which is
		// also the order the length box lists.
		dlist = new DomainHelper.DeletedList[TLDS.length][];
		xdlist = new DomainHelper.DeletedList[TLDS.length][];
		for (int i = 0; i < TLDS.length; i++) {
			dlist[i] = new DomainHelper.DeletedList[list[i].size()];
			for (int j = 0; j < list[i].size(); j++) {
				dlist[i][j] = (DomainHelper.DeletedList) list[i].get(j);
			}

			xdlist[i] = new DomainHelper.DeletedList[xlist[i].size()];
			for (int j = 0; j < xlist[i].size(); j++) {
				xdlist[i][j] = (DomainHelper.DeletedList) xlist[i].get(j);
			}
		}

		// content panel
		this.setLayout(new BorderLayout());

		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.CENTER));
		this.add(p1, BorderLayout.NORTH);

		// layout contains query panel and button panel
		JPanel layoutP = new JPanel();
		layoutP.setLayout(new FlowLayout());
		p1.add(layoutP);

		// query panel
		JPanel queryP = new JPanel();
		queryP.setLayout(new FlowLayout());
		queryP.setBorder(BorderFactory.createEtchedBorder());
		JLabel tldL = new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.tld"));
		tldL.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.tldDesc"));
		queryP.add(tldL);

		queryP.add(tldCB);
		// Picking a TLD or toggling the checkbox changes which row of the arrays is shown, so both
		// rebuild the length choices.
		tldCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				refreshLength();
			}
		});

		queryP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.length")));
		lengthCB = new JComboBox();
		lengthCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshTotals();
			}
		});

		queryP.add(lengthCB);

		excludeHNCB = new JCheckBox(ConfigManager.getInstance().getString(
				"plexdomain.gui.excludenumhyp"));
		// Global default; loadConfig below overrides it from the manager's own config when one
		// exists.
		excludeHNCB.setSelected(ConfigManager.getInstance()
				.isExcludeNumbers());
		excludeHNCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				refreshLength();
			}
		});

		queryP.add(excludeHNCB);

		queryP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.total")));
		totalF = new PastableField(this, 5);
		totalF.setEditable(false);
		queryP.add(totalF);

		queryP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.max"), JLabel.CENTER));
		maxResultsCB = new JComboBox();
		queryP.add(maxResultsCB);

		layoutP.add(queryP);

		// main panel
		centerP = new JPanel();
		this.add(centerP, BorderLayout.CENTER);

		// button panel
		JPanel resultP = new JPanel();
		resultP.setLayout(new FlowLayout());
		layoutP.add(resultP);

		searchB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.fetch"));
		searchB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.fetch"));
		searchB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Search24.gif")));
		searchB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The progress is built, and so the search started, on a pool thread rather
					// than the event thread; only a failure to get a thread clears initialized
					// here.
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										fetchProgress = new FetchListProgress();
									} catch (Exception e) {
										DomainMain
												.getInstance()
												.log(getClass().getName()
														+ "Failed to search", e);
									}
								}
							});
				} catch (Exception ex) {
					DeletedListPanel.this.initialized = false;
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to search", ex);
				}
			}
		});
		resultP.add(searchB);

		// Restores the saved choices first, enables the controls, then builds the length and
		// max-results boxes from that state and shows any existing results.
		loadConfig();
		searchEnd();
		refreshLength();
		addTable();
	}

	/**
	 * Returns null when there is no table yet or no manager.
	 */
	public ArrayList getSelectedDomains() {
		if (this.table != null && dMgr != null) {
			return table.getSelectedDomains();
		}
		return null;
	}

	public void setInitialized(boolean flag) {
		initialized = flag;
	}

	/**
	 * Worker threads call this after a search, so the rebuild is moved onto the Swing event thread
	 * when needed.
	 */
	public void addTable() {
		if (SwingUtilities.isEventDispatchThread()) {
			_addTable();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_addTable();
				}
			});
		}
	}

	private void _addTable() {
		centerP.removeAll();
		centerP.setLayout(new BorderLayout());
		// Shows the table only with a manager that has results or after a completed search;
		// otherwise the centre is left empty with a plain border.
		if (dMgr != null && (dMgr.size() > 0 || initialized)) {
			int maxResults = -1;
			if (maxResults > 0) {
				centerP
						.setBorder(BorderFactory.createTitledBorder(ConfigManager
								.getInstance().messageFormatWithKey(
										"plexdomain.gui.domainresults",
										new Object[] { new Integer(dMgr.size()),
												"[" + maxResults + "]" })));
			} else {
				// The title shows the domain count when there are results, and blank arguments for
				// a completed search that found none.
				if (dMgr.size() > 0)
					centerP
							.setBorder(BorderFactory.createTitledBorder(ConfigManager
									.getInstance().messageFormatWithKey(
											"plexdomain.gui.domainresults",
											new Object[] {
													new Integer(dMgr.size()),
													"" })));
				else
					centerP.setBorder(BorderFactory
							.createTitledBorder(ConfigManager.getInstance()
									.messageFormatWithKey(
											"plexdomain.gui.domainresults",
											new Object[] { "", "" })));
			}

			// The table is created once; later it only reloads rows if the config equals the last
			// snapshot, and rebuilds its structure when the config differs or no snapshot exists
			// yet.
			if (table == null) {
				table = new DomainTable(dMgr, null, false);
			} else {
				if (saveConfig != null
						&& dMgr.getConfig().isSame(saveConfig)) {
					table.refreshData();
				} else {
					table.refreshStructure();
				}
			}
			// A copy rather than the live object, so later edits to the manager's config show up
			// as a difference at the next rebuild.
			saveConfig = dMgr.getConfig().copy();
			// Set the table panel size
			table.setPreferredScrollableViewportSize(new Dimension(640, 200));

			JScrollPane sp = new JScrollPane(table);
			centerP.add(sp);

			table.setPreferredWidthForAll();

		} else {
			centerP.setBorder(BorderFactory.createEtchedBorder());
		}
		// Re-lays out the panel after replacing its contents and resizes the frame to fit the new
		// table.
		this.invalidate();
		this.validate();
		if (frame != null) {
			frame.pack();
		}
	}

	/**
	 * Re-enables every input; called at construction, after each fetch and on cancel.
	 */
	protected void searchEnd() {
		maxResultsCB.setEnabled(true);
		tldCB.setEnabled(true);
		lengthCB.setEnabled(true);
		totalF.setEnabled(true);
		excludeHNCB.setEnabled(true);
		searchB.setEnabled(true);
	}

	protected void searchBegin() {
	}

	/**
	 * Copies TLD, length and exclusion flag from the manager's config into the form; does nothing
	 * without a manager or config.
	 */
	public void loadConfig() {
		if (dMgr == null || !dMgr.hasConfig()) {
			return;
		}
		setIndex(tldCB, dMgr.getConfig().getTld());
		if (dMgr.getConfig().hasLength()) {
			setOp(lengthCB, dMgr.getConfig().getLength());
		}
		excludeHNCB.setSelected(dMgr.getConfig().isExcludeNumbers());
	}

	/**
	 * Selects the first item equal to tld ignoring case; an empty tld, empty box or no match
	 * leaves the selection as it was, and exceptions from the selection are swallowed or logged.
	 */
	protected void setIndex(JComboBox cb, String tld) {
		try {
			if (cb == null || cb.getItemCount() == 0 || tld == null
					|| tld.length() == 0) {
				return;
			}

			for (int i = 0; i < cb.getItemCount(); i++) {
				if (((String) cb.getItemAt(i)).equalsIgnoreCase(tld)) {
					try {
						if (cb.getItemCount() > i) {
							cb.setSelectedIndex(i);
						}
					} catch (RuntimeException e) {
					}
					return;
				}
			}
		} catch (Exception ex) {
			DomainMain.getInstance().log("Failed to set index " + tld, ex);
		}
	}

	/**
	 * Works like setIndex for a box of Integer items, matched by value; a negative op is ignored.
	 */
	protected void setOp(JComboBox cb, int op) {
		try {
			if (cb == null || cb.getItemCount() == 0 || op < 0) {
				return;
			}

			for (int i = 0; i < cb.getItemCount(); i++) {
				if (((Integer) cb.getItemAt(i)).intValue() == op) {
					try {
						if (cb.getItemCount() > i) {
							cb.setSelectedIndex(i);
						}
					} catch (RuntimeException e) {
					}
					return;
				}
			}
		} catch (Exception ex) {
			DomainMain.getInstance().log("Failed to set index ", ex);
		}
	}

	/**
	 * A non-null dMgr replaces the panel's manager before the form is written; with null the
	 * current one must exist. A config is created if the manager has none.
	 */
	public void saveConfig(DomainManager dMgr) throws Exception {

		if (dMgr != null && dMgr != this.dMgr) {
			this.dMgr = dMgr;
		}

		if (this.dMgr == null) {
			throw new IllegalArgumentException("Null domain-manager");
		}

		if (!this.dMgr.hasConfig()) {
			this.dMgr.setConfig(new DomainConfig());
		}
		DomainConfig config = this.dMgr.getConfig();
		config.setDomainType(6);
		// Derived from the selected position rather than the item value: index 0 gives 100, index
		// 2 gives 300.
		config.setMaxResults((maxResultsCB.getSelectedIndex() + 1) * 100);
		config.setTld((String) tldCB.getSelectedItem());
		config.setLength(((Integer) lengthCB.getSelectedItem()).intValue());
		config.setLengthOperator(0);
		config.setExcludeNumbers(excludeHNCB.isSelected());
	}

	/**
	 * Fills the length box with the lengths of the selected TLD's entries, from the exclusion
	 * arrays when the checkbox is set. The preferred default is the last entry matching the global
	 * default length, else the first; a length stored in the manager's config then wins if it is
	 * in the list.
	 */
	private void refreshLength() {
		if (lengthCB == null || tldCB == null) {
			return;
		}

		// Clearing fires the length listener with no selection, which refreshTotals ignores.
		lengthCB.removeAllItems();
		int tldIndex = tldCB.getSelectedIndex();
		int numDefault = 0;
		int defaultLength = ConfigManager.getInstance().getDDLength();
		DomainHelper.DeletedList list[][] = excludeHNCB.isSelected() ? xdlist : dlist;
		for (int i = 0; i < list[tldIndex].length; i++) {
			if (list[tldIndex][i].length == defaultLength) {
				numDefault = i;
			}
			lengthCB.addItem(new Integer(list[tldIndex][i].length));
		}
		try {
			if (lengthCB.getItemCount() > numDefault) {
				lengthCB.setSelectedIndex(numDefault);
			}
		} catch (RuntimeException e) {
		}
		if (dMgr.getConfig().hasLength()) {
			setOp(lengthCB, dMgr.getConfig().getLength());
		}
		refreshTotals();
	}

	/**
	 * Shows the selected entry's total and offers max-results choices in steps of 100, up to the
	 * smaller of the total and the global maximum. Example: a total of 450 with a global maximum
	 * of 1000 gives 100, 200, 300, 400, then 450 appended last; a total below 100 gives a single
	 * choice equal to it.
	 */
	private void refreshTotals() {
		if (lengthCB == null || tldCB == null || totalF == null) {
			return;
		}
		int tldIndex = tldCB.getSelectedIndex();
		int maxIndex = lengthCB.getSelectedIndex();
		// nothing selected while the length list is being rebuilt
		if (tldIndex < 0 || maxIndex < 0) {
			return;
		}
		DomainHelper.DeletedList list[][] = excludeHNCB.isSelected() ? xdlist : dlist;
		totalN = list[tldIndex][maxIndex].total;
		totalF.setText(String.valueOf(totalN));
		maxResultsCB.removeAllItems();
		if (totalN < 100) {
			maxResultsCB.addItem(new Integer(totalN));
			return;
		}
		int maxResultsDefault = ConfigManager.getInstance()
				.getMaxResults();
		int maxResults = maxResultsDefault;
		if (totalN < maxResults) {
			maxResults = totalN;
		}
		int lastMaxResultsDefault = ConfigManager.getInstance()
				.getLastMaxResults();
		int numDefault = 0;
		int last = 0;
		int step = 100;
		// j tracks the position of i so the last-used maximum can be preselected; with a last
		// value of 300 the third choice, index 2, is selected.
		for (int i = step, j = 0; i <= maxResults; i += step, j++) {
			maxResultsCB.addItem(new Integer(i));
			last = i;
			if (i == lastMaxResultsDefault) {
				numDefault = j;
			}
		}
		// When the total, not the global maximum, is the cap and it is not a multiple of 100, it
		// is appended so the full total stays selectable.
		if (maxResults < maxResultsDefault) {
			if (last != maxResults) {
				maxResultsCB.addItem(new Integer(maxResults));
			}
		}
		try {
			if (maxResultsCB.getItemCount() > numDefault) {
				maxResultsCB.setSelectedIndex(numDefault);
			}
		} catch (RuntimeException e) {
		}
	}
}
