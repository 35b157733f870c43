/*
 * Lets the user choose which search engines count toward a domain popularity check, set popularity
 * and rank thresholds with comparison operators, and run, reset or purge popularity results for
 * the domains held by the manager. Each control writes its state into the manager's DomainConfig
 * through saveConfig, and checkbox changes also rebuild the results table through addTable.
 * Filtering runs on a pool thread that creates a FilterProgress, whose work callback saves the
 * config, has the manager compute popularity for all or the selected domains, calls the
 * zero-popularity purge, and then redraws the table and restores the selected row. The fields
 * table, saveConfig and initialized are shared by these paths. loadConfig has to run only after
 * every control exists, because it writes into each of them.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.gui.ReTextField;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * This class provides support for filtering domains by search engine
 * popularity and ranking.
 */
public class FilterDomainPanel extends AbstractDomainPanel {
	/**
	 * Each of these checkboxes mirrors one boolean of the manager's DomainConfig: saveConfig
	 * copies all of them into the config, and loadConfig copies them back out.
	 */
	protected JCheckBox alexaCB;
	protected JCheckBox teomaCB;
	protected JCheckBox allthewebCB;
	protected JCheckBox altavistaCB;
	/**
	 * Threshold text fields. Each one holds "-1" and is disabled while its operator combo is on
	 * index 0. saveConfig and filterEnd read them with Integer.parseInt, so text that is not a
	 * number makes those calls throw NumberFormatException.
	 */
	protected PastableField popF;
	protected PastableField rankF;
	/**
	 * The items are OperatorAdapter objects built from INTEGER_OPERATOR_LITERALS and
	 * INTEGER_OPERATORS. The operator field of the selected item is what saveConfig stores.
	 */
	protected JComboBox popOperatorCB;
	protected JComboBox rankOperatorCB;
	protected JButton filterB;
	protected JButton filterSelB;
	protected JButton resetB;
	protected JButton resetSelB;
	protected JButton purgeB;
	protected JCheckBox msnCB;
	protected JCheckBox aolCB;
	protected JCheckBox hotbotCB;
	protected JCheckBox lycosCB;
	protected JCheckBox looksmartCB;
	protected JCheckBox mustLooksmartCB;
	protected JCheckBox dmozCB;
	protected JCheckBox googleCB;
	protected JCheckBox yahooCB;
	protected JCheckBox yahooDirCB;
	protected JCheckBox dmozDirCB;

	/**
	 * Stays null until the first addTable call that finds domains or a finished run. After that
	 * the same instance is refreshed rather than recreated.
	 */
	protected DomainTable table;
	/**
	 * Copy of the manager's config taken at the last table rebuild. addTable compares the live
	 * config against it to choose between a data refresh and a structure refresh.
	 */
	protected DomainConfig saveConfig;
	protected JPanel centerP;
	/**
	 * Set once a filter run gets past the popularity step, and cleared when a run or a thread
	 * allocation fails. It lets addTable show a titled, empty table even when the manager holds no
	 * domains.
	 */
	protected boolean initialized;
	protected DomainAnalysisFrame frame;
	/**
	 * Shared with the manager's popularity calls. It is reset at the start of each run and set by
	 * cancelled, so one cancel affects only the run in progress.
	 */
	protected TaskAborter aborter;
	protected FilterProgress filterProgress;

	/**
	 * Runs one popularity filter. all selects the whole domain list instead of only the rows
	 * selected in the table.
	 */
	public class FilterProgress extends DownloadProgress {
		private boolean all;

		/**
		 * all is set before download is called because work reads it to choose which manager call
		 * to make.
		 */
		public FilterProgress(boolean all) throws Exception {
			this.all = all;
			download(ConfigManager.getInstance().getString(
					"plexdomain.gui.filteringdomain"), false);
		}

		/**
		 * Sets the abort flag, which the manager calls were handed, and re-enables the controls. A
		 * failure in either step is reported but does not stop super.cancelled from running.
		 */
		@Override
		public void cancelled() {
			try {
				aborter.setAbort(true);
				filterEnd();
			} catch (Exception e) {
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to cancel", e);
			}
			super.cancelled();
		}

		@Override
		public void work() {
			// Order matters: the UI state is saved before the manager reads the config, and
			// initialized is set before addTable so that a run leaving zero domains still shows a
			// table.
			try {
				// Clears any abort left over from an earlier cancel; otherwise a new run could
				// stop at once.
				aborter.reset();
				// Passing null keeps the current manager and only copies the controls into its
				// config.
				saveConfig(null);
				filterBegin();
				// The selected row is captured before the table is rebuilt so the same position
				// can be reselected afterwards. It stays -1 when there is no table or no
				// selection.
				int index = -1;
				if (table != null) {
					index = table.getSelectedRow();
				}
				if (all) {
					dMgr.initializePopularity(aborter, this);
				} else {
					dMgr.initializePopularity(table.getSelectedDomains(),
							aborter, this);
				}
				initialized = true;
				// Calls the manager's zero-popularity purge with false, whereas the purge button
				// passes true and lists the entries it gets back.
				dMgr.purgeZeroPopularity(false);
				addTable();
				Rectangle rect;
				// Reselection and scrolling are skipped when no row was selected or the rebuilt
				// table has no rows.
				if (index != -1 && table != null) {
					if (table.getModel().getRowCount() != 0) {
						table.getSelectionModel()
								.setSelectionInterval(index, index);
						rect = table.getCellRect(index, 0, true);
						table.scrollRectToVisible(rect);
					}
				}
			} catch (Exception e) {
				// Clearing the flag makes addTable fall back to a bare etched border when the
				// manager also has no domains.
				initialized = false;
				DispatcherSupport
						.getInstance()
						.fireErrorEvent("Failed to filter", e);
			} finally {
				// Runs whether the filter succeeded or threw, so the controls are always
				// re-enabled after a run.
				filterEnd();
			}
		}
	}

	/**
	 * Builds the settings area in the north, an empty table area in the center and a column of
	 * buttons in the east. It then calls loadConfig, filterEnd and addTable in that order:
	 * filterEnd parses the threshold text that loadConfig may have just set.
	 */
	public FilterDomainPanel(DomainAnalysisFrame frame, DomainManager manager,
			boolean initialized) throws Exception {
		super(manager);
		this.frame = frame;
		this.initialized = initialized;
		this.aborter = new TaskAborter();
		setLayout(new BorderLayout());
		JPanel northP = new JPanel();
		northP.setLayout(new FlowLayout(FlowLayout.CENTER));
		add(northP, BorderLayout.NORTH);

		JPanel basicP = new JPanel();
		basicP.setLayout(new BoxLayout(basicP, BoxLayout.Y_AXIS));
		northP.add(basicP);

		JPanel searchP = new JPanel();
		searchP.setLayout(new FlowLayout());

		JPanel checkP = new JPanel();
		checkP.setLayout(new BoxLayout(checkP, BoxLayout.Y_AXIS));
		checkP.setBorder(BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("plexdomain.gui.checkpopularity")));

		JPanel searchEngineP = new JPanel();

		searchEngineP.setLayout(new FlowLayout());
		// Each engine checkbox starts from ConfigManager's stored engine setting. Its handler
		// writes the new state back there, copies all controls into the domain config and rebuilds
		// the table; the boxes below repeat the same pattern.
		altavistaCB = new JCheckBox("Altavista");
		altavistaCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Altavista"));
		altavistaCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Altavista",
							altavistaCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(altavistaCB);

		allthewebCB = new JCheckBox("AllTheWeb");
		allthewebCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"AllTheWeb"));
		allthewebCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("AllTheWeb",
							allthewebCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(allthewebCB);

		teomaCB = new JCheckBox("Teoma");
		teomaCB.setSelected(ConfigManager.getInstance().isSearchEngine("Teoma"));
		teomaCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Teoma",
							teomaCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(teomaCB);

		alexaCB = new JCheckBox("Alexa");
		alexaCB.setSelected(ConfigManager.getInstance().isSearchEngine("Alexa"));
		alexaCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Alexa",
							alexaCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(alexaCB);
		aolCB = new JCheckBox("AOL");
		aolCB.setSelected(ConfigManager.getInstance().isSearchEngine("AOL"));
		aolCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("AOL",
							aolCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(aolCB);
		hotbotCB = new JCheckBox("Hotbot");
		hotbotCB.setSelected(ConfigManager.getInstance()
				.isSearchEngine("Hotbot"));
		hotbotCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Hotbot",
							hotbotCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(hotbotCB);
		lycosCB = new JCheckBox("Lycos");
		lycosCB.setSelected(ConfigManager.getInstance().isSearchEngine("Lycos"));
		lycosCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Lycos",
							lycosCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(lycosCB);
		googleCB = new JCheckBox("Google");
		googleCB.setSelected(ConfigManager.getInstance()
				.isSearchEngine("Google"));
		googleCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Google",
							googleCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(googleCB);

		dmozCB = new JCheckBox("Dmoz");
		dmozCB.setSelected(ConfigManager.getInstance().isSearchEngine("Dmoz"));
		dmozCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Dmoz",
							dmozCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(dmozCB);

		looksmartCB = new JCheckBox("LookSmart");
		looksmartCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"LookSmart"));
		looksmartCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("LookSmart",
							looksmartCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(looksmartCB);
		msnCB = new JCheckBox("Msn");
		msnCB.setSelected(ConfigManager.getInstance().isSearchEngine("Msn"));
		msnCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Msn",
							msnCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(msnCB);
		yahooCB = new JCheckBox("Yahoo");
		yahooCB.setSelected(ConfigManager.getInstance().isSearchEngine("Yahoo"));
		yahooCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine("Yahoo",
							yahooCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchEngineP.add(yahooCB);
		checkP.add(searchEngineP);

		JPanel popularityP = new JPanel();
		popularityP.setLayout(new FlowLayout());
		popularityP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.allpopularity"), JLabel.CENTER));

		popOperatorCB = new JComboBox();
		String literals[] = INTEGER_OPERATOR_LITERALS;
		int values[] = INTEGER_OPERATORS;
		if (ConfigManager.getInstance().getLengthOperatorType() <= 0) {
			int popConfigOper = 4;
		}
		// the popularity operator always starts at operator value 4
		int popInitialIndex = 0;
		// Each item's display text is looked up under "plexdomain.gui." plus the lowercased
		// literal. The loop remembers the index whose operator value is 4; if none matches, index
		// 0 is used.
		for (int i = 0; i < literals.length; i++) {
			String op = ConfigManager.getInstance().getString(
					"plexdomain.gui." + literals[i].toLowerCase());
			popOperatorCB.addItem(new OperatorAdapter(literals[i], values[i],
					op));
			if (4 == values[i]) {
				popInitialIndex = i;
			}
		}
		popOperatorCB.setSelectedIndex(popInitialIndex);
		// Index 0 means no popularity limit: the field is forced to "-1" and disabled. For any
		// other operator, a negative or unparsable value is replaced by the config's pop, or by
		// "0" if none is stored. For example, leaving index 0 while "-1" is shown fills in the
		// stored pop.
		popOperatorCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (popOperatorCB != null && popF != null) {
					if (popOperatorCB.getSelectedIndex() == 0) {
						popF.setText("-1");
						popF.setEnabled(false);
					} else {
						popF.setEnabled(true);
						boolean popInvalid;
						try {
							popInvalid = Integer.parseInt(popF.getText()) < 0;
						} catch (NumberFormatException nfe) {
							popInvalid = true;
						}
						if (popInvalid) {
							if (dMgr.getConfig().hasPop()) {
								popF.setText(String
										.valueOf(dMgr.getConfig().getPop()));
							} else {
								popF.setText("0");
							}
						}
					}
					try {
						saveConfig(null);
					} catch (Exception ex) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to update", ex);
					}
				}
			}
		});
		popularityP.add(popOperatorCB);

		// Only the setText callback does work, saving the config. If the listener cannot be added,
		// the exception is swallowed and the field simply does not autosave.
		popF = new PastableField(this, "-1", 5);
		try {
			popF.addTextListener(new ReTextField.TextListener() {
				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}

				public void setText(String text) {
					try {
						saveConfig(null);
					} catch (Exception ex) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to update", ex);
					}
				}
			}, false);
		} catch (TooManyListenersException e) {
		}
		// The field's starting state matches the starting operator: disabled at index 0, otherwise
		// reset to "0".
		if (popInitialIndex == 0) {
			popF.setEnabled(false);
		} else {
			popF.setText("0");
		}
		popularityP.add(popF);

		popularityP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.alexaranking"), JLabel.CENTER));
		rankOperatorCB = new JComboBox();
		literals = INTEGER_OPERATOR_LITERALS;
		values = INTEGER_OPERATORS;
		// Unlike popularity, the starting rank operator comes from ConfigManager's length operator
		// type, with 4 used when that value is zero or negative.
		int rankConfigOper = ConfigManager.getInstance()
				.getLengthOperatorType();
		if (rankConfigOper <= 0) {
			rankConfigOper = 4;
		}
		int rankInitialIndex = 0;
		for (int i = 0; i < literals.length; i++) {
			String op = ConfigManager.getInstance().getString(
					"plexdomain.gui." + literals[i].toLowerCase());
			rankOperatorCB.addItem(new AbstractDomainPanel.OperatorAdapter(
					literals[i], values[i], op));
			if (rankConfigOper == values[i]) {
				rankInitialIndex = i;
			}
		}
		rankOperatorCB.setSelectedIndex(rankInitialIndex);
		// Mirrors the popularity operator handler, using the config's stored rank and forcing "-1"
		// at index 0.
		rankOperatorCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rankOperatorCB != null && rankF != null) {
					if (rankOperatorCB.getSelectedIndex() == 0) {
						rankF.setText("-1");
						rankF.setEnabled(false);
					} else {
						rankF.setEnabled(true);
						if (Integer.parseInt(rankF.getText()) < 0) {
							if (dMgr.getConfig().hasRank()) {
								rankF.setText(String
										.valueOf(dMgr.getConfig().getRank()));
							} else {
								rankF.setText("0");
							}
						}
					}
					try {
						saveConfig(null);
					} catch (Exception ex) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to update", ex);
					}
				}
			}
		});
		popularityP.add(rankOperatorCB);

		// Same wiring as popF: the field starts at "-1" and autosaves the config whenever its text
		// is set.
		rankF = new PastableField(this, "-1", 5);
		try {
			rankF.addTextListener(new ReTextField.TextListener() {
				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}

				public void setText(String text) {
					try {
						saveConfig(null);
					} catch (Exception ex) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to update", ex);
					}
				}
			}, false);
		} catch (TooManyListenersException e) {
		}
		if (rankInitialIndex == 0) {
			rankF.setEnabled(false);
		} else {
			rankF.setText("0");
		}
		popularityP.add(rankF);

		checkP.add(popularityP);

		JPanel mustExistP = new JPanel();
		mustExistP.setBorder(BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("plexdomain.gui.mustexist")));
		mustExistP.setLayout(new FlowLayout());

		// The directory boxes are not preset from ConfigManager, so they start unchecked until
		// loadConfig reads the domain config. mustLooksmartCB has no listener, so its state
		// reaches the config only on the next saveConfig triggered by another control.
		yahooDirCB = new JCheckBox("Yahoo-Directory");
		yahooDirCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine(
							"Yahoo-Directory", yahooDirCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		mustExistP.add(yahooDirCB);
		mustLooksmartCB = new JCheckBox("LookSmart");
		mustExistP.add(mustLooksmartCB);

		dmozDirCB = new JCheckBox("Dmoz-Directory");
		dmozDirCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ConfigManager.getInstance().setSearchEngine(
							"Dmoz-Directory", dmozDirCB.isSelected());
					saveConfig(null);
					addTable();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});

		mustExistP.add(dmozDirCB);
		checkP.add(mustExistP);

		basicP.add(checkP);
		basicP.add(new JSeparator());

		this.centerP = new JPanel();
		add(centerP, BorderLayout.CENTER);

		JPanel buttonP = new JPanel();
		buttonP.setLayout(new BoxLayout(buttonP, BoxLayout.Y_AXIS));
		add(buttonP, BorderLayout.EAST);
		// The filter starts on a pool thread so the event thread stays free. FilterProgress is
		// constructed there with all set to true. If allocating the thread throws, initialized is
		// cleared and the error is reported.
		filterB = new JButton("");
		filterB
				.setIcon(new ImageIcon(this.getClass().getResource(
						"/resources/images/CheckAll.gif")));
		filterB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.checkpop"));
		filterB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								@Override
								public void run() {
									try {
										filterProgress = new FilterProgress(
												true);
									} catch (Exception ex) {
										DispatcherSupport
												.getInstance()
												.fireErrorEvent(
														"Failed to filter", ex);
									}
								}
							});
				} catch (Exception ex) {
					FilterDomainPanel.this.initialized = false;
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to filter", ex);
				}
			}
		});
		buttonP.add(filterB);
		// Same as the filter button, but the run covers only the domains selected in the table.
		filterSelB = new JButton("");
		filterSelB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.checkpopsel"));
		filterSelB
				.setIcon(new ImageIcon(this.getClass().getResource(
						"/resources/images/check.gif")));
		filterSelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								@Override
								public void run() {
									try {
										filterProgress = new FilterProgress(
												false);
									} catch (Exception ex) {
										DispatcherSupport
												.getInstance()
												.fireErrorEvent(
														"Failed to filter", ex);
									}
								}
							});
				} catch (Exception ex) {
					FilterDomainPanel.this.initialized = false;
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to filter", ex);
				}
			}
		});
		buttonP.add(filterSelB);
		resetB = new JButton("");
		resetB
				.setIcon(new ImageIcon(this.getClass().getResource(
						"/toolbarButtonGraphics/general/Refresh24.gif")));
		resetB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.resetcounts"));
		// Resets counts for every domain in the manager. The table is not rebuilt here.
		resetB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					dMgr.resetCounts();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to reset", ex);
				}
			}
		});
		buttonP.add(resetB);
		resetSelB = new JButton("");
		resetSelB
				.setIcon(new ImageIcon(this.getClass().getResource(
						"/toolbarButtonGraphics/general/Refresh16.gif")));
		resetSelB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.resetcountssel"));
		// Resets counts only for the domains currently selected in the table.
		resetSelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					dMgr.resetCounts(table.getSelectedDomains());
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to reset", ex);
				}
			}
		});
		buttonP.add(resetSelB);
		purgeB = new JButton("");
		purgeB
				.setIcon(new ImageIcon(this.getClass().getResource(
						"/toolbarButtonGraphics/general/Remove24.gif")));
		purgeB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.purgezero"));
		// Saves the controls first, then purges with true and reports the returned entries. A null
		// or empty result shows a plain message. Otherwise the domain names are built into an HTML
		// ordered list and passed, together with the count, to the domainspurged message. For
		// example, two entries give "<ol><li>a<li>b</ol>" and 2, shown in a read-only 300x200 HTML
		// pane.
		purgeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					saveConfig(null);
					ArrayList purged = dMgr.purgeZeroPopularity(true);
					String title = ConfigManager.getInstance().getString(
							"plexdomain.gui.purgezero");
					if (purged == null || purged.size() == 0) {
						JOptionPane.showMessageDialog(null,
								ConfigManager.getInstance().getString(
										"plexdomain.gui.nopurged"), title,
								JOptionPane.INFORMATION_MESSAGE);
					} else {
						StringBuffer sb = new StringBuffer("<ol>");
						for (int i = 0; i < purged.size(); i++) {
							DomainEntry entry = (DomainEntry) purged.get(i);
							sb.append("<li>" + entry.getDomain());
						}
						sb.append("</ol>");
						String message = ConfigManager.getInstance()
								.messageFormatWithKey(
										"plexdomain.gui.domainspurged",
										new Object[] { new Integer(purged.size()),
												sb.toString() });
						JEditorPane pane = new JEditorPane();
						pane.setContentType("text/html");
						pane.setPreferredSize(new Dimension(300, 200));
						pane.setEditable(false);
						pane.setText(message);
						JOptionPane.showMessageDialog(null, pane, title,
								JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to purge", ex);
				}
			}
		});
		buttonP.add(purgeB);

		// The config must be loaded into the controls before filterEnd reads the threshold fields
		// and addTable compares configs.
		loadConfig();
		filterEnd();
		addTable();
	}

	/**
	 * This method adds table to screen.
	 */
	public void addTable() {
		// Clears the center panel on every call, so the scroll pane and table are added again each
		// time.
		centerP.removeAll();
		centerP.setLayout(new BorderLayout());
		// A table is shown only when the manager holds domains or a run has finished. The title
		// carries the domain count, or blanks when there are no domains.
		if (dMgr != null && (dMgr.size() > 0 || initialized)) {
			if (dMgr.size() > 0) {
				centerP.setBorder(BorderFactory.createTitledBorder(ConfigManager
						.getInstance().messageFormatWithKey(
								"plexdomain.gui.domainresults",
								new Object[] {
										new Integer(dMgr.size()),
										"" })));

			} else {
				centerP.setBorder(BorderFactory.createTitledBorder(ConfigManager
						.getInstance().messageFormatWithKey(
								"plexdomain.gui.domainresults",
								new Object[] { "", "" })));
			}
			// On the first call the table is created sorted by POP_CMP. Later calls refresh only
			// the data if the config equals the copy from the last rebuild; otherwise they refresh
			// the structure.
			if (table == null) {
				table = new DomainTable(dMgr, DomainEntry.POP_CMP, true);
			} else {
				if (saveConfig != null && dMgr.getConfig().isSame(saveConfig)) {
					table.refreshData();
				} else {
					table.refreshStructure();
				}
			}
			// This copy is the baseline for the comparison on the next call.
			saveConfig = dMgr.getConfig().copy();
			table.setPreferredScrollableViewportSize(new Dimension(640, 200));
			JScrollPane scrollPane = new JScrollPane(table);
			centerP.add(scrollPane);
			table.setPreferredWidthForAll();
		} else {
			centerP.setBorder(BorderFactory.createEtchedBorder());
		}
		// Relayout, then pack the owning frame so the window resizes to the new table or border.
		invalidate();
		validate();
		if (frame != null) {
			frame.pack();
		}
	}

	/**
	 * Re-enables every control. A threshold field is enabled only if its value is above zero, so
	 * "0" or "-1" leaves it disabled.
	 */
	protected void filterEnd() {
		alexaCB.setEnabled(true);
		teomaCB.setEnabled(true);
		allthewebCB.setEnabled(true);
		altavistaCB.setEnabled(true);
		if (Integer.parseInt(popF.getText()) > 0) {
			popF.setEnabled(true);
		} else {
			popF.setEnabled(false);
		}
		if (Integer.parseInt(rankF.getText()) > 0) {
			rankF.setEnabled(true);
		} else {
			rankF.setEnabled(false);
		}
		popOperatorCB.setEnabled(true);
		rankOperatorCB.setEnabled(true);

		filterB.setEnabled(true);
		filterSelB.setEnabled(true);
		resetB.setEnabled(true);
		resetSelB.setEnabled(true);
		purgeB.setEnabled(true);

		msnCB.setEnabled(true);
		hotbotCB.setEnabled(true);
		aolCB.setEnabled(true);
		lycosCB.setEnabled(true);
		looksmartCB.setEnabled(true);
		mustLooksmartCB.setEnabled(true);
		dmozCB.setEnabled(true);
		googleCB.setEnabled(true);
		yahooCB.setEnabled(true);
		yahooDirCB.setEnabled(true);
		dmozDirCB.setEnabled(true);
	}

	/**
	 * Empty hook called at the start of each filter run. It is protected, so subclasses can
	 * override it.
	 */
	protected void filterBegin() {
	}

	/**
	 * Selects the first item whose text equals index, ignoring case. It does nothing for a null or
	 * empty combo or index, and logs any exception instead of throwing it.
	 */
	protected void setIndex(JComboBox cb, String index) {
		try {
			if (cb == null || cb.getItemCount() == 0 || index == null
					|| index.length() == 0) {
				return;
			}
			for (int i = 0; i < cb.getItemCount(); i++) {
				if (((String) cb.getItemAt(i)).equalsIgnoreCase(index)) {
					cb.setSelectedIndex(i);
					break;
				}
			}
		} catch (Exception e) {
			DomainMain.getInstance().log("Failed to set index " + index, e);
		}
	}

	/**
	 * This method loads the config.
	 */
	public void loadConfig() {
		// Does nothing if there is no manager or config. The operators are set before the text
		// fields because the index-0 checks below read the new selection. At index 0, the stored
		// value is overridden with "-1".
		if (dMgr == null || dMgr.hasConfig() == false) {
			return;
		}
		altavistaCB.setSelected(dMgr.getConfig().isAltavista());
		allthewebCB.setSelected(dMgr.getConfig().isAlltheweb());
		teomaCB.setSelected(dMgr.getConfig().isTeoma());
		alexaCB.setSelected(dMgr.getConfig().isAlexa());
		hotbotCB.setSelected(dMgr.getConfig().isHotbot());
		aolCB.setSelected(dMgr.getConfig().isAol());
		lycosCB.setSelected(dMgr.getConfig().isLycos());
		looksmartCB.setSelected(dMgr.getConfig().isLooksmart());
		mustLooksmartCB.setSelected(dMgr.getConfig().isMustLooksmart());
		dmozCB.setSelected(dMgr.getConfig().isDmoz());
		googleCB.setSelected(dMgr.getConfig().isGoogle());
		msnCB.setSelected(dMgr.getConfig().isMsn());
		yahooCB.setSelected(dMgr.getConfig().isYahoo());
		yahooDirCB.setSelected(dMgr.getConfig().isYahooDir());
		dmozDirCB.setSelected(dMgr.getConfig().isDmozDir());
		setOp(popOperatorCB, dMgr.getConfig().getPopOperator());
		setOp(rankOperatorCB, dMgr.getConfig().getRankOperator());
		if (dMgr.getConfig().hasRank()) {
			rankF.setText(String.valueOf(dMgr.getConfig().getRank()));
		}
		if (rankOperatorCB.getSelectedIndex() == 0) {
			rankF.setText("-1");
			rankF.setEnabled(false);
		} else {
			rankF.setEnabled(true);
		}
		if (dMgr.getConfig().hasPop()) {
			popF.setText(String.valueOf(dMgr.getConfig().getPop()));
		}
		if (popOperatorCB.getSelectedIndex() == 0) {
			popF.setText("-1");
			popF.setEnabled(false);
		} else {
			popF.setEnabled(true);
		}
	}

	/**
	 * Selects the first item whose operator equals value. A negative value, or no match, leaves
	 * the current selection unchanged; exceptions are logged.
	 */
	protected void setOp(JComboBox cb, int value) {
		try {
			if (cb == null || cb.getItemCount() == 0 || value < 0) {
				return;
			}
			for (int i = 0; i < cb.getItemCount(); i++) {
				OperatorAdapter adapter = (AbstractDomainPanel.OperatorAdapter) cb
						.getItemAt(i);
				if (adapter.operator == value) {
					cb.setSelectedIndex(i);
					break;
				}
			}
		} catch (Exception e) {
			DomainMain.getInstance().log("Failed to set index ", e);
		}
	}

	/**
	 * This method saves config.
	 * 
	 * @param dMgr
	 *            DomainManager
	 */
	public void saveConfig(DomainManager dMgr) throws Exception {
		// A non-null argument that differs from the current manager replaces it; null keeps the
		// current one. A fresh DomainConfig is created if the manager has none. Threshold text
		// that is not a number throws NumberFormatException after the checkboxes and operators
		// have already been written.
		if (dMgr != null && dMgr != this.dMgr) {
			this.dMgr = dMgr;
		}
		if (this.dMgr == null) {
			throw new IllegalArgumentException("Null domain-manager");
		}
		if (this.dMgr.hasConfig() == false) {
			this.dMgr.setConfig(new DomainConfig());
		}
		DomainConfig config = this.dMgr.getConfig();
		config.setAltavista(altavistaCB.isSelected());
		config.setAlltheweb(allthewebCB.isSelected());
		config.setTeoma(teomaCB.isSelected());
		config.setAlexa(alexaCB.isSelected());
		config.setHotbot(hotbotCB.isSelected());
		config.setAol(aolCB.isSelected());
		config.setLycos(lycosCB.isSelected());
		config.setLooksmart(looksmartCB.isSelected());
		config.setMustLooksmart(mustLooksmartCB.isSelected());
		config.setDmoz(dmozCB.isSelected());
		config.setGoogle(googleCB.isSelected());
		config.setMsn(msnCB.isSelected());
		config.setYahoo(yahooCB.isSelected());
		config.setYahooDir(yahooDirCB.isSelected());
		config.setDmozDir(dmozDirCB.isSelected());

		config.setPopOperator(((OperatorAdapter) popOperatorCB
				.getSelectedItem()).operator);
		config.setPop(Integer.parseInt(popF.getText()));

		config
				.setRankOperator(((OperatorAdapter) rankOperatorCB
						.getSelectedItem()).operator);
		config.setRank(Integer.parseInt(rankF.getText()));
	}

	/**
	 * This method returns selected domains.
	 * 
	 * @return ArrayList
	 */
	public ArrayList getSelectedDomains() {
		// Returns null until addTable has created the table.
		if (table != null && dMgr != null) {
			return table.getSelectedDomains();
		} else {
			return null;
		}
	}

	/**
	 * Takes effect only at the next addTable call; nothing is redrawn here.
	 */
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}
