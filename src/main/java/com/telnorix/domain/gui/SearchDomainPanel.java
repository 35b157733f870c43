/*
 * Swing panel that collects domain search criteria (availability type, duration, skip count,
 * maximum results, exclusions, TLD, name operator with keyword, length operator with length) and
 * runs the search on a pool thread. The search button checks the keyword and then builds a
 * SearchProgress on a pool thread. Its work copies the form into the DomainManager's DomainConfig
 * through saveConfig, calls dMgr.search with the shared TaskAborter, advances the skip field and
 * rebuilds the results table. loadConfig and saveConfig map combo indexes and field texts to and
 * from the config. addTable moves table rebuilding onto the event dispatch thread, where _addTable
 * compares the live config with a saved copy to choose a data refresh or a structure refresh.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class renders panel for domain searching
 */
public class SearchDomainPanel extends AbstractDomainPanel {
	/**
	 * Must hold an integer, because saveConfig parses it with Integer.parseInt; non-numeric text
	 * makes saveConfig throw.
	 */
	protected PastableField skipF;
	/**
	 * Holds -1 while the length operator is on its first entry; searchEnd and saveConfig both
	 * parse it as an integer.
	 */
	protected PastableField lengthF;
	/**
	 * May contain the exHelp hint text, which is cleared on focus or search and is saved as an
	 * empty expression.
	 */
	protected PastableField expressionF;
	/**
	 * Items are 100, 200, 300…, so saveConfig turns selected index i into (i + 1) * 100.
	 */
	protected JComboBox maxResultsCB;
	protected JComboBox nameOperatorCB;
	protected JComboBox lengthOperatorCB;
	protected JCheckBox excludeHyphensCB;
	protected JCheckBox excludeNumbersCB;
	protected JComboBox domainTypesCB;
	protected JComboBox domainDurationCB;
	protected JComboBox tldCB;
	protected JButton searchB;
	protected DomainTable table;
	protected JPanel centerP;
	/**
	 * When true, _addTable shows the table even if the manager holds no entries; set after a
	 * search succeeds and cleared when one fails.
	 */
	protected boolean initialized;
	/**
	 * Shared by work, which resets it before searching, and cancelled, which raises its abort
	 * flag.
	 */
	protected TaskAborter aborter;
	protected DomainAnalysisFrame frame;
	/**
	 * Copy of the config taken the last time the table was built; _addTable compares it with the
	 * live config to pick refreshData or refreshStructure.
	 */
	protected DomainConfig saveConfig;
	protected SearchProgress searchProgress;
	protected JTextArea consoleF;

	/**
	 * Search task whose constructor starts the progress display with the searching message; work
	 * runs the search and cancelled raises the shared abort flag.
	 */
	public class SearchProgress extends DownloadProgress {
		public SearchProgress() throws Exception {
			download(
					ConfigManager.getInstance().getString(
							"plexdomain.gui.searchingdomain"), true);
		}

		@Override
		public void cancelled() {
			try {
				// The abort flag is raised before controls are re-enabled; any exception is logged
				// and super.cancelled still runs.
				aborter.setAbort(true);
				searchEnd();
			} catch (final Exception e) {
				DomainMain.getInstance().log(
						getClass().getName() + ".SearchProgress cancelled", e);
			}
			super.cancelled();
		}

		@Override
		public void work() {
			int found = 0;
			try {
				// Clears any abort left over from an earlier cancelled run so it cannot stop this
				// search.
				aborter.reset();
				// The current form is written into the config before searching; an unparsable skip
				// or length text throws here and lands in the catch below.
				saveConfig(null);
				searchBegin();
				// The skip field is overwritten with the previous skip plus the number found, so the
				// next search continues after this result set; e.g. skip 100 and 300 found means the
				// next run skips 400.
				found = dMgr.search(aborter, this, false);
				initialized = true;
				int total = found;
				try {
					// An empty or non-numeric skip text counts as zero, so the field then shows
					// only the number found.
					if (skipF.getText().length() > 0) {
						total += Integer.parseInt(skipF.getText());
					}
				} catch (final NumberFormatException e) {
				}
				skipF.setText(String.valueOf(total));
				addTable();
			} catch (final Exception e) {
				// A failed search clears initialized, so an empty result no longer forces the
				// table to be shown.
				initialized = false;
				DomainMain.getInstance().log(
						getClass().getName() + ".Failed to search", e);
			} finally {
				// Runs after success or failure alike, so the controls are always re-enabled.
				searchEnd();
			}
		}
	}

	/**
	 * Builds the form top to bottom with starting values from ConfigManager, then loadConfig
	 * overrides them from the manager's config, searchEnd sets enabled states and addTable builds
	 * the first center view.
	 */
	public SearchDomainPanel(final DomainAnalysisFrame frame,
			final DomainManager manager, final boolean initialized)
			throws Exception {
		super(manager);
		this.frame = frame;
		this.initialized = initialized;
		aborter = new TaskAborter();
		setLayout(new BorderLayout());
		final JPanel topP = new JPanel();
		topP.setLayout(new FlowLayout(FlowLayout.CENTER));
		add(topP, BorderLayout.NORTH);
		final JPanel outerP = new JPanel();
		outerP.setLayout(new BoxLayout(outerP, BoxLayout.Y_AXIS));
		topP.add(outerP);
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		final JPanel leftP = new JPanel();
		leftP.setLayout(new FlowLayout());
		leftP.setBorder(BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("plexdomain.gui.availability")));
		// add label
		leftP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.domains"), SwingConstants.CENTER));
		// add choice
		domainTypesCB = new JComboBox(DOMAIN_TYPES);
		// A stored type outside the DOMAIN_TYPES range falls back to 0 before it is converted to a
		// combo index, and the index is applied only if the combo has that many items.
		int type = ConfigManager.getInstance().getDomainType();
		if (type < 0 || type >= DOMAIN_TYPES.length) {
			type = 0;
		}
		type = AbstractDomainPanel.getIndexFromDomainType(type);
		if (type >= 0 && type < DOMAIN_TYPES.length
				&& domainTypesCB.getItemCount() > type) {
			domainTypesCB.setSelectedIndex(type);
		}
		leftP.add(domainTypesCB);
		// Writes the chosen type straight to ConfigManager; the null check covers events fired
		// before domainDurationCB is created below.
		domainTypesCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final int domainType = getDomainTypeFromIndex();
				ConfigManager.getInstance().setDomainType(domainType);
				if (domainDurationCB == null) {
					return;
				}
				// duration only applies to these domain types
				final boolean enabled = (domainType == DomainEntry.DELETED
						|| domainType == DomainEntry.REGISTERED || domainType == DomainEntry.DELETED_ONHOLD);
				// When duration does not apply, it is reset to the first entry, so saveConfig
				// stores index 0.
				if (!enabled && domainDurationCB.getItemCount() > 0) {
					domainDurationCB.setSelectedIndex(0);
				}
				domainDurationCB.setEnabled(enabled);
			}
		});
		// add domain length
		domainDurationCB = new JComboBox(DOMAIN_DURATION);
		// The default duration is the fifth entry when it exists.
		if (domainDurationCB.getItemCount() > 4) {
			domainDurationCB.setSelectedIndex(4);
		}
		leftP.add(domainDurationCB);
		leftP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.skipdomains"), SwingConstants.CENTER));
		skipF = new PastableField(this, String.valueOf(ConfigManager
				.getInstance().getDomainSkip()), 5);
		leftP.add(skipF);
		leftP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.max"), SwingConstants.CENTER));
		maxResultsCB = new JComboBox();
		int maxResults = ConfigManager.getInstance().getMaxResults();
		final int lastMaxResults = ConfigManager.getInstance()
				.getLastMaxResults();
		int index = 0;
		int idx = 0;
		// E.g. maxResults 350 gives items 100, 200, 300; lastMaxResults 200 selects index 1. A
		// value with no matching item leaves index 0, and maxResults below 100 leaves the combo
		// empty.
		for (int i = 100; i <= maxResults; i += 100, idx++) {
			maxResultsCB.addItem(String.valueOf(i));
			if (i == lastMaxResults) {
				index = idx;
			}
		}
		if (maxResultsCB.getItemCount() > index) {
			maxResultsCB.setSelectedIndex(index);
		}
		leftP.add(maxResultsCB);
		p.add(leftP);
		final JPanel rightP = new JPanel();
		rightP.setLayout(new BoxLayout(rightP, BoxLayout.Y_AXIS));
		rightP.setBorder(BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("plexdomain.gui.exclude")));
		excludeNumbersCB = new JCheckBox(ConfigManager.getInstance().getString(
				"plexdomain.gui.numbers"));
		excludeNumbersCB.setSelected(ConfigManager.getInstance()
				.isExcludeNumbers());
		excludeNumbersCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				ConfigManager.getInstance().setExcludeNumbers(
						excludeNumbersCB.isSelected());
			}
		});
		rightP.add(excludeNumbersCB);
		excludeHyphensCB = new JCheckBox(ConfigManager.getInstance().getString(
				"plexdomain.gui.hyphens"));
		excludeHyphensCB.setSelected(ConfigManager.getInstance()
				.isExcludeHyphens());
		excludeHyphensCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				ConfigManager.getInstance().setExcludeHyphens(
						excludeHyphensCB.isSelected());
			}
		});
		rightP.add(excludeHyphensCB);
		p.add(rightP);
		outerP.add(p);
		final JPanel rowsP = new JPanel();
		rowsP.setLayout(new FlowLayout(FlowLayout.CENTER));
		final JPanel buttonP = new JPanel();
		buttonP.setLayout(new FlowLayout());
		p = new JPanel();
		p.setLayout(new FlowLayout());
		// add label
		final JLabel tldJ = new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.tld"));
		tldJ.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.tldDesc"));
		p.add(tldJ);
		tldCB = new JComboBox(TLDS);
		p.add(tldCB);
		buttonP.add(p);

		final JPanel inputsP = new JPanel();
		inputsP.setLayout(new FlowLayout());
		p = new JPanel();
		p.setLayout(new FlowLayout());
		// add label
		final JLabel domainJ = new JLabel(ConfigManager.getInstance()
				.getString("plexdomain.gui.domain"), SwingConstants.CENTER);
		domainJ.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.domainhelp"));
		p.add(domainJ);
		// add choice
		nameOperatorCB = new JComboBox();
		final String[] nameOps = TEXT_OPERATOR_LITERALS;
		final int[] nameOpvals = TEXT_OPERATORS;
		// The stored operator is matched by operator value, not by position; zero or negative
		// falls back to value 6, and no match selects the first item.
		int lastop = ConfigManager.getInstance().getOperatorType();
		if (lastop <= 0) {
			lastop = 6;
		}
		index = 0;
		for (int i = 0; i < nameOps.length; i++) {
			// Each item's display text comes from a resource key built from the lowercased
			// literal.
			final String key = "plexdomain.gui."
					+ nameOps[i].toLowerCase();
			nameOperatorCB.addItem(new OperatorAdapter(nameOps[i],
					nameOpvals[i], ConfigManager.getInstance().getString(key)));
			if (lastop == nameOpvals[i]) {
				index = i;
			}
		}
		if (nameOperatorCB.getItemCount() > index) {
			nameOperatorCB.setSelectedIndex(index);
		}

		p.add(nameOperatorCB);
		expressionF = new PastableField(this, exHelp, 15);
		try {
			// Every text change saves the whole form into the config, and failures go out as error
			// events; if the field refuses another listener, the exception is ignored and no
			// saving happens on typing.
			expressionF.addTextListener(new ReTextField.TextListener() {
				public void setText(final String text) {
					try {
						saveConfig(null);
					} catch (final Exception e) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to update", e);
					}
				}

				public void becameEmpty() {
				}

				public void becameNonEmpty() {
				}
			}, false);
		} catch (final TooManyListenersException e1) {
		}
		expressionF.addFocusListener(new FocusListener() {
			public void focusGained(final FocusEvent e) {
				// Only text containing the hint is cleared, so a real keyword survives a focus
				// change.
				if (expressionF.getText().indexOf(exHelp) != -1) {
					expressionF.setText("");
				}
			}

			public void focusLost(final FocusEvent e) {
			}
		});
		p.add(expressionF);
		inputsP.add(p);

		p = new JPanel();
		p.setLayout(new FlowLayout());
		p.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.length"), SwingConstants.CENTER));

		// add choice
		lengthOperatorCB = new JComboBox();
		final String[] lenOps = LENGTH_OPERATOR_LITERALS;
		final int[] lenOpvals = LENGTH_OPERATORS;
		int lastlen = ConfigManager.getInstance().getLengthOperatorType();
		// A negative stored length operator becomes 0 and is then matched by value like the name
		// operator.
		if (lastlen < 0) {
			lastlen = 0;
		}
		index = 0;
		for (int i = 0; i < lenOps.length; i++) {
			final String key = "plexdomain.gui."
					+ lenOps[i].toLowerCase();
			lengthOperatorCB.addItem(new OperatorAdapter(lenOps[i],
					lenOpvals[i], ConfigManager.getInstance().getString(key)));
			if (lastlen == lenOpvals[i]) {
				index = i;
			}
		}
		if (lengthOperatorCB.getItemCount() > index) {
			lengthOperatorCB.setSelectedIndex(index);
		}
		p.add(lengthOperatorCB);
		lengthOperatorCB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (lengthOperatorCB == null || lengthF == null) {
					return;
				}
				// The first entry means no length limit. Other entries replace a negative length
				// with the config length or with 20, and a non-numeric length text throws
				// NumberFormatException here.
				if (lengthOperatorCB.getSelectedIndex() == 0) {
					// None selected
					lengthF.setText("-1");
					lengthF.setEnabled(false);
				} else {
					lengthF.setEnabled(true);
					if (Integer.parseInt(lengthF.getText()) < 0) {
						if (dMgr.getConfig().hasLength()) {
							lengthF.setText(String.valueOf(dMgr.getConfig()
									.getLength()));
						} else {
							lengthF.setText("20");
						}
					}
				}
			}
		});
		lengthF = new PastableField(this, "-1", 5);
		// index is still the length operator position from the loop above: the first entry keeps
		// -1 and stays disabled, any other starts at 20.
		if (index == 0) {
			lengthF.setEnabled(false);
		} else {
			lengthF.setText("20");
		}
		p.add(lengthF);
		inputsP.add(p);
		rowsP.add(inputsP);
		buttonP.add(rowsP);
		outerP.add(buttonP);
		outerP.add(new JSeparator());
		centerP = new JPanel();
		add(centerP, BorderLayout.CENTER);
		final JPanel consoleP = new JPanel();
		consoleF = new JTextArea(2, 80);
		consoleF.setEditable(false);
		consoleF.setLineWrap(true);
		consoleF.setWrapStyleWord(true);
		consoleP.add(consoleF);
		add(consoleP, BorderLayout.SOUTH);
		final JPanel searchP = new JPanel();
		searchP.setLayout(new FlowLayout());
		buttonP.add(searchP);
		searchB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.search"));
		searchB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.search"));
		searchB
				.setIcon(new ImageIcon(this.getClass().getResource(
						"/toolbarButtonGraphics/general/Search24.gif")));
		searchB.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				try {
					// The hint is cleared first so it is not taken as a keyword; an empty or
					// whitespace-only keyword shows a dialog and stops.
					if (expressionF.getText().indexOf(exHelp) != -1) {
						expressionF.setText("");
					}
					consoleF.setText("");
					if (expressionF.getText().trim().length() == 0) {
						JOptionPane.showMessageDialog(DomainMain.getInstance()
								.getFrame(), ConfigManager.getInstance()
								.getString("plexdomain.gui.enterkeyword"),
								ConfigManager.getInstance().getString(
										"plexdomain.gui.enterkeyword"),
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					// The search is built and run on a pool thread so the event dispatch thread is
					// not held up.
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										searchProgress = new SearchProgress();
									} catch (final Exception e) {
										DomainMain.getInstance().log(
												getClass().getName()
														+ ".Failed to search",
												e);
									}
								}
							});
				} catch (final Exception ex) {
					// Only failures before the thread is handed off land here.
					SearchDomainPanel.this.initialized = false;
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to search", ex);
				}
			}
		});
		searchP.add(searchB);
		// Runs only after every control exists, because it sets each one; searchEnd and addTable
		// then fix enabled states and the center view.
		loadConfig();

		searchEnd();
		addTable();
	}

	/**
	 * Returns null when there is no table or manager; otherwise the table supplies the selection.
	 */
	public ArrayList getSelectedDomains() {
		if (table == null || dMgr == null) {
			return null;
		} else {
			return table.getSelectedDomains();
		}
	}

	/**
	 * Clearing the flag also resets skip to 0, so the next search starts from the first result.
	 */
	public void setInitialized(final boolean initialized) {
		this.initialized = initialized;
		if (!this.initialized) {
			skipF.setText("0");
		}
	}

	/**
	 * Swing components are meant to be changed on the event dispatch thread; work calls this from
	 * a pool thread, so the rebuild is queued with invokeLater.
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

	public void _addTable() {
		centerP.removeAll();
		centerP.setLayout(new BorderLayout());
		// Results are shown once the manager has entries or a search has completed, even with no
		// rows.
		if (dMgr != null && (dMgr.size() > 0 || initialized)) {
			// E.g. 12 entries with a found count of 30 give title arguments 12 and "[30]"; a zero
			// found count drops the bracket, and an empty manager leaves both arguments blank.
			final int reachables = dMgr.getConfig().getFound();
			if (reachables > 0) {
				centerP.setBorder(BorderFactory.createTitledBorder(
						ConfigManager.getInstance().messageFormatWithKey(
								"plexdomain.gui.domainresults", new Object[] {
										new Integer(dMgr.size()),
										"[" + reachables + "]" })));
			} else if (dMgr.size() > 0) {
				centerP.setBorder(BorderFactory.createTitledBorder(
						ConfigManager.getInstance().messageFormatWithKey(
								"plexdomain.gui.domainresults", new Object[] {
										new Integer(dMgr.size()),
										""
										})));
			} else {
				centerP.setBorder(BorderFactory.createTitledBorder(
						ConfigManager.getInstance().messageFormatWithKey(
								"plexdomain.gui.domainresults", new Object[] {
										"",
										"" })));
			}
			// get data model
			if (table == null) {
				table = new DomainTable(dMgr, null, false);
			} else if (saveConfig != null
					&& dMgr.getConfig().isSame(saveConfig)) {
				table.refreshData();
			} else {
				table.refreshStructure();
			}
			// A copy is kept so later edits to the live config do not alter the snapshot.
			saveConfig = dMgr.getConfig().copy();
			// display table with header and scroll pane
			table.setPreferredScrollableViewportSize(new Dimension(640, 200));
			final JScrollPane scrollPane = new JScrollPane(table);
			centerP.add(scrollPane);
			table.setPreferredWidthForAll();
		} else {
			centerP.setBorder(BorderFactory.createEtchedBorder());
		}

		// Re-lays out the panel after its children are replaced, then packs the owning frame to
		// fit the new table.
		invalidate();
		validate();
		if (frame != null) {
			frame.pack();
		}
		// The console prompts to press search before any table exists, to select domains when rows
		// exist, and otherwise reports none found.
		if (table == null) {
			consoleF.setText(ConfigManager.getInstance().getString(
					"plexdomain.gui.selectsearchbutton"));
		} else if (table != null && table.getRowCount() > 0) {
			consoleF.setText(ConfigManager.getInstance().getString(
					"plexdomain.gui.selectfewdomains"));
		} else {
			consoleF.setText(ConfigManager.getInstance().getString(
					"plexdomain.gui.nodomainsfound"));
		}
	}

	/**
	 * Re-enables every input; the length field is enabled only for a positive length, and a
	 * non-numeric length text throws here.
	 */
	protected void searchEnd() {
		skipF.setEnabled(true);
		maxResultsCB.setEnabled(true);
		if (Integer.parseInt(lengthF.getText()) <= 0) {
			lengthF.setEnabled(false);
		} else {
			lengthF.setEnabled(true);
		}
		expressionF.setEnabled(true);
		nameOperatorCB.setEnabled(true);
		lengthOperatorCB.setEnabled(true);
		tldCB.setEnabled(true);
		excludeHyphensCB.setEnabled(true);
		excludeNumbersCB.setEnabled(true);
		domainTypesCB.setEnabled(true);
		// Re-applies the current domain type selection after the combo is enabled.
		final int index = domainTypesCB.getSelectedIndex();
		if (index != -1 && domainTypesCB.getItemCount() > index) {
			domainTypesCB.setSelectedIndex(index);
		}
		searchB.setEnabled(true);
	}

	/**
	 * Empty hook called by work just before the search; subclasses may override it.
	 */
	protected void searchBegin() {
	}

	/**
	 * Selects the first String item equal to text ignoring case, e.g. "300" in the max results
	 * combo. No match leaves the selection unchanged, and a non-String item throws a
	 * ClassCastException that is logged.
	 */
	protected void setIndex(final JComboBox choice, final String text) {
		try {
			if (choice == null || choice.getItemCount() == 0 || text == null
					|| text.length() == 0) {
				return;
			}
			for (int i = 0; i < choice.getItemCount(); i++) {
				if (((String) choice.getItemAt(i)).equalsIgnoreCase(text)) {
					if (choice.getItemCount() > i) {
						choice.setSelectedIndex(i);
					}
					return;
				}
			}
		} catch (final Exception e) {
			DomainMain.getInstance().log(
					"Failed to set index " + text, e);
		}
	}

	/**
	 * Does nothing without a manager config; otherwise copies each config value into its control.
	 */
	public void loadConfig() {
		if (dMgr == null || !dMgr.hasConfig()) {
			return;
		}
		// Duration is stored as the raw combo index, matching saveConfig.
		final int index = dMgr.getConfig().getDomainDuration();
		if (index >= 0 && index < DOMAIN_DURATION.length
				&& domainDurationCB.getItemCount() > index) {
			domainDurationCB.setSelectedIndex(index);
		}

		final int dtype = getIndexFromDomainType();
		if (dtype >= 0 && dtype < AbstractDomainPanel.DOMAIN_TYPES.length
				&& domainTypesCB.getItemCount() > dtype) {
			domainTypesCB.setSelectedIndex(dtype);
		}
		setIndex(maxResultsCB, String.valueOf(dMgr.getConfig().getMaxResults()));
		if (dMgr.getConfig().hasSkip()) {
			skipF.setText(String.valueOf(dMgr.getConfig().getSkip()));
		}
		setIndex(tldCB, dMgr.getConfig().getTld());
		if (dMgr.getConfig().hasExpression()) {
			expressionF.setText(dMgr.getConfig().getExpression());
		}
		if (dMgr.getConfig().hasLength()) {
			lengthF.setText(String.valueOf(dMgr.getConfig().getLength()));
		}
		excludeNumbersCB.setSelected(dMgr.getConfig().isExcludeNumbers());
		excludeHyphensCB.setSelected(dMgr.getConfig().isExcludeHyphens());
		setOp(lengthOperatorCB, dMgr.getConfig().getLengthOperator());
		setOp(nameOperatorCB, dMgr.getConfig().getNameOperator());
		if (dMgr.getConfig().hasExpression()) {
			expressionF.setText(dMgr.getConfig().getExpression());
		}
		// Decided after setOp has restored the length operator: the first entry forces the length
		// to -1 even if the config held one.
		if (lengthOperatorCB.getSelectedIndex() == 0) {
			// None selected
			lengthF.setText("-1");
			lengthF.setEnabled(false);
		} else {
			lengthF.setEnabled(true);
		}
		final int dtype2 = domainTypesCB.getSelectedIndex();
		if (dtype2 != -1 && domainTypesCB.getItemCount() > dtype2) {
			domainTypesCB.setSelectedIndex(dtype2);
		}
	}

	/**
	 * Selects the item whose operator value equals op; a negative op or no match leaves the
	 * selection unchanged.
	 */
	protected void setOp(final JComboBox choice, final int op) {
		try {
			if (choice == null || choice.getItemCount() == 0 || op < 0) {
				return;
			}
			for (int i = 0; i < choice.getItemCount(); i++) {
				if (((OperatorAdapter) choice.getItemAt(i)).operator == op) {
					if (choice.getItemCount() > i) {
						choice.setSelectedIndex(i);
					}
					return;
				}
			}
		} catch (final Exception e) {
			DomainMain.getInstance().log(
					"Failed to set index ", e);
		}
	}

	/**
	 * A non-null argument replaces the panel's manager; null keeps the current one, and a missing
	 * config is created. E.g. max results index 2 is stored as 300. An unparsable skip or length
	 * throws midway, leaving the fields set before it already written. A negative domain type is
	 * not stored.
	 */
	public void saveConfig(final DomainManager dMgr) throws Exception {
		if (dMgr != null && dMgr != this.dMgr) {
			this.dMgr = dMgr;
		}
		if (this.dMgr == null) {
			throw new IllegalArgumentException("Null domain-manager");
		}
		if (!this.dMgr.hasConfig()) {
			this.dMgr.setConfig(new DomainConfig());
		}
		final DomainConfig dcfg = this.dMgr.getConfig();
		dcfg.setMaxResults((maxResultsCB.getSelectedIndex() + 1) * 100);
		dcfg.setDomainDuration(domainDurationCB.getSelectedIndex()); // without
		// +1
		final int domainType = getDomainTypeFromIndex();
		if (domainType >= 0) {
			dcfg.setDomainType(domainType);
		}
		dcfg.setSkip(Integer.parseInt(skipF.getText()));
		dcfg.setTld((String) tldCB.getSelectedItem());
		dcfg.setNameOperator(((OperatorAdapter) nameOperatorCB
				.getSelectedItem()).operator);
		// The help hint is not a keyword, so it is saved as an empty expression.
		dcfg.setExpression(expressionF.getText().indexOf(exHelp) != -1 ? "" : expressionF.getText());
		dcfg.setLength(Integer.parseInt(lengthF.getText()));
		dcfg.setExcludeNumbers(excludeNumbersCB.isSelected());
		dcfg.setExcludeHyphens(excludeHyphensCB.isSelected());
		dcfg
				.setLengthOperator(((OperatorAdapter) lengthOperatorCB
						.getSelectedItem()).operator);
	}

	/**
	 * Converts the config's domain type into a combo index; needs a manager with a config.
	 */
	protected int getIndexFromDomainType() {
		final int dt = dMgr.getConfig().getDomainType();
		return AbstractDomainPanel.getIndexFromDomainType(dt);
	}

	/**
	 * Converts the selected combo index back into a domain type.
	 */
	protected int getDomainTypeFromIndex() {
		final int index = domainTypesCB.getSelectedIndex();
		return AbstractDomainPanel.getDomainTypeFromIndex(index);
	}

	/**
	 * Needs a non-null manager, since it reads the manager's file.
	 */
	public String toString() {
		return "SearchDomainPanel(" + dMgr.getFile() + ")";
	}


	/**
	 * Hint text shown in the keyword field; any keyword text containing it is treated as empty.
	 */
	static final String exHelp = ConfigManager.getInstance().getString(
			"plexdomain.gui.typekeyword");
}
