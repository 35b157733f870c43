/*
 * Takes a domain and a result limit, runs a subdomain lookup in a progress window started from a
 * pool thread, and lists the returned names in a one-column table that can be copied to the
 * clipboard or saved to a file. The search button builds a SearchProgress off the event thread.
 * Its work() fills the shared subdomains array and then calls updateOutput, which rebuilds the
 * table on the event thread. Copy and export are enabled only when results exist. Cancelling the
 * progress window sets the shared TaskAborter, which is passed into the lookup. Once showDialog
 * has created the modal dialog, each rebuild repacks and recentres it.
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
import java.awt.datatransfer.Clipboard;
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

public class SubdomainsDialog extends JPanel {
	/**
	 * Results of the last search. It stays null until a search assigns it, which keeps the table
	 * area empty and copy and export disabled. It is written by work() on a non-event thread and
	 * read by the button handlers and _updateOutput.
	 */
	protected String[] subdomains;
	protected PastableField keywordF;

	protected JTable table;
	protected JDialog dialog;
	protected JButton copyB, exportB;
	protected JButton searchB;
	protected JPanel centerP;
	/**
	 * Shared by cancelled() and work(): it is reset before each lookup and set on cancel, and the
	 * lookup receives it.
	 */
	protected TaskAborter aborter = new TaskAborter();
	protected JComboBox maxResultsCB;
	protected SearchProgress searchProgress;

	/**
	 * Constructor
	 */
	public SubdomainsDialog(String domain) {
		super();

		setLayout(new BorderLayout());

		JPanel bp = new JPanel();
		bp.setLayout(new BoxLayout(bp, BoxLayout.Y_AXIS));
		add(bp, BorderLayout.NORTH);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		panel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.domain"), SwingConstants.CENTER));

		this.keywordF = new PastableField(this, "", 15);
		if (domain != null) {
			keywordF.setText(domain);
		}
		panel.add(keywordF);

		panel.add(new JLabel(ConfigManager.getInstance().getString("plexdomain.gui.max"), SwingConstants.CENTER));

		maxResultsCB = new JComboBox();

		int maxCount = ConfigManager.getInstance().getMaxResults();
		int lastCount = ConfigManager.getInstance().getLastMaxResults();
		int selected = 0;
		// Builds the choices 100, 200, ... up to maxCount in steps of 100. For example, maxCount
		// 500 gives five items, and a lastCount of 300 selects index 2. A lastCount that matches
		// no item leaves index 0 selected.
		for (int maxResults = 100, index = 0; maxResults <= maxCount; maxResults += 100, index++) {
			maxResultsCB.addItem(String.valueOf(maxResults));
			if (maxResults == lastCount) {
				selected = index;
			}
		}
		// If maxCount is below 100 the list is empty, and setSelectedIndex(0) would throw, so
		// selection is skipped.
		if (maxResultsCB.getItemCount() > selected)
			maxResultsCB.setSelectedIndex(selected);
		panel.add(maxResultsCB);

		bp.add(panel);

		centerP = new JPanel();
		add(centerP, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout());
		// The buttons sit in the top row rather than in centerP, so clearing centerP for a new
		// table never removes them.
		panel.add(buttonPane);

		searchB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.search"));
		searchB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.search"));
		searchB.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Search24.gif")));

		searchB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// Input that is empty or only whitespace shows an error and starts no search.
					if (keywordF.getText().trim().length() == 0) {
						JOptionPane.showMessageDialog(DomainMain.getInstance().getFrame(),
								ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"),
								ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"),
								JOptionPane.ERROR_MESSAGE);

						return;
					}

					// Constructing SearchProgress is what starts the search, so it happens on a
					// pool thread to keep the event thread free. Failures there are reported like
					// failures here.
					ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
						public void run() {
							try {
								searchProgress = new SearchProgress();
							} catch (Exception e) {
								DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e);
							}
						}
					});
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e);
				}
			}
		});
		buttonPane.add(searchB);

		copyB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.copyclip"));
		copyB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.copyclip"));
		copyB.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Copy24.gif")));
		copyB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					if (subdomains == null || subdomains.length == 0) {
						return;
					}

					// Every entry, the last included, ends with CRLF.
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < subdomains.length; i++) {
						sb.append(subdomains[i] + "\r\n");
					}

					StringSelection s = new StringSelection(sb.toString());

					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					// The selection also acts as its own clipboard owner.
					clipboard.setContents(s, s);

				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e);
				}
			}
		});
		copyB.setEnabled(false);
		buttonPane.add(copyB);

		exportB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.export"));
		exportB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.export"));
		exportB.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Export24.gif")));
		exportB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					if (subdomains == null || subdomains.length == 0) {
						return;
					}

					JFileChooser fc = new JFileChooser();
					File lastDir = null;
					// The chooser starts in the last chosen folder when isJnlpEnabled() is true,
					// otherwise in the config directory.
					if (LicenseManager.isJnlpEnabled()) {
						lastDir = ConfigManager.getInstance().getLastLoadDir();
					} else {
						lastDir = ConfigManager.getInstance().getConfigDir();
					}
					if (lastDir != null) {
						fc.setCurrentDirectory(lastDir);
					}
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

					// update the file filters with what is available.
					ExtFileFilter filter = new ExtFileFilter();
					// The filter only limits what is listed. The chosen name is used as typed,
					// with no extension added.
					filter.addExtension("csv");
					filter.addExtension("txt");
					fc.setFileFilter(filter);

					int result = fc.showSaveDialog(DomainMain.getInstance().getFrame());

					if (result != JFileChooser.APPROVE_OPTION) {
						return;
					}

					File f = fc.getSelectedFile();
					if (f == null) {
						return;
					}
					// Remembers the folder so the next export starts there.
					ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());

					export(f);

				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent("Failed to export", e);
				}
			}
		});
		exportB.setEnabled(false);
		buttonPane.add(exportB);

		// subdomains is still null here, so this only clears centerP and leaves copy and export
		// disabled.
		updateOutput();
	}

	/**
	 * Wraps this panel in an option-pane dialog with a single close option. Setting the dialog
	 * field lets _updateOutput repack and recentre it later. Because the dialog is modal, show()
	 * blocks the caller until it is closed.
	 */
	public void showDialog() {
		Object[] options = {ConfigManager.getInstance().getString("plexdomain.gui.close") };
		dialog = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options)
				.createDialog(DomainMain.getInstance().getFrame(),
						ConfigManager.getInstance().getString("plexdomain.gui.subdomainsearch"));
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
	}

	/**
	 * work() calls this from a pool thread, so in that case the rebuild is posted to the event
	 * thread. On the event thread it runs directly.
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
	 * Rebuilds the results area from subdomains. The buttons are disabled first and re-enabled
	 * only at the end, so a null result leaves them off.
	 */
	private void _updateOutput() {
		centerP.removeAll();
		centerP.setLayout(new BorderLayout());

		copyB.setEnabled(false);
		exportB.setEnabled(false);
		if (subdomains == null) {
			return;
		}

		String[] columnNames = {ConfigManager.getInstance().getString("plexdomain.gui.subdomain") };
		Object[][] data = new Object[subdomains.length][];
		for (int i = 0; i < subdomains.length; i++) {
			data[i] = new Object[] {subdomains[i]};
		}
		table = new JTable(data, columnNames);

		table.setPreferredScrollableViewportSize(new Dimension(640, 200));

		//Create the scroll pane and add the table to it.
		JScrollPane jsp = new JScrollPane(table);

		centerP.add(jsp);

		// The border title is the result count with grouping, e.g. 1234 becomes "1,234" in an
		// English locale.
		centerP.setBorder(BorderFactory.createTitledBorder(nf.format(subdomains.length)));
		invalidate();
		validate();
		// Centring uses only the frame's size, not its position. For a frame of 1000x800 and a
		// packed dialog of 660x300, the location is (170, 250).
		if (dialog != null) {
			dialog.pack();
			Dimension d = DomainMain.getInstance().getFrame().getSize();
			if (d == null || dialog == null) {
				return;
			}
			dialog.setLocation((d.width / 2) - dialog.getSize().width / 2, (d.height / 2)
					- dialog.getSize().height / 2);
		}
		copyB.setEnabled(true);
		exportB.setEnabled(true);
	}

	/**
	 * Writes one name per line with println's line separator, unlike the CRLF used for the
	 * clipboard, and replaces any existing file content. When subdomains is null the file is left
	 * empty.
	 */
	public void export(File f) throws IOException {
		PrintWriter writer = new PrintWriter(new FileWriter(f));
		for (int i = 0; subdomains != null && i < subdomains.length; i++) {
			writer.println(subdomains[i]);
		}

		writer.close();
	}

	/**
	 * The progress window for one search. Cancelling sets the abort flag before the base class
	 * handles the cancel.
	 */
	public class SearchProgress extends DownloadProgress {
		public SearchProgress() throws Exception {
			super();

			download(ConfigManager.getInstance().getString("plexdomain.gui.searching"), true);
		}

		public void cancelled() {
			try {
				aborter.setAbort(true);
			} catch (Exception e) {
				DomainMain.getInstance().log(getClass().getName() + ".SearchProgress cancelled", e);
			}
			super.cancelled();
		}

		public void work() {
			try {
				// Resetting first keeps an abort from an earlier cancelled search from stopping
				// this one.
				aborter.reset();
				updateProgress("Searching...", 10);

				// The limit comes from the index, not the item text: index 2 gives 300, which
				// matches the list built in the constructor.
				int num = (maxResultsCB.getSelectedIndex() + 1) * 100;
				// If the lookup throws, no assignment happens, so the previous results stay. The
				// finally block still refreshes the table.
				subdomains = DomainHelper.subdomainsAlltheweb(keywordF.getText(), num, aborter);
			} catch (Exception e) {
				DomainMain.getInstance().log(getClass().getName() + ".Failed to search", e);
			} finally {
				updateOutput();
			}
		}
	}

	/**
	 * Shared formatter for the count shown in the results border; grouping is enabled in the
	 * static block.
	 */
	protected static NumberFormat nf = NumberFormat.getInstance();
	static {
		nf.setGroupingUsed(true);
	}
}
