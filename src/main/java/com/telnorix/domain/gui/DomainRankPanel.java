/*
 * Builds a Swing panel where the user enters a keyword and a domain, chooses how many results to
 * scan and which search engines to query, then checks the domain's rank and link popularity and
 * can track or chart it. The Search button checks the fields and starts a SearchProgress on a
 * pooled thread. Its work method calls saveConfig, which creates a new TrackDomainEntry and
 * tracker from DomainManagerFactory when the domain or keywords change, and then asks the entry to
 * fill in its ranks. Results reach the screen through updateOutput, which rebuilds the table on
 * the event dispatch thread. The track and show buttons also call saveConfig first, then add or
 * update the entry in the current tracker and save it.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.TrackDomainEntry;
import com.telnorix.domain.TrackDomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.gui.ReTextField;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Holds state shared by the button handlers and the background search: entry, dMgr, odomain,
 * okeywords and aborter. saveConfig is the one place where entry and dMgr are replaced to match
 * the text fields.
 */
public class DomainRankPanel extends JPanel {
	/**
	 * Input fields for the search expression and the domain. Their focus listeners clear the help
	 * text when focus arrives, and the Search button clears it too, so the help text is never
	 * searched.
	 */
	protected PastableField keywordF, domainF;

	/**
	 * Offers multiples of 100 up to the configured maximum. saveConfig turns the selected index
	 * back into a count.
	 */
	protected JComboBox maxResultsCB;

	protected JCheckBox teomaCB, allthewebCB, altavistaCB, msnCB, aolCB,
			hotbotCB, lycosCB, looksmartCB, dmozCB, googleCB, yahooCB,
			yahooDirCB, dmozDirCB;

	/**
	 * Set only by showDialog. While it is null, _updateOutput rebuilds the table but does not
	 * re-pack or move any window.
	 */
	protected JDialog dialog;

	/**
	 * The entry whose ranks are searched and shown. It starts as a track copy of the constructor
	 * argument, or null. Once it exists, an empty domain field never sets it back to null.
	 */
	protected TrackDomainEntry entry;

	protected JButton searchB;

	protected JButton trackRankB;

	protected JButton showRankB;

	protected JPanel centerP;

	/**
	 * Shared by the search and its cancel action. work resets it before each run, and cancelled
	 * sets the abort flag that initializeRank receives.
	 */
	protected TaskAborter aborter;

	/**
	 * Holds the most recently started search. It is assigned on the pool thread once the
	 * SearchProgress constructor returns.
	 */
	protected SearchProgress searchProgress;

	/**
	 * The tracker for the current domain and keywords. It stays null until saveConfig runs with a
	 * non-empty domain, and the track and show buttons refuse to work while it is null.
	 */
	protected TrackDomainManager dMgr;

	/**
	 * Progress window for one rank check. Its constructor passes the localized "checking rank"
	 * message and true to DownloadProgress.download.
	 */
	public class SearchProgress extends DownloadProgress {
		public SearchProgress() throws Exception {
			super.download(ConfigManager.getInstance().getString(
					"plexdomain.gui.checkingrank"), true);
		}

		/**
		 * Sets the abort flag before handing over to the parent class. If setting the flag fails,
		 * the failure is logged and the parent's cancel still runs.
		 */
		public void cancelled() {
			try {
				aborter.setAbort(true);
			} catch (Exception ex) {
				DomainMain.getInstance().log(
						"" + this.getClass().getName() + ".SearchProgress "
								+ "cancelled", ex);
			}
			super.cancelled();
		}

		/**
		 * Runs the whole search. Any failure, including the two empty-field checks, is logged
		 * rather than shown in a dialog. The finally block refreshes the table whether the search
		 * finishes, fails or is aborted.
		 */
		public void work() {
			try {
				// Clears any abort left over from an earlier cancelled search, so a new search
				// does not stop at once.
				aborter.reset();
				if (domainF.getText().trim().length() == 0) {
					throw new IllegalArgumentException(
							"Please specify domain name");
				}
				if (keywordF.getText().trim().length() == 0) {
					throw new IllegalArgumentException("Please specify keyword");
				}
				// Must come before initializeRank: saveConfig may replace entry and dMgr, and it
				// copies the checkbox and result-count choices into the config that is passed
				// next.
				saveConfig();
				// Gets the config from the manager that saveConfig just settled on, and passes
				// this progress object as the third argument.
				entry.initializeRank(dMgr.getConfig(), aborter, this);
			} catch (Exception ex) {
				DomainMain.getInstance().log(
						this.getClass().getName() + ".Failed to search", ex);
			} finally {
				updateOutput();
			}
		}
	}

	/**
	 * Lays out, top to bottom, a row with the inputs and buttons, a titled grid of engine
	 * checkboxes, and a center panel for the result table. It ends by calling loadConfig and
	 * updateOutput, so a passed-in entry's ranks show at once.
	 */
	public DomainRankPanel(final DomainEntry e) {
		// Works on a track copy, so the caller's DomainEntry is not the object that later searches
		// and setDomain calls change.
		this.entry = e == null ? null : e.copyAsTrack();
		final String domain = this.entry == null ? null : this.entry.getDomain();
		this.aborter = new TaskAborter();
		this.setLayout(new BorderLayout());
		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		this.add(jp, BorderLayout.NORTH);

		JPanel pnlR = new JPanel();
		pnlR.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel keywordsL = new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.keywords"), JLabel.CENTER);
		pnlR.add(keywordsL);
		keywordF = new PastableField(this, keywordHelp, 15);
		try {
			keywordF.addTextListener(new ReTextField.TextListener() {
				public void setText(String text) {
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException ee) {
		}
		// Removes the help text when the user clicks into a field that still contains it, so the
		// user does not have to delete it by hand.
		keywordF.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (keywordF.getText().indexOf(keywordHelp) != -1)
				keywordF.setText("");
			}

			public void focusLost(FocusEvent e) {
			}
		});
		pnlR.add(keywordF);
		pnlR.add(new JSeparator());

		JLabel domainL = new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.domain"), JLabel.CENTER);
		domainL.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.domainhelp"));
		pnlR.add(domainL);
		domainF = new PastableField(this, domainHelp, 15);
		try {
			domainF.addTextListener(new ReTextField.TextListener() {
				public void setText(String text) {
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException ee) {
		}
		// Prefills the domain field from the given entry. The keyword field gets no prefill.
		if (domain != null)
			domainF.setText(domain);
		domainF.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (domainF.getText().indexOf(domainHelp) != -1)
				domainF.setText("");
			}

			public void focusLost(FocusEvent e) {
			}
		});
		pnlR.add(domainF);

		JLabel intopL = new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.intop"), JLabel.CENTER);
		pnlR.add(intopL);
		this.maxResultsCB = new JComboBox();
		// Builds the result-count choices. For example, with max 500 and a last value of 300, the
		// items are "100" to "500" and 300 matches at j=2, so index 2 is selected. A last value
		// that is not a listed multiple leaves the selection at the first item.
		final int max = ConfigManager.getInstance().getMaxResults();
		int i = ConfigManager.getInstance().getLastMaxResults();
		int s = 0;
		int j = 0;
		for (int c = 100; c <= max; c += 100, j++) {
			this.maxResultsCB.addItem("" + c);
			if (c == i)
				s = j;
		}
		// With a maximum below 100 the list is empty. Both sides are then 0, so no index is set
		// and getSelectedIndex later returns -1.
		if (this.maxResultsCB.getItemCount() > s)
			this.maxResultsCB.setSelectedIndex(s);
		pnlR.add(this.maxResultsCB);
		jp.add(pnlR);

		final JPanel pnlSearchEgines = new JPanel();
		final Border border = BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("plexdomain.gui.checkpopularity"));
		pnlSearchEgines.setBorder(border);
		// Two rows of eight cells leave room for all thirteen engine checkboxes.
		pnlSearchEgines.setLayout(new GridLayout(2, 8));
		this.altavistaCB = new JCheckBox("Altavista");
		this.altavistaCB.setSelected(ConfigManager.getInstance()
				.isSearchEngine("Altavista"));
		pnlSearchEgines.add(this.altavistaCB);

		this.allthewebCB = new JCheckBox("AllTheWeb");
		this.allthewebCB.setSelected(ConfigManager.getInstance()
				.isSearchEngine("AllTheWeb"));
		pnlSearchEgines.add(this.allthewebCB);

		this.teomaCB = new JCheckBox("Teoma");
		this.teomaCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Teoma"));
		pnlSearchEgines.add(this.teomaCB);

		this.aolCB = new JCheckBox("AOL");
		this.aolCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"AOL"));
		pnlSearchEgines.add(this.aolCB);

		this.hotbotCB = new JCheckBox("Hotbot");
		this.hotbotCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Hotbot"));
		pnlSearchEgines.add(this.hotbotCB);

		this.lycosCB = new JCheckBox("Lycos");
		this.lycosCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Lycos"));
		pnlSearchEgines.add(this.lycosCB);

		this.googleCB = new JCheckBox("Google");
		this.googleCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Google"));
		pnlSearchEgines.add(this.googleCB);

		this.dmozCB = new JCheckBox("Dmoz");
		this.dmozCB
				.setSelected(ConfigManager.getInstance().isSearchEngine("Dmoz"));
		pnlSearchEgines.add(this.dmozCB);

		this.dmozDirCB = new JCheckBox("Dmoz-Directory");
		this.dmozDirCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Dmoz-Directory"));
		pnlSearchEgines.add(this.dmozDirCB);

		this.looksmartCB = new JCheckBox("LookSmart");
		this.looksmartCB.setSelected(ConfigManager.getInstance()
				.isSearchEngine("LookSmart"));
		pnlSearchEgines.add(this.looksmartCB);

		this.msnCB = new JCheckBox("Msn");
		this.msnCB.setSelected(ConfigManager.getInstance()
				.isSearchEngine("Msn"));
		pnlSearchEgines.add(this.msnCB);

		this.yahooCB = new JCheckBox("Yahoo");
		this.yahooCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Yahoo"));
		pnlSearchEgines.add(this.yahooCB);

		this.yahooDirCB = new JCheckBox("Yahoo-Directory");
		this.yahooDirCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Yahoo-Directory"));
		pnlSearchEgines.add(this.yahooDirCB);

		// Each checkbox listener stores its choice straight away in the global ConfigManager
		// setting, which is where the checkbox's initial state came from. saveConfig copies the
		// same states into the tracker's own DomainConfig separately. A failed store is reported
		// through the dispatcher.
		this.altavistaCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Altavista",
							DomainRankPanel.this.altavistaCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});

		this.allthewebCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("AllTheWeb",
							DomainRankPanel.this.allthewebCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.teomaCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Teoma",
							DomainRankPanel.this.teomaCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.aolCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("AOL",
							DomainRankPanel.this.aolCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});

		this.hotbotCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Hotbot",
							DomainRankPanel.this.hotbotCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.lycosCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Lycos",
							DomainRankPanel.this.lycosCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.googleCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Google",
							DomainRankPanel.this.googleCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.dmozCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Dmoz",
							DomainRankPanel.this.dmozCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.looksmartCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("LookSmart",
							DomainRankPanel.this.looksmartCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.msnCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Msn",
							DomainRankPanel.this.msnCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.yahooCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Yahoo",
							DomainRankPanel.this.yahooCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.yahooDirCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine(
							"Yahoo-Directory",
							DomainRankPanel.this.yahooDirCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		this.dmozDirCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine(
							"Dmoz-Directory",
							DomainRankPanel.this.dmozDirCB.isSelected());
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		jp.add(pnlSearchEgines);
		this.centerP = new JPanel();
		this.add(this.centerP, BorderLayout.CENTER);

		JPanel flow = new JPanel();
		flow.setLayout(new FlowLayout());
		// The button group goes at the end of the input row, after the result-count box.
		pnlR.add(flow);
		searchB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.search"));
		searchB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.search"));
		searchB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Search24.gif")));
		// Checks the fields on the event dispatch thread and shows an error dialog for each empty
		// one, then moves the search onto a pooled thread so the UI stays responsive.
		searchB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Help text left in a field counts as empty input here, because it is cleared
					// before the length checks below.
					if (domainF.getText().indexOf(domainHelp) != -1)
						domainF.setText("");
					if (keywordF.getText().indexOf(keywordHelp) != -1)
						keywordF.setText("");

					if (domainF.getText().trim().length() == 0) {
						JOptionPane.showMessageDialog(DomainMain.getInstance()
								.getFrame(), ConfigManager.getInstance()
								.getString("plexdomain.gui.enterdomain"),
								ConfigManager.getInstance().getString(
										"plexdomain.gui.enterdomain"),
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					if (keywordF.getText().trim().length() == 0) {
						JOptionPane.showMessageDialog(DomainMain.getInstance()
								.getFrame(), ConfigManager.getInstance()
								.getString("plexdomain.gui.enterkeyword"),
								ConfigManager.getInstance().getString(
										"plexdomain.gui.enterkeyword"),
								JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The SearchProgress is constructed on the pool thread. Any failure while
					// constructing it is reported through the dispatcher instead of reaching the
					// event thread.
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										searchProgress = new SearchProgress();
									} catch (Exception ex) {
										DispatcherSupport.getInstance()
												.fireErrorEvent(
														"Failed to search", ex);
									}
								}
							});
				} catch (final Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to search", ex);
				}
			}
		});
		flow.add(searchB);

		trackRankB = new JButton("");
		trackRankB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.trackdomainrank"));
		trackRankB.setIcon(new ImageIcon(getClass().getResource(
				"/resources/images/BaggageIn.gif")));
		// Saves the current entry into the tracker. There must be a domain (so dMgr exists) and an
		// entry before anything is stored.
		trackRankB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Calls saveConfig first, so dMgr and entry match the fields as they are now
					// before the null checks run.
					saveConfig();
					if (DomainRankPanel.this.dMgr == null) {
						throw new IllegalArgumentException("No domain specified");
					}
					if (DomainRankPanel.this.entry == null) {
						throw new IllegalArgumentException(
								"Click Search to find ranking before tracking");
					}
					final String domain = domainF.getText().toLowerCase().trim();
					DomainRankPanel.this.entry.setDomain(domain);
					DomainRankPanel.this.entry.setDate(System
							.currentTimeMillis());
					// Tries add first. If it throws IllegalArgumentException, the entry is treated
					// as already present and updated in place.
					try {
						DomainRankPanel.this.dMgr.add(DomainRankPanel.this.entry,
								false);
					} catch (IllegalArgumentException ee) {
						DomainRankPanel.this.dMgr.update(DomainRankPanel.this.entry,
								DomainRankPanel.this.entry, false);
					}
					// After it is stored, the panel moves on to a fresh entry for the same domain,
					// stamped with the current time.
					DomainRankPanel.this.entry = new TrackDomainEntry(domain,
							3,
							System.currentTimeMillis());
					DomainRankPanel.this.dMgr.save();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to track domain", ex);
				}
			}
		});
		flow.add(trackRankB);

		showRankB = new JButton("");
		showRankB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.showdomainrank"));
		showRankB.setIcon(new ImageIcon(getClass().getResource(
				"/resources/images/LineGraph.gif")));
		// Saves any current entry into the tracker, like the track button but using safeSave, and
		// then opens the history view for that tracker. The history view opens even when entry is
		// null.
		showRankB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					DomainRankPanel.this.saveConfig();
					if (DomainRankPanel.this.dMgr == null) {
						throw new IllegalArgumentException("No domain specified");
					}
					// Unlike the track button, a missing entry is not an error here: the history
					// is shown without adding anything.
					if (DomainRankPanel.this.entry != null) {
						final String domain = domainF.getText().toLowerCase()
								.trim();
						DomainRankPanel.this.entry.setDomain(domain);
						DomainRankPanel.this.entry.setDate(System
								.currentTimeMillis());
						try {
							DomainRankPanel.this.dMgr.add(DomainRankPanel.this.entry,
									false);
						} catch (IllegalArgumentException ee) {
							DomainRankPanel.this.dMgr.update(DomainRankPanel.this.entry,
									DomainRankPanel.this.entry, false);
						}
						DomainRankPanel.this.entry = new TrackDomainEntry(domain,
								3,
								System.currentTimeMillis());
						DomainRankPanel.this.dMgr.safeSave();
					}
					// Passes dMgr, which this handler has already checked is not null, together
					// with false.
					DomainHistoryPanel dhp = new DomainHistoryPanel(dMgr, false);
					dhp.showDialog();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to show domain history", ex);
				}
			}
		});
		flow.add(showRankB);

		this.loadConfig();
		this.updateOutput();
	}

	/**
	 * Wraps the panel in a message pane whose only option is Close. The dialog is modal, so the
	 * call blocks until it is closed. It is kept in dialog so later result updates can re-pack and
	 * re-center it.
	 */
	public void showDialog() {
		Object[] options = { ConfigManager.getInstance().getString(
				"plexdomain.gui.close") };
		JOptionPane pane = new JOptionPane(this,
				JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				options);
		dialog = pane.createDialog(DomainMain.getInstance().getFrame(),
				ConfigManager.getInstance().getString(
						"plexdomain.gui.checkingrank"));
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
	}

	protected static NumberFormat nf = NumberFormat.getInstance();
	static {
		nf.setGroupingUsed(true);
	}

	/**
	 * Negative values become blank cells. Zero and positive values get grouping separators in the
	 * default locale, for example 12345 gives "12,345" where commas are the grouping mark.
	 */
	protected static String format(int p) {
		if (p < 0) return "";
		else return nf.format(p);
	}

	protected static JLabel newJLabel(int val) {
		return new JLabel(format(val));
	}

	/**
	 * Can be called from any thread. Off the event dispatch thread the rebuild is queued with
	 * invokeLater, so Swing components are only touched on that thread.
	 */
	protected void updateOutput() {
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

	/**
	 * Throws away and rebuilds the whole center panel on every call, with one row per engine
	 * showing the formatted popularity and rank from entry.
	 */
	private void _updateOutput() {
		this.centerP.removeAll();
		this.centerP.setLayout(new BorderLayout());
		// With no entry the center panel is left empty, after the old table has already been
		// removed.
		if (this.entry == null)
			return;
		final String[] columnNames = {
				ConfigManager.getInstance().getString("plexdomain.gui.domain"),
				ConfigManager.getInstance()
						.getString("plexdomain.gui.totlinks"),
				ConfigManager.getInstance()
						.getString("plexdomain.gui.rank"), };
		// The row order and engine names here are separate from the checkbox list above. Changing
		// one does not change the other.
		final Object[][] rows = {
				{
						"Altavista",
						format(this.entry.getAltavistaPopularity()),
						format(this.entry.getAltavistaRank()) },
				{
						"AllTheWeb",
						format(this.entry.getAllthewebPopularity()),
						format(this.entry.getAllthewebRank()) },
				{
						"Teoma",
						format(this.entry.getTeomaPopularity()),
						format(this.entry.getTeomaRank()) },
				{
						"AOL",
						format(this.entry.getAolPopularity()),
						format(this.entry.getAolRank()) },
				{
						"Hotbot",
						format(this.entry.getHotbotPopularity()),
						format(this.entry.getHotbotRank()) },
				{
						"Lycos",
						format(this.entry.getLycosPopularity()),
						format(this.entry.getLycosRank()) },
				{
						"Google",
						format(this.entry.getGooglePopularity()),
						format(this.entry.getGoogleRank()) },
				{
						"Dmoz",
						format(this.entry.getDmozPopularity()),
						format(this.entry.getDmozRank()) },
				{
						"LookSmart",
						format(this.entry.getLooksmartPopularity()),
						format(this.entry.getLooksmartRank()) },
				{
						"Msn",
						format(this.entry.getMsnPopularity()),
						format(this.entry.getMsnRank()) },
				{
						"Yahoo",
						format(this.entry.getYahooPopularity()),
						format(this.entry.getYahooRank()) }, };
		JTable table = new JTable(rows, columnNames);
		table.setPreferredScrollableViewportSize(new Dimension(640, 200));
		// Create the scroll pane and add the table to it.
		JScrollPane scrollPane = new JScrollPane(table);
		this.centerP.add(scrollPane);
		this.centerP.setBorder(BorderFactory.createEtchedBorder());
		// Forces a new layout so the replaced table is sized and painted without waiting for a
		// resize.
		this.invalidate();
		this.validate();
		// Once a dialog exists, it is placed so its center falls at half the main frame's width
		// and height, measured from the screen origin, and then packed to fit the new table.
		if (dialog != null) {
			final Dimension screenSize = DomainMain.getInstance().getFrame()
					.getSize();
			if (screenSize == null || dialog == null) {
				return;
			}
			dialog.setLocation(screenSize.width / 2 - dialog.getSize().width
					/ 2, screenSize.height / 2 - dialog.getSize().height / 2);
			dialog.pack();
		}
	}

	/**
	 * Brings dMgr and entry into line with the fields. The tracker is replaced only when the
	 * lower-cased, trimmed domain or the trimmed keywords differ from odomain and okeywords. The
	 * engine, result-count and expression settings are then written into that tracker's config.
	 */
	protected void saveConfig() throws Exception {
		/* Make sure we save everything */
		if (this.dMgr != null) {
			final DomainConfig config = this.dMgr.getConfig();
			config.setAltavista(this.altavistaCB.isSelected());
			config.setAlltheweb(this.allthewebCB.isSelected());
			config.setTeoma(this.teomaCB.isSelected());
			config.setHotbot(this.hotbotCB.isSelected());
			config.setAol(this.aolCB.isSelected());
			config.setLycos(this.lycosCB.isSelected());
			config.setLooksmart(this.looksmartCB.isSelected());
			config.setDmoz(this.dmozCB.isSelected());
			config.setGoogle(this.googleCB.isSelected());
			config.setMsn(this.msnCB.isSelected());
			config.setYahoo(this.yahooCB.isSelected());
			config.setYahooDir(this.yahooDirCB.isSelected());
			config.setDmozDir(this.dmozDirCB.isSelected());
			// Turns the combo index back into a count, for example index 2 gives (2+1)*100 = 300.
			// With nothing selected the index is -1, which gives 0.
			config.setMaxResults((this.maxResultsCB.getSelectedIndex() + 1) * 100);
			config.setExpression(this.keywordF.getText());
		}
		// Both comparisons below use the lower-cased, trimmed text, so "Example.com " and
		// "example.com" count as the same domain. Because odomain starts empty, an entry passed to
		// the constructor is replaced on the first save with a non-empty domain.
		final String domain = domainF.getText().toLowerCase().trim();
		// A new entry is built only when the trimmed, lower-cased domain or the keywords differ
		// from the ones used last time. An empty domain never replaces an existing entry, and it
		// leaves entry null if there was none.
		if (this.entry == null || !domain.equals(odomain)
				|| !keywordF.getText().trim().equals(okeywords)) {
			if (domain.length() > 0)
				this.entry = new TrackDomainEntry(domain,
						3,
						System.currentTimeMillis());
		}

		// A tracker is fetched only when an entry exists, so an empty domain with no entry leaves
		// dMgr null and the buttons report "No domain specified".
		final String keywords = keywordF.getText().trim();
		if (this.entry != null
				&& (this.dMgr == null || !domain.equals(odomain) || !keywords
						.equals(okeywords))) {
			// The factory receives the untrimmed keyword text, while the trimmed keywords are the
			// ones kept in okeywords and set as the expression.
			this.dMgr = DomainManagerFactory.getTracker(this.entry.getDomain(), keywordF.getText());
			odomain = domain;
			okeywords = keywords;
			this.dMgr.getConfig().setExpression(keywords);
			DomainMain.getInstance().debug(
					"DomainRankPanel got new domain-manager ");
		}

		// now update it to manager
		if (this.dMgr != null) {
			final DomainConfig config = this.dMgr.getConfig();
			config.setAltavista(this.altavistaCB.isSelected());
			config.setAlltheweb(this.allthewebCB.isSelected());
			config.setTeoma(this.teomaCB.isSelected());
			config.setHotbot(this.hotbotCB.isSelected());
			config.setAol(this.aolCB.isSelected());
			config.setLycos(this.lycosCB.isSelected());
			config.setLooksmart(this.looksmartCB.isSelected());
			config.setDmoz(this.dmozCB.isSelected());
			config.setGoogle(this.googleCB.isSelected());
			config.setMsn(this.msnCB.isSelected());
			config.setYahoo(this.yahooCB.isSelected());
			config.setYahooDir(this.yahooDirCB.isSelected());
			config.setDmozDir(this.dmozDirCB.isSelected());
			config.setMaxResults((this.maxResultsCB.getSelectedIndex() + 1) * 100);
			config.setExpression(this.keywordF.getText());
		}
	}

	/**
	 * Called once at the end of the constructor, when dMgr has not yet been set.
	 */
	protected void loadConfig() {
		if (this.dMgr != null && this.dMgr.size() != 0) {
			return;
		}
	}

	/**
	 * The domain and keywords last used to pick the tracker. saveConfig compares against them and
	 * updates them only when it fetches a new tracker.
	 */
	protected String odomain = "", okeywords = "";
	/**
	 * The help strings are read once, when the class loads, and then compared against field text
	 * to detect untouched fields.
	 */
	static final String keywordHelp = ConfigManager.getInstance().getString(
			"plexdomain.gui.typekeyword");
	static final String domainHelp = ConfigManager.getInstance().getString(
			"plexdomain.gui.typedomain");
}
