/*
 * Lets the user pick a search provider from a combo box, fetch that provider's keyword list on a
 * pool thread, and show the keywords in a one-column table inside a modal dialog. The search
 * button hands a new SearchProgress to the default thread pool. Its work() resets the shared
 * TaskAborter and calls the DomainHelper method matching the selected index. It then stores the
 * result in keywords and calls updateOutput, which rebuilds the table on the event thread. Copy
 * and export stay disabled until a keyword array exists; copy puts the keywords on the system
 * clipboard, and export(File) writes them one per line.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.actions.ExportSearchesAction;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * This class provides dialog for retrieving top search keywords
 * 
 */
public class TopSearchesDialog extends JPanel {
	/**
	 * Progress task whose constructor calls the inherited download with the localized searching
	 * label, so creating the object starts the run; the search button does this on a pool thread.
	 */
	public class SearchProgress extends DownloadProgress {
		public SearchProgress() throws Exception {
			super();
			download(ConfigManager.getInstance()
					.getString("plexdomain.gui.searching"), true);
		}

		/**
		 * The shared aborter is set before delegating to the superclass, because it is the same
		 * instance handed to the running DomainHelper call; a failure here is only logged so
		 * super.cancelled still runs.
		 */
		public void cancelled() {
			try {
				aborter.setAbort(true);
			} catch (Exception e) {
				DomainMain.getInstance().log(
						getClass().getName() + ".SearchProgress cancelled", e);
			}

			super.cancelled();
		}

		public void work() {
			try {
				// The aborter field is shared by every run, so an abort left from a cancelled
				// earlier search is cleared before starting.
				aborter.reset();
				updateProgress("Searching...", 10);
				// The selected index maps to a provider through the constants below, e.g. index 2
				// is YAHOO and calls realYahoo; an index without a case leaves keywords unchanged.
				switch (searchCB.getSelectedIndex()) {
				case GOOGLE:
					keywords = DomainHelper.realGoogle(aborter);
					break;
				case YAHOO:
					keywords = DomainHelper.realYahoo(aborter);
					break;
				case ALTAVISTA:
					keywords = DomainHelper.realAltavista(aborter);
					break;
				case KANOODLE:
					keywords = DomainHelper.realKanoodle(aborter);
					break;
				case LYCOS:
					keywords = DomainHelper.realLycos(aborter);
					break;
				case GALAXY:
					keywords = DomainHelper.realGalaxy(aborter);
					break;
				case JEEVES:
					keywords = DomainHelper.realAsk(aborter);
					break;
				}
			} catch (Exception e) {
				DomainMain.getInstance().log(
						getClass().getName() + ".Failed to search", e);
			} finally {
				// Runs even after an exception, so the table is rebuilt from whatever keywords
				// holds, which may be the previous result or null.
				updateOutput();
			}
		}
	}

	/**
	 * Combo box indices; each value must equal the position of its name in PROVIDERS, e.g. GOOGLE
	 * = 3 matches "Google".
	 */
	public static final int ALTAVISTA = 0;
	public static final int LYCOS = 1;
	public static final int YAHOO = 2;
	public static final int GOOGLE = 3;
	public static final int GALAXY = 4;
	public static final int KANOODLE = 5;
	public static final int JEEVES = 6;
	public static final String PROVIDERS[] = { "Altavista", "Lycos", "Yahoo",
			"Google", "Galaxy", "Kanoodle", "AskJeeves" };
	/**
	 * Latest search result, null until a search returns one; read when building the table and when
	 * exporting.
	 */
	protected String[] keywords;
	protected JComboBox searchCB;
	protected JTable table;
	protected JDialog dialog;
	protected JLabel searchL;
	protected JButton searchB;
	protected JButton copyB;
	protected JButton exportB;
	protected JPanel centerP;
	/**
	 * One instance shared by the panel and every SearchProgress, passed to each DomainHelper
	 * search call.
	 */
	protected TaskAborter aborter = new TaskAborter();
	protected SearchProgress searchProgress;

	/**
	 * Constructor
	 */
	public TopSearchesDialog() {

		this.setLayout(new BorderLayout());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
		this.add(topPanel, BorderLayout.NORTH);

		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		searchL = new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.searchfrom"), SwingConstants.CENTER);
		searchPanel.add(searchL);
		final String rtsearches = ConfigManager.getInstance().getString(
				"plexdomain.gui.rtsearches");
		final String topsearches = ConfigManager.getInstance().getString(
				"plexdomain.gui.topsearches");
		searchCB = new JComboBox(PROVIDERS);
		// Altavista, Kanoodle and Galaxy get the rtsearches label and every other provider the
		// topsearches label; the dialog is repacked for the new label width, and is null until
		// showDialog runs.
		searchCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (searchCB.getSelectedIndex() == ALTAVISTA
							|| searchCB.getSelectedIndex() == KANOODLE
							|| searchCB.getSelectedIndex() == GALAXY) {
						searchL.setText(rtsearches);
					} else {
						searchL.setText(topsearches);
					}
					if (dialog != null)
						dialog.pack();
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update", ex);
				}
			}
		});
		searchPanel.add(searchCB);
		topPanel.add(searchPanel);
		centerP = new JPanel();
		this.add(centerP, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		searchPanel.add(buttonPanel);
		searchB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.search"));
		searchB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.search"));
		searchB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Search24.gif")));
		searchB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The search runs off the event thread; SearchProgress is constructed inside
					// the pool thread, so its construction errors are logged there rather than
					// reported as error events.
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										searchProgress = new SearchProgress();
									} catch (Exception ex) {
										DomainMain.getInstance()
												.log(
														getClass().getName()
																+ ".Failed to search",
														ex);
									}
								}
							});
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to search", ex);
				}
			}
		});
		buttonPanel.add(searchB);

		copyB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.copyclip"));
		copyB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.copyclip"));
		copyB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Copy24.gif")));
		copyB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Nothing to copy before the first result or when the result is empty.
					if (table == null || table.getRowCount() == 0) {
						return;
					}
					TableModel model = table.getModel();
					int rows = table.getRowCount();
					StringBuffer kbuf = new StringBuffer();
					// Takes column 0 of each row and ends every keyword with CRLF, e.g. rows "a"
					// and "b" give "a\r\nb\r\n".
					for (int r = 0; r < rows; r++) {
						String keyword = (String) model.getValueAt(r, 0);
						kbuf.append(keyword + "\r\n");
					}

					StringSelection selection = new StringSelection(kbuf
							.toString());
					Toolkit.getDefaultToolkit().getSystemClipboard()
							.setContents(selection, selection);
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to search", ex);
				}
			}
		});
		// Stays disabled until _updateOutput finds a non-null keyword array.
		copyB.setEnabled(false);
		buttonPanel.add(copyB);

		exportB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.export"));
		exportB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.export"));
		exportB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Export24.gif")));
		exportB.addActionListener(new ExportSearchesAction(this));
		exportB.setEnabled(false);
		buttonPanel.add(exportB);
		// Setting the index fires the combo listener so the label matches Altavista; updateOutput
		// then leaves the centre empty because keywords is still null.
		searchCB.setSelectedIndex(0);
		this.updateOutput();
	}

	/**
	 * method to show dialog
	 */
	public void showDialog() {
		// A single Close option; the dialog field is assigned before showing so the combo listener
		// and _updateOutput can pack it.
		Object[] options = { ConfigManager.getInstance().getString(
				"plexdomain.gui.close") };
		dialog = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, options)
				.createDialog(DomainMain.getInstance().getFrame(),
						ConfigManager.getInstance().getString(
								"plexdomain.gui.rtsearch"));
		// Modal, so show() blocks the caller until the dialog is closed.
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
	}

	/**
	 * Shared grouping formatter, used for the keyword count in the table border, e.g. 1234
	 * keywords shows as "1,234" where the locale groups with commas.
	 */
	protected static NumberFormat nf = NumberFormat.getInstance();
	static {
		nf.setGroupingUsed(true);
	}

	/**
	 * Negative values produce an empty string instead of a number.
	 */
	protected static String format(int v) {
		if (v < 0)
			return "";
		return nf.format(v);
	}

	protected static JLabel newJLabel(int v) {
		return new JLabel(format(v));
	}

	/**
	 * Swing components are only touched on the event thread; work() calls this from a pool thread,
	 * so the rebuild is queued there.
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
	 * Rebuilds the centre panel from scratch; the buttons are disabled first so they remain off
	 * when keywords is null.
	 */
	private void _updateOutput() {
		centerP.removeAll();
		centerP.setLayout(new BorderLayout());
		copyB.setEnabled(false);
		exportB.setEnabled(false);
		if (this.keywords == null)
			return;

		String[] columnNames = { ConfigManager.getInstance().getString(
				"plexdomain.gui.keyword") };
		// One row per keyword, each row holding a single cell.
		Object[][] cells = new Object[keywords.length][];

		for (int i = 0; i < keywords.length; i++) {
			cells[i] = new Object[] { keywords[i] };
		}

		table = new JTable(cells, columnNames);
		table.setPreferredScrollableViewportSize(new Dimension(640, 200));
		JScrollPane scrollPane = new JScrollPane(table);
		centerP.add(scrollPane);
		centerP.setBorder(BorderFactory.createTitledBorder(nf
				.format(this.keywords.length)));
		// Revalidates so the new scroll pane is laid out before the dialog is packed.
		this.invalidate();
		this.validate();
		if (dialog != null) {
			dialog.pack();
			Dimension d = DomainMain.getInstance().getFrame().getSize();
			if (d == null || dialog == null)
				return;
			// Centres the dialog using half the frame size minus half the dialog size, e.g. a
			// 1000x800 frame and 660x300 dialog give (170, 250).
			dialog.setLocation(d.width / 2 - dialog.getSize().width / 2, d.height
					/ 2 - dialog.getSize().height / 2);
		}
		// Reached only when keywords is non-null and, if a dialog exists, the frame size was
		// available.
		copyB.setEnabled(true);
		exportB.setEnabled(true);
	}

	/**
	 * method to export keywords
	 * 
	 * @throws IOException
	 */
	public void export(File file) throws IOException {
		// Writes one keyword per line with the platform line separator; a null keyword array
		// yields an empty file, and an error opening the file propagates to the caller.
		PrintWriter out = new PrintWriter(new FileWriter(file));
		for (int i = 0; this.keywords != null && i < this.keywords.length; i++) {
			out.println(this.keywords[i]);
		}
		out.close();
	}
}
