/*
 * A panel that finds domains linking to a given domain and lists them in a one-column table, with
 * copy-to-clipboard and export-to-file actions. The search button checks the input and then
 * creates a SearchProgress on a pool thread. Its work() method fills linkdomains from two helper
 * sources and then calls updateOutput. linkdomains is shared by the search thread and the
 * event-thread handlers. updateOutput rebuilds the table on the event thread and turns copy/export
 * on once results exist. showDialog wraps the panel in a modal dialog, and cancelling the progress
 * sets the shared aborter.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.gui.ExtFileFilter;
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class implements UI for finding link-to Domains.
 */
public class LinktoDomainsDialog extends JPanel {
	/**
	 * Latest search results; null until a search assigns them, and read by the table, copy and
	 * export code.
	 */
	protected String[] linkdomains;
	protected PastableField keywordF;
	protected JTable table;
	protected JDialog dialog;
	protected JButton copyB;
	protected JButton exportB;
	protected JButton searchB;
	protected JPanel centerP;
	/**
	 * Shared cancel flag: reset at the start of each search, set when the progress is cancelled,
	 * and passed to both search helpers.
	 */
	protected TaskAborter aborter = new TaskAborter();
	protected JComboBox maxResultsCB;
	protected SearchProgress searchProgress;

	/**
	 * Progress window for one search; its constructor calls the base class download with the
	 * configured searching label, and cancelling it raises the shared aborter.
	 */
	public class SearchProgress extends DownloadProgress {
		public SearchProgress() throws Exception {
			super();
			download(ConfigManager.getInstance().getString(
					"plexdomain.gui.searching"), true);
		}

		public void cancelled() {
			try {
				aborter.setAbort(true);
			} catch (Exception e) {
				// A failure to set the flag is only logged, so the base cancel below still runs.
				DomainMain.getInstance().log(
						getClass().getName() + ".SearchProgress cancelled", e);
			}
			super.cancelled();
		}

		/**
		 * Builds linkdomains from the first source, then appends the second source's results when
		 * it returns any.
		 */
		public void work() {
			try {
				aborter.reset();
				updateProgress("Searching...", 10);
				// Maps combo index to result limit, matching the constructor's items: index 0
				// gives 100, index 2 gives 300.
				int maxResult = (maxResultsCB.getSelectedIndex() + 1) * 100;
				linkdomains = DomainHelper.linkAlltheweb(keywordF.getText(),
						maxResult, aborter);
				// The second source is optional: any failure here is logged and the first source's
				// results are kept.
				try {
					String[] linkdomainsG = DomainHelper.linktoGoogle(keywordF
							.getText(), maxResult, null, aborter);
					if (linkdomainsG != null && linkdomainsG.length > 0) {
						DomainMain.getInstance().debug(
								"Found " + linkdomainsG.length
										+ " linkto from google "
										+ keywordF.getText());
						// Concatenation keeps the first source's entries first and keeps
						// duplicates; e.g. 3 plus 2 results give a 5-element array.
						String[] alldomains = new String[linkdomains.length
								+ linkdomainsG.length];
						for (int i = 0; i < linkdomains.length; i++) {
							alldomains[i] = linkdomains[i];
						}
						for (int i = 0; i < linkdomainsG.length; i++) {
							alldomains[linkdomains.length + i] = linkdomainsG[i];
						}
						linkdomains = alldomains;
					}
				} catch (Exception ignore) {
					DomainMain.getInstance().log(
							"Failed to search google", ignore);
				}
			} catch (Exception e) {
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to search", e);
			} finally {
				// Runs even after a failure, so the progress reaches 100 and the table shows
				// whatever linkdomains holds.
				updateProgress("Search completed.", 100);
				updateOutput();
			}
		}
	}

	public LinktoDomainsDialog(String domain) {
		setLayout(new BorderLayout());
		{
			JPanel domainP = new JPanel();
			domainP.setLayout(new BoxLayout(domainP, BoxLayout.Y_AXIS));
			add(domainP, BorderLayout.NORTH);
			JPanel p3 = new JPanel();
			p3.setLayout(new FlowLayout(FlowLayout.LEFT));
			p3.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.domain"), SwingConstants.CENTER));
			keywordF = new PastableField(this, "", 15);
			if (domain != null) {
				keywordF.setText(domain);
			}
			p3.add(keywordF);
			p3.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.max"), SwingConstants.CENTER));
			maxResultsCB = new JComboBox();
			int maxResults = ConfigManager.getInstance().getMaxResults();
			int lastMaxResults = ConfigManager.getInstance()
					.getLastMaxResults();
			int selectedIndex = 0;
			// Items run 100, 200, ... up to maxResults, and the one equal to the last used limit
			// is preselected. E.g. maxResults 450 and last 300 give 100..400 with index 2
			// selected; with no match, index 0 stays.
			for (int i = 0, bump = 100; bump <= maxResults; i++, bump += 100) {
				maxResultsCB.addItem(String.valueOf(bump));
				if (bump == lastMaxResults) {
					selectedIndex = i;
				}
			}
			// Skips selection when maxResults is below 100 and the combo is empty, where
			// setSelectedIndex(0) would throw.
			if (maxResultsCB.getItemCount() > selectedIndex) {
				maxResultsCB.setSelectedIndex(selectedIndex);
			}

			p3.add(maxResultsCB);
			domainP.add(p3);
			centerP = new JPanel();
			add(centerP, BorderLayout.CENTER);
			JPanel buttons = new JPanel();
			buttons.setLayout(new FlowLayout());
			p3.add(buttons);

			searchB = new JButton(ConfigManager.getInstance().getString(
					"plexdomain.gui.search"));
			searchB.setToolTipText(ConfigManager.getInstance().getString(
					"plexdomain.gui.search"));
			searchB
					.setIcon(new ImageIcon(
							getClass()
									.getResource(
											"/toolbarButtonGraphics/general/Search24.gif")));
			searchB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Blank or whitespace-only input shows an error and starts no search.
						if (keywordF.getText().trim().length() == 0) {
							JOptionPane
									.showMessageDialog(
											DomainMain.getInstance()
													.getFrame(),
											ConfigManager
													.getInstance()
													.getString(
															"plexdomain.gui.enterdomain"),
											ConfigManager
													.getInstance()
													.getString(
															"plexdomain.gui.enterdomain"),
											JOptionPane.ERROR_MESSAGE);
							return;
						}
						// The progress window is created on a pool thread, not the event thread;
						// errors while creating it are reported as search failures.
						final Runnable searchTask = new Runnable() {
							public void run() {
								try {
									searchProgress = new SearchProgress();
								} catch (Exception e) {
									DispatcherSupport.getInstance()
											.fireErrorEvent("Failed to search",
													e);
								}
							}
						};
						ThreadPool.getDefaultThreadPool().allocateThread(
								searchTask);
					} catch (Exception e1) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to search", e1);
					}
				}
			});
			buttons.add(searchB);

			copyB = new JButton(ConfigManager.getInstance().getString(
					"plexdomain.gui.copyclip"));
			copyB.setToolTipText(ConfigManager.getInstance().getString(
					"plexdomain.gui.copyclip"));
			copyB
					.setIcon(new ImageIcon(
							getClass()
									.getResource(
											"/toolbarButtonGraphics/general/Copy24.gif")));
			copyB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Nothing to copy until a search has produced at least one entry.
						if (linkdomains == null || linkdomains.length == 0)
							return;
						StringBuffer sbuf = new StringBuffer();
						for (int i = 0; i < linkdomains.length; i++) {
							// Entries are CRLF-separated, with a trailing CRLF after the last one.
							sbuf.append(linkdomains[i] + "\r\n");
						}
						StringSelection ss = new StringSelection(sbuf
								.toString());
						Toolkit.getDefaultToolkit().getSystemClipboard()
								.setContents(ss, ss);
					} catch (Exception e1) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to search", e1);
					}
				}
			});
			// Stays disabled until _updateOutput shows results.
			copyB.setEnabled(false);
			buttons.add(copyB);

			exportB = new JButton(ConfigManager.getInstance().getString(
					"plexdomain.gui.export"));
			exportB.setToolTipText(ConfigManager.getInstance().getString(
					"plexdomain.gui.export"));
			exportB
					.setIcon(new ImageIcon(
							getClass()
									.getResource(
											"/toolbarButtonGraphics/general/Export24.gif")));
			exportB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						if (linkdomains == null || linkdomains.length == 0)
							return;
						JFileChooser fileOpener = new JFileChooser();
						File dir = null;
						// Start directory is the last load dir when isJnlpEnabled, otherwise the
						// config dir; a null dir keeps the chooser's default.
						if (LicenseManager.isJnlpEnabled()) {
							dir = ConfigManager.getInstance()
									.getLastLoadDir();
						} else {
							dir = ConfigManager.getInstance().getConfigDir();
						}
						if (dir != null) {
							fileOpener.setCurrentDirectory(dir);
						}
						fileOpener.setFileSelectionMode(JFileChooser.FILES_ONLY);
						ExtFileFilter fileFilter = new ExtFileFilter();
						// The filter only limits what is listed; the chosen file name is used
						// exactly as given, with no extension added.
						fileFilter.addExtension("csv");
						fileFilter.addExtension("txt");
						fileOpener.setFileFilter(fileFilter);
						if (fileOpener.showSaveDialog(DomainMain.getInstance()
								.getFrame()) != JFileChooser.APPROVE_OPTION)
							return;
						File file = fileOpener.getSelectedFile();
						if (file == null) {
							return;
						}
						// Remembers the directory for the next chooser before writing, so it is
						// stored even if export then throws.
						ConfigManager.getInstance().setLastLoadDir(
								fileOpener.getCurrentDirectory());
						export(file);
					} catch (Exception e1) {
						DispatcherSupport
								.getInstance()
								.fireErrorEvent(
										"Failed to export", e1);
					}
				}
			});
			exportB.setEnabled(false);
			buttons.add(exportB);
		}
		// linkdomains is still null here, so this only clears the center and leaves copy/export
		// disabled.
		updateOutput();
	}

	/**
	 * Wraps the panel in a modal option-pane dialog with one close option. It keeps the dialog so
	 * later refreshes can repack and reposition it; show() blocks until the dialog closes.
	 */
	public void showDialog() {
		final Object[] options = { ConfigManager.getInstance()
				.getString("plexdomain.gui.close") };
		final JOptionPane pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, options);

		dialog = pane.createDialog(DomainMain.getInstance().getFrame(),
				ConfigManager.getInstance().getString(
						"plexdomain.gui.linkdomainsearch"));
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
	}

	/**
	 * work() calls this from the search thread, so Swing changes are moved onto the event thread
	 * when needed.
	 */
	protected void updateOutput() {
		if (SwingUtilities.isEventDispatchThread()) {
			_updateOutput();
		} else
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_updateOutput();
				}
			});
	}

	private void _updateOutput() {
		centerP.removeAll();
		centerP.setLayout(new BorderLayout());
		// Buttons start disabled on every refresh and are enabled again only after a table is
		// built.
		copyB.setEnabled(false);
		exportB.setEnabled(false);
		if (linkdomains == null) {
			return;
		}
		String[] columnNames = { ConfigManager.getInstance().getString(
				"plexdomain.gui.sites") };
		Object[][] data = new Object[linkdomains.length][];
		for (int i = 0; i < linkdomains.length; i++) {
			data[i] = new Object[] { linkdomains[i] };
		}
		// JTable keeps its own model built from this array, so later changes to linkdomains need
		// another refresh.
		table = new JTable(data, columnNames);
		table.setPreferredScrollableViewportSize(new Dimension(640, 200));
		JScrollPane scrollPane = new JScrollPane(table);
		centerP.add(scrollPane);
		// Border title is the result count with grouping, e.g. 1234 shows as 1,234 in an English
		// locale.
		centerP.setBorder(BorderFactory.createTitledBorder(nf
				.format(linkdomains.length)));
		invalidate();
		validate();
		// Runs only after showDialog. It repacks to fit the new table and places the dialog from
		// the frame's size alone; e.g. an 800x600 frame and a 400x300 dialog give location
		// (200,150).
		if (dialog != null) {
			dialog.pack();
			Dimension dim = DomainMain.getInstance().getFrame().getSize();
			if (dim == null || dialog == null) {
				return;
			}
			dialog.setLocation(dim.width / 2 - dialog.getSize().width / 2, dim.height / 2
                    - dialog.getSize().height / 2);
		}
		// Enabled whenever linkdomains is non-null, even when empty; the click handlers then
		// return early.
		copyB.setEnabled(true);
		exportB.setEnabled(true);
	}

	/**
	 * Writes one entry per line with println's platform separator, overwriting the file; a null
	 * linkdomains writes an empty file.
	 */
	public void export(File file) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(file));
		for (int i = 0; linkdomains != null && i < linkdomains.length; i++) {
			out.println(linkdomains[i]);
		}
		out.close();
	}

	/**
	 * Shared default-locale formatter with grouping on, used for the table border's count.
	 */
	static protected NumberFormat nf = NumberFormat.getInstance();
	static {
		nf.setGroupingUsed(true);
	}

}
