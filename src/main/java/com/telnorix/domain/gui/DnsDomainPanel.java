/*
 * Runs DNS lookups on a pool thread over all domains of the current manager or only the rows
 * selected in the table, then refreshes the result table. Both buttons start the same
 * SearchProgress, differing only in the all flag. It resets the shared aborter, collects the
 * domains, runs the lookup and rebuilds the table on the event thread. Switching to another
 * manager through saveConfig drops the table, so the next rebuild creates one bound to the new
 * manager.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DnsDomainPanel extends AbstractDomainPanel {

	protected JButton dnsAllB;

	protected JButton dnsSelB;

	protected DnsTable table;

	protected JPanel centerP;

	/**
	 * Shared between runs; work() resets it before each lookup and cancelled() sets its abort
	 * flag.
	 */
	protected TaskAborter aborter;

	protected DomainAnalysisFrame frame;

	public class SearchProgress extends DownloadProgress {
		private boolean all;

		public SearchProgress(boolean all) throws Exception {
			// Set before download starts, since work() reads it to choose the domain list.
			this.all = all;
			download(ConfigManager.getInstance().getString(
					"plexdomain.gui.checkdns"), false);
		}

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
				aborter.reset();

				updateProgress("Looking up...", 10);

				// The row index is remembered before the lookup so the same position can be
				// selected again afterwards; -1 means no row was selected.
				int selectedIndex = -1;
				if (table != null) {
					selectedIndex = table.getSelectedRow();
				}

				ArrayList domains = null;
				// With all set, every domain of the manager is used in sorted order; otherwise
				// only the rows selected in the table.
				if (all) {
					domains = dMgr.getAllAsSortedList(null);
				} else {
					domains = table.getSelectedDomains();
				}
				DomainManager.dnsSearch(aborter, this, domains);

				addTable();
				// Reselect the row selected before the table was refreshed.
				if (selectedIndex != -1 && table != null) {
					// Reselection is skipped when the table is empty; the saved index is reused as
					// is.
					if (table.getModel().getRowCount() != 0) {
						table.getSelectionModel().setSelectionInterval(
								selectedIndex, selectedIndex);
						Rectangle rect = table.getCellRect(selectedIndex, 0,
								true);
						table.scrollRectToVisible(rect);
					}
				}
			} catch (Exception ex) {
				// Failures are only logged; no error event is fired.
				DomainMain.getInstance().log(
						getClass().getName() + "Failed to lookup dns", ex);
			}
		}
	}

	protected SearchProgress infoProgress;

	protected WhoisInfo info;

	public DnsDomainPanel(DomainAnalysisFrame frame, DomainManager dMgr)
			throws Exception {
		super(dMgr);
		this.frame = frame;
		aborter = new TaskAborter();
		this.setLayout(new BorderLayout());

		// this area used for the result table
		centerP = new JPanel();
		this.add(centerP, BorderLayout.CENTER);

		JPanel layoutP = new JPanel();
		layoutP.setLayout(new FlowLayout());
		this.add(layoutP, BorderLayout.NORTH);

		dnsAllB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.dns"));
		dnsAllB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.dnsall"));
		dnsAllB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Search24.gif")));
		// The lookup runs under a progress built on a pool thread, not on the event thread; a
		// failure to build the progress here fires an error event and is logged.
		dnsAllB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										infoProgress = new SearchProgress(true);
									} catch (Exception e) {
										DispatcherSupport.getInstance()
												.fireErrorEvent(
														"Failed to search", e);
										DomainMain
												.getInstance()
												.log(
														getClass().getName()
																+ "Failed to search",
														e);
									}
								}
							});
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to search", ex);

				}
			}
		});
		layoutP.add(dnsAllB);

		dnsSelB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.dns"));
		dnsSelB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.dnssel"));
		dnsSelB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Search16.gif")));
		// Works like the button above but for the selected rows only; a failure building the
		// progress here is only logged.
		dnsSelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										infoProgress = new SearchProgress(false);
									} catch (Exception e) {
										DomainMain
												.getInstance()
												.log(
														getClass().getName()
																+ "Failed to search",
														e);
									}
								}
							});
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to search", ex);
				}
			}
		});
		layoutP.add(dnsSelB);
		addTable();
	}

	/**
	 * Returns null when there is no table yet or no manager.
	 */
	public ArrayList getSelectedDomains() {
		if (table != null && dMgr != null) {
			return table.getSelectedDomains();
		}
		return null;

	}

	/**
	 * Called from the worker after a lookup, so the rebuild is moved onto the Swing event thread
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
		// Without a manager the centre stays empty with a plain border.
		if (dMgr != null) {
			centerP.setBorder(BorderFactory.createTitledBorder(ConfigManager
					.getInstance().messageFormatWithKey(
							"plexdomain.gui.domainresults",
							new Object[] { new Integer(dMgr.size()), "" })));

			// The DNS table is created once per manager and afterwards only reloads its rows, since its
			// columns do not depend on the config.
			if (table == null) {
				table = new DnsTable(dMgr, null);
			} else {
				table.refreshData();
			}
			table.setPreferredScrollableViewportSize(new Dimension(640, 200));

			JScrollPane sp = new JScrollPane(table);
			centerP.add(sp);

			table.setPreferredWidthForAll();

		} else {
			centerP.setBorder(BorderFactory.createEtchedBorder());
		}
		// Re-lays out the panel after replacing its contents and resizes the frame to fit.
		this.invalidate();
		this.validate();
		if (frame != null) {
			frame.pack();
		}
	}

	/**
	 * Only a different, non-null manager has an effect; clearing table makes the next _addTable
	 * build a DnsTable for it, since an existing table is otherwise only refreshed.
	 */
	public void saveConfig(DomainManager dMgr) throws Exception {
		if (dMgr != null && dMgr != this.dMgr) {
			this.dMgr = dMgr;
			table = null;
		}
	}

	/**
	 * Identifies the panel by the manager's file.
	 */
	public String toString() {
		return "DnsDomainPanel(" + dMgr.getFile() + ")";
	}
}
