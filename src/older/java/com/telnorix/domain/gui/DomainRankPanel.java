/*
 * Builds a Swing form for checking a domain's standing. The form holds keywords, a domain, a
 * result limit and a set of engine checkboxes, above a table of per-engine link totals and ranks.
 * Checkbox changes go straight to the shared ConfigManager, while saveConfig copies the whole form
 * into this panel's own DomainConfig. The search button checks the inputs and lets a pool thread
 * create a SearchProgress. Its work method resets the shared TaskAborter, saves the config, fills
 * a fresh DomainEntry through initializeRank, then schedules updateOutput on the event thread.
 * showDialog shows the panel in a modal dialog that each refresh re-centres and re-packs.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainConfig;
import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.gui.ReTextField;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DomainRankPanel extends JPanel {
	/**
	 * Keyword field. Its text becomes the search expression in saveConfig, and text containing
	 * keywordHelp counts as no input.
	 */
	protected PastableField keywordF;

	/**
	 * Domain field. Its text names the DomainEntry built for each search, and it is prefilled from
	 * the entry passed to the constructor.
	 */
	protected PastableField domainF;

	/**
	 * Offers limits of 100, 200 and so on up to ConfigManager's maximum. saveConfig turns the
	 * selected index back into a limit.
	 */
	protected JComboBox maxResultsCB;

	/**
	 * Each engine checkbox starts from ConfigManager.isSearchEngine and writes its state back
	 * there on every click. saveConfig copies it into config.
	 */
	protected JCheckBox teomaCB;

	protected JCheckBox allthewebCB;

	protected JCheckBox altavistaCB;

	protected JCheckBox msnCB;

	protected JCheckBox aolCB;

	protected JCheckBox hotbotCB;

	protected JCheckBox lycosCB;

	protected JCheckBox looksmartCB;

	protected JCheckBox dmozCB;

	protected JCheckBox googleCB;

	protected JCheckBox yahooCB;

	protected JCheckBox yahooDirCB;

	protected JCheckBox dmozDirCB;

	/**
	 * Set only by showDialog. While it is null, updateOutput skips repositioning.
	 */
	protected JDialog dialog;

	/**
	 * Entry whose results the table shows. At first it is a clone of the constructor argument, and
	 * each search replaces it with a new DomainEntry.
	 */
	protected DomainEntry entry;

	protected JButton searchB;

	/**
	 * Results area below the form, which updateOutput empties and refills. This is not the same
	 * panel as the constructor's local centerP that holds the checkboxes.
	 */
	protected JPanel centerP;

	/**
	 * One aborter shared by every search from this panel. cancelled sets it, and work resets it
	 * before starting.
	 */
	protected TaskAborter aborter;

	/**
	 * Assigned on a pool thread each time the search button starts a search.
	 */
	protected SearchProgress searchProgress;

	/**
	 * Progress view for one rank check. Constructing it calls download with the checking-rank
	 * label, and its overrides of work and cancelled carry out the search and its abort.
	 */
	public class SearchProgress extends DownloadProgress {

		public SearchProgress() throws Exception {
			download(ConfigManager.getInstance().getString(
					"plexdomain.gui.checkingrank"), true);
		}

		/**
		 * Raises the abort flag before the base-class cancel runs, so initializeRank, which holds
		 * the same aborter, can see it. If setting the flag fails, the failure is reported and the
		 * base cancel still runs.
		 */
		public void cancelled() {
			try {
				aborter.setAbort(true);
			} catch (Exception e) {
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to cancel", e);
			}
			super.cancelled();
		}

		public void work() {
			try {
				// Clears an abort left over from an earlier cancelled search, which would
				// otherwise stop the new search at once.
				aborter.reset();
				// Snapshots the form into config before initializeRank reads it.
				saveConfig();
				// The new entry replaces the field, so updateOutput shows this search's results
				// rather than the previous ones.
				entry = new DomainEntry(domainF.getText(), 3,
						System.currentTimeMillis());
				// Hands over the panel's config, the shared aborter and this progress object.
				entry.initializeRank(config, aborter, this);
			} catch (Exception e) {
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to search", e);
			} finally {
				// Runs on success and on failure alike, so the table always reflects the entry as
				// it stands after the attempt, including a partly filled one. The table is rebuilt
				// on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateOutput();
					}
				});
			}
		}
	}

	public DomainRankPanel(DomainEntry entry) {
		super();
		// Works on a copy, so searches here never change the caller's entry. A null entry leaves
		// the table empty until the first search.
		this.entry = entry != null ? (DomainEntry) entry.clone() : null;
		String domainName = this.entry != null ? this.entry.getDomain() : null;
		aborter = new TaskAborter();
		// Panel-local settings filled by saveConfig, kept apart from ConfigManager's shared
		// settings.
		config = new DomainConfig();
		setLayout(new BorderLayout());
		// NP stacks the input row above the engine panel in the top slot of the border layout.
		JPanel NP = new JPanel();
		NP.setLayout(new BoxLayout(NP, BoxLayout.Y_AXIS));
		add(NP, BorderLayout.NORTH);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.keywords"), SwingConstants.CENTER));
		// The help text and the width of 15 are passed on as they are.
		keywordF = new PastableField(this, keywordHelp, 15);
		try {
			// Every text change re-saves the whole form into config. Errors are reported through
			// the dispatcher rather than thrown.
			keywordF.addTextListener(new ReTextField.TextListener() {
				public void setText(String text) {
					try {
						saveConfig();
					} catch (Exception e) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to update", e);
					}
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException e) {
		}

		// Clears the field on focus when its text contains the help string, so the user types into
		// an empty box. Any other text is kept.
		keywordF.addFocusListener(new java.awt.event.FocusListener() {
			public void focusGained(java.awt.event.FocusEvent event) {
				if (keywordF.getText().indexOf(keywordHelp) != -1) {
					keywordF.setText("");
				}
			}

			public void focusLost(java.awt.event.FocusEvent event) {
			}
		});

		topPanel.add(keywordF);
		topPanel.add(new JSeparator());
		JLabel label = new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.domain"), SwingConstants.CENTER);
		label
				.setToolTipText(ConfigManager.getInstance().getString(
						"plexdomain.gui.domainhelp"));
		topPanel.add(label);
		domainF = new PastableField(this, domainHelp, 15);
		try {
			domainF.addTextListener(new ReTextField.TextListener() {
				public void setText(String text) {
					try {
						saveConfig();
					} catch (Exception e) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to update", e);
					}
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException e) {
		}
		// Prefills the domain only when an entry was given.
		if (domainName != null) {
			domainF.setText(domainName);
		}
		domainF.addFocusListener(new java.awt.event.FocusListener() {
			public void focusGained(java.awt.event.FocusEvent event) {
				if (domainF.getText().indexOf(domainHelp) != -1) {
					domainF.setText("");
				}
			}

			public void focusLost(java.awt.event.FocusEvent event) {
			}
		});
		topPanel.add(domainF);
		topPanel.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.intop"), SwingConstants.CENTER));
		maxResultsCB = new JComboBox();

		// offer result limits in steps of 100, preselecting the last used one
		int n = ConfigManager.getInstance().getMaxResults(), defaultIndex = ConfigManager
				.getInstance().getLastMaxResults(), selected = 0, i = 0;
		// With a maximum of 350 the items are 100, 200 and 300, and a last-used limit of 200
		// matches at i 1 and is preselected. defaultIndex holds a limit, not an index, and a value
		// that matches no step leaves the first item selected.
		for (int k = 100; k <= n; i++, k += 100) {
			maxResultsCB.addItem(String.valueOf(k));
			if (k == defaultIndex) {
				selected = i;
			}
		}
		maxResultsCB.setSelectedIndex(selected);
		topPanel.add(maxResultsCB);
		NP.add(topPanel);

		// Local panel for the engine checkboxes only. It goes into NP, and the field with the same
		// name is assigned further down.
		JPanel centerP = new JPanel();
		centerP.setBorder(BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("plexdomain.gui.checkpopularity")));
		// The row count is fixed at two, so GridLayout works out the columns from the component
		// count: thirteen boxes give seven per row.
		centerP.setLayout(new GridLayout(2, 8));
		altavistaCB = new JCheckBox("Altavista");
		altavistaCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Altavista"));
		centerP.add(altavistaCB);
		allthewebCB = new JCheckBox("AllTheWeb");
		allthewebCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"AllTheWeb"));
		centerP.add(allthewebCB);
		teomaCB = new JCheckBox("Teoma");
		teomaCB.setSelected(ConfigManager.getInstance().isSearchEngine("Teoma"));
		centerP.add(teomaCB);
		aolCB = new JCheckBox("AOL");
		aolCB.setSelected(ConfigManager.getInstance().isSearchEngine("AOL"));
		centerP.add(aolCB);
		hotbotCB = new JCheckBox("Hotbot");
		hotbotCB.setSelected(ConfigManager.getInstance()
				.isSearchEngine("Hotbot"));
		centerP.add(hotbotCB);
		lycosCB = new JCheckBox("Lycos");
		lycosCB.setSelected(ConfigManager.getInstance().isSearchEngine("Lycos"));
		centerP.add(lycosCB);
		googleCB = new JCheckBox("Google");
		googleCB.setSelected(ConfigManager.getInstance()
				.isSearchEngine("Google"));
		centerP.add(googleCB);
		dmozCB = new JCheckBox("Dmoz");
		dmozCB.setSelected(ConfigManager.getInstance().isSearchEngine("Dmoz"));
		centerP.add(dmozCB);
		dmozDirCB = new JCheckBox("Dmoz-Directory");
		dmozDirCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Dmoz-Directory"));
		centerP.add(dmozDirCB);
		looksmartCB = new JCheckBox("LookSmart");
		looksmartCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"LookSmart"));
		centerP.add(looksmartCB);
		msnCB = new JCheckBox("Msn");
		msnCB.setSelected(ConfigManager.getInstance().isSearchEngine("Msn"));
		centerP.add(msnCB);
		yahooCB = new JCheckBox("Yahoo");
		yahooCB.setSelected(ConfigManager.getInstance().isSearchEngine("Yahoo"));
		centerP.add(yahooCB);
		yahooDirCB = new JCheckBox("Yahoo-Directory");
		yahooDirCB.setSelected(ConfigManager.getInstance().isSearchEngine(
				"Yahoo-Directory"));
		centerP.add(yahooDirCB);

		// Each listener writes its engine's state to ConfigManager at once. The panel's config
		// only picks it up at the next saveConfig.
		altavistaCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("Altavista",
							altavistaCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		allthewebCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("AllTheWeb",
							allthewebCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});

		teomaCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("Teoma",
							teomaCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		aolCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("AOL",
							aolCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		hotbotCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("Hotbot",
							hotbotCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		lycosCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("Lycos",
							lycosCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		googleCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("Google",
							googleCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		dmozCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("Dmoz",
							dmozCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		looksmartCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("LookSmart",
							looksmartCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		msnCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("Msn",
							msnCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		yahooCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine("Yahoo",
							yahooCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		yahooDirCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine(
							"Yahoo-Directory", yahooDirCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		dmozDirCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					ConfigManager.getInstance().setSearchEngine(
							"Dmoz-Directory", dmozDirCB.isSelected());
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", e);
				}
			}
		});
		NP.add(centerP);
				
		// This is the field panel that updateOutput rebuilds, placed in the centre below the form.
		this.centerP = new JPanel();
		add(this.centerP, BorderLayout.CENTER);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout());
		// bottomPanel goes into topPanel, so the search button sits at the end of the input row.
		topPanel.add(bottomPanel);
		searchB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.search"));
		searchB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.search"));
		searchB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Search24.gif")));

		searchB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent event) {
				try {
					// Help text still in a field counts as no input, so it is cleared before the
					// empty checks.
					if (domainF.getText().indexOf(domainHelp) != -1) {
						domainF.setText("");
					}
					if (keywordF.getText().indexOf(keywordHelp) != -1) {
						keywordF.setText("");
					}
					// The domain is checked before the keywords. Each click shows at most one
					// error dialog, and nothing starts after it.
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
					// The progress object is created on a pool thread rather than the event
					// thread. Failures in its constructor are reported through the dispatcher
					// instead of ending the thread silently.
					ThreadPool.getDefaultThreadPool()
							.allocateThread(new Runnable(){
								public void run() {
									try {
										searchProgress = new SearchProgress();
									} catch (Exception e) {
										DispatcherSupport.getInstance()
												.fireErrorEvent(
														"Failed to search", e);
									}
								}
						});

				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to search", e);
				}
			}
		});

		bottomPanel.add(searchB);
		// Lays out the results area at once: empty when no entry was given, otherwise a table of
		// the cloned entry's values.
		updateOutput();
	}

	/**
	 * Wraps this panel in a JOptionPane with a single close button and shows it modally. The
	 * dialog is kept so later refreshes can re-centre and re-pack it.
	 */
	public void showDialog() {
		Object[] buttonStrings = { ConfigManager.getInstance().getString(
				"plexdomain.gui.close") };

		JOptionPane pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, buttonStrings);
		dialog = pane.createDialog(DomainMain.getInstance().getFrame(),
				ConfigManager.getInstance().getString(
						"plexdomain.gui.checkingrank"));
		dialog.setModal(true);
		dialog.pack();
		dialog.show(); // blocks until user brings dialog down...
	}

	/**
	 * Negative values become empty cells. Others are grouped by the default locale, so 1234567
	 * shows as 1,234,567 where commas group digits.
	 */
	protected static String format(int i) {
		if (i < 0) {
			return "";
		}
		return nf.format(i);
	}

	protected static JLabel newJLabel(int value) {
		return new JLabel(format(value));
	}

	/**
	 * Discards the old table and builds a new one from entry, with one row for each of eleven
	 * engines. The two directory checkboxes have no row here.
	 */
	protected void updateOutput() {
		centerP.removeAll();

		centerP.setLayout(new BorderLayout());
		// With no entry the area stays blank after removeAll, and the dialog is not touched.
		if (entry == null) {
			return;
		}

		String[] columnNames = {
				ConfigManager.getInstance().getString("plexdomain.gui.domain"),
				ConfigManager.getInstance().getString("plexdomain.gui.totlinks"),
				ConfigManager.getInstance().getString("plexdomain.gui.rank") };
		Object[][] data = {
				{ "Altavista", format(entry.getAltavistaPopularity()),
						format(entry.getAltavistaRank()) },
				{ "AllTheWeb", format(entry.getAllthewebPopularity()),
						format(entry.getAllthewebRank()) },
				{ "Teoma", format(entry.getTeomaPopularity()),
						format(entry.getTeomaRank()) },
				{ "AOL", format(entry.getAolPopularity()),
						format(entry.getAolRank()) },
				{ "Hotbot", format(entry.getHotbotPopularity()),
						format(entry.getHotbotRank()) },
				{ "Lycos", format(entry.getLycosPopularity()),
						format(entry.getLycosRank()) },
				{ "Google", format(entry.getGooglePopularity()),
						format(entry.getGoogleRank()) },
				{ "Dmoz", format(entry.getDmozPopularity()),
						format(entry.getDmozRank()) },
				{ "LookSmart", format(entry.getLooksmartPopularity()),
						format(entry.getLooksmartRank()) },
				{ "Msn", format(entry.getMsnPopularity()),
						format(entry.getMsnRank()) },
				{ "Yahoo", format(entry.getYahooPopularity()),
						format(entry.getYahooRank()) } };
		JTable table = new JTable(data, columnNames);
		table.setPreferredScrollableViewportSize(new Dimension(640, 200));
		JScrollPane jsp = new JScrollPane(table);
		centerP.add(jsp);
		centerP.setBorder(BorderFactory.createEtchedBorder());

		// Revalidates the panel so the new table gets a layout.
		invalidate();
		validate();
		// Centring uses the frame's size alone. With an 800 by 600 frame and a 400 by 300 dialog,
		// the location is (200, 150).
		if (dialog != null) {
			Dimension size = DomainMain.getInstance().getFrame().getSize();
			if (size == null || dialog == null) {
				return;
			}
			dialog.setLocation(
					(size.width / 2 - dialog.getSize().width / 2), size.height
							/ 2 - dialog.getSize().height / 2);
			// Re-packs so the dialog fits the rebuilt table.
			dialog.pack();
		}
	}

	/**
	 * Copies every form control into config. It runs before each search and after each keyword or
	 * domain edit.
	 */
	protected void saveConfig() {
		config.setAltavista(altavistaCB.isSelected());
		config.setAlltheweb(allthewebCB.isSelected());
		config.setTeoma(teomaCB.isSelected());
		config.setHotbot(hotbotCB.isSelected());
		config.setAol(aolCB.isSelected());
		config.setLycos(lycosCB.isSelected());
		config.setLooksmart(looksmartCB.isSelected());
		config.setDmoz(dmozCB.isSelected());
		config.setGoogle(googleCB.isSelected());
		config.setMsn(msnCB.isSelected());
		config.setYahoo(yahooCB.isSelected());
		config.setYahooDir(yahooDirCB.isSelected());
		config.setDmozDir(dmozDirCB.isSelected());
		// Inverse of the combo's steps: index 2 gives 300. This depends on the items starting at
		// 100 and rising in steps of 100.
		config.setMaxResults((maxResultsCB.getSelectedIndex() + 1) * 100);
		config.setExpression(keywordF.getText());
	}

	/**
	 * Help strings are loaded once when the class initialises. The focus and search handlers treat
	 * any field text containing them as no input.
	 */
	final static String keywordHelp = ConfigManager.getInstance().getString(
			"plexdomain.gui.typekeyword");

	final static String domainHelp = ConfigManager.getInstance().getString(
			"plexdomain.gui.typedomain");

	/**
	 * Shared by every panel through format.
	 */
	protected static NumberFormat nf = NumberFormat.getInstance();

	static {
		// Turns on digit grouping for all numbers that format produces.
		nf.setGroupingUsed(true);
	}

	/**
	 * Assigned in the constructor before any listener that calls saveConfig is attached.
	 */
	protected DomainConfig config;
}
