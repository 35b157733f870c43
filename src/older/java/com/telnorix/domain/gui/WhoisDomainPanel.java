/*
 * Shows WHOIS details for the domains held by a DomainManager: a block of read-only fields sits
 * above a WhoisTable of all entries, with two buttons that run a lookup for every entry or for the
 * selected rows. A button press creates a SearchProgress on a pool thread. Its work() runs the
 * manager's power search with the shared TaskAborter, then returns to the Swing event thread to
 * rebuild the table through addTable() and reselect the row that was selected before. A table
 * selection calls valueChanged(), which fills the fields from the first selected entry's WhoisInfo
 * and keeps that record in info for the raw-text button. saveConfig() swaps the manager so the
 * next addTable() builds a fresh table.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.StringHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registered as the table's selection listener in addTable(), so the field contents follow the
 * table selection.
 */
public class WhoisDomainPanel extends AbstractDomainPanel implements
		ListSelectionListener {
	protected PastableField domainF;
	protected PastableField orgF;
	protected PastableField registrarF;
	protected PastableField createdF;
	protected PastableField updatedF;
	protected PastableField expiresF;
	protected PastableField dnsF;
	protected PastableField ipaddrF;
	protected PastableArea emailsF;
	protected PastableArea adminF;
	protected PastableArea techF;
	protected JButton rawB;
	protected PastableArea rawF;
	protected PastableField statusF;
	protected JButton whoisSelB;
	protected JButton whoisAllB;
	protected WhoisTable table;
	protected JPanel centerP;
	/**
	 * Shared by both ends of a search: work() resets it and passes it to availablePowerSearch,
	 * while cancelled() sets its abort flag, so a cancel reaches the search that is running.
	 */
	protected TaskAborter aborter;
	protected DomainAnalysisFrame frame;
	/**
	 * Holds the last progress object created by a search button; it is assigned from a pool
	 * thread.
	 */
	protected SearchProgress infoProgress;
	/**
	 * WhoisInfo of the first selected entry as of the last selection change, or null; the raw
	 * button reads it.
	 */
	protected WhoisInfo info;

	/**
	 * Progress display plus lookup job; all picks every manager entry (true) or the current table
	 * selection (false).
	 */
	public class SearchProgress extends DownloadProgress {
		private boolean all;

		/**
		 * Stores the scope before handing over to the inherited download() with a configured
		 * message; work() reads the stored scope.
		 */
		public SearchProgress(boolean all) throws Exception {
			this.all = all;

			this.download(ConfigManager.getInstance().getString(
					"plexdomain.gui.checkwhois"), false);
		}

		/**
		 * Raises the abort flag before the inherited cancel handling. If raising it fails, the
		 * error is reported through the dispatcher and the inherited cancel still runs.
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
			int selectedIdx = -1;
			try {
				// Clears any abort left by an earlier cancel so that it does not carry over into
				// this search.
				aborter.reset();
				this.updateProgress("Looking up...", 10);
				if (table != null) {
					// The row index is remembered before the search so it can be reselected after
					// the table is rebuilt; -1 means there is nothing to restore.
					selectedIdx = table.getSelectedRow();
				}

				ArrayList allDomains;
				if (all) {
					allDomains = dMgr.getAllAsList();
				} else {
					allDomains = table.getSelectedDomains();
				}
				// Runs the lookups on this worker thread, reporting progress to this object and
				// passing the shared aborter.
				DomainManager.availablePowerSearch(aborter, this, allDomains);
				final int idx = selectedIdx;
				// Rebuilding and reselecting touch Swing components, so they are queued to the
				// event thread; idx is copied into a final local so the anonymous class can read
				// it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							addTable();
							// Update the selection if any
							if (idx != -1 && table != null) {
								// Selection is restored by row index, not by domain, and only when
								// the rebuilt table has rows. For example, row 3 selected before
								// gives setSelectionInterval(3, 3) and a scroll to row 3's first
								// cell.
								if (table.getModel().getRowCount() != 0) {
									table.getSelectionModel().setSelectionInterval(
											idx, idx);
									Rectangle rct = table.getCellRect(idx, 0, true);
									table.scrollRectToVisible(rct);
								}
							}
						} catch (Exception e) {
							DispatcherSupport.getInstance().fireErrorEvent(
									"Failed to lookup whois", e);
						}
					}
				});
			} catch (Exception e) {
				DispatcherSupport.getInstance().fireErrorEvent(
						"Failed to lookup whois", e);
			} finally {
				// Sits in finally, so progress reaches 100 even after a failure; this can happen
				// before the queued table rebuild has run.
				this.updateProgress("Look up completed.", 100);
			}
		}

	}

	/**
	 * Builds the field rows top to bottom in a vertical box in the north area, reserves the centre
	 * area for the table, and wires the raw button and the two search buttons.
	 */
	public WhoisDomainPanel(DomainAnalysisFrame frame, DomainManager dMgr)
			throws Exception {
		super(dMgr);

		this.frame = frame;
		aborter = new TaskAborter();

		setLayout(new BorderLayout());

		JPanel northP = new JPanel();
		northP.setLayout(new FlowLayout(FlowLayout.CENTER));
		northP.setLayout(new BoxLayout(northP, BoxLayout.Y_AXIS));
		add(northP, BorderLayout.NORTH);

		JPanel boxP = new JPanel();
		boxP.setLayout(new BoxLayout(boxP, BoxLayout.Y_AXIS));
		northP.add(boxP);

		/***************************************************************************
		 * Listing of domain status
		 ***************************************************************************/
		JPanel selP = new JPanel();
		selP.setLayout(new FlowLayout(FlowLayout.LEFT));

		JPanel domainRowP = new JPanel();
		domainRowP.setLayout(new FlowLayout());
		{

			domainRowP.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.domain"), SwingConstants.CENTER));
			// Every detail field is read-only; valueChanged() is the only code that fills them.
			domainF = new PastableField(this, "", 15);
			domainF.setEditable(false);
			domainRowP.add(domainF);

			domainRowP.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.org"), SwingConstants.CENTER));
			orgF = new PastableField(this, "", 15);
			orgF.setEditable(false);
			domainRowP.add(orgF);
			
			domainRowP.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.registrar"), SwingConstants.CENTER));
			registrarF = new PastableField(this, "", 15);
			registrarF.setEditable(false);
			domainRowP.add(registrarF);
			
			domainRowP.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.status"), SwingConstants.CENTER));
			statusF = new PastableField(this, "", 15);
			statusF.setEditable(false);
			domainRowP.add(statusF);
		}
		boxP.add(domainRowP);

		JPanel dateRowP = new JPanel();
		dateRowP.setLayout(new FlowLayout());
		{
			dateRowP.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.created"), SwingConstants.CENTER));
			createdF = new PastableField(this, "", 15);
			createdF.setEditable(false);
			dateRowP.add(createdF);
			dateRowP.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.updated"), SwingConstants.CENTER));
			updatedF = new PastableField(this, "", 15);
			updatedF.setEditable(false);
			dateRowP.add(updatedF);
			dateRowP.add(new JLabel(ConfigManager.getInstance().getString(
					"plexdomain.gui.expires"), SwingConstants.CENTER));

			expiresF = new PastableField(this, "", 15);
			expiresF.setEditable(false);
			dateRowP.add(expiresF);
		}
		boxP.add(dateRowP);

		/***************************************************************************
		 * Listing of name servers and IP addresses
		 ***************************************************************************/
		JPanel netRowP = new JPanel();
		netRowP.setLayout(new FlowLayout());
		netRowP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.ipaddr"), SwingConstants.CENTER));
		ipaddrF = new PastableField(this, "", 15);
		ipaddrF.setEditable(false);
		netRowP.add(ipaddrF);

		netRowP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.dns"), SwingConstants.CENTER));
		dnsF = new PastableField(this, "", 15);
		dnsF.setEditable(false);
		netRowP.add(dnsF);

		netRowP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.emails"), SwingConstants.CENTER));
		// Emails and the two contact areas are wrapped in scroll panes because joined lists can
		// outgrow the visible rows.
		emailsF = new PastableArea(this, "", 1, 20);
		emailsF.setEditable(false);
		netRowP.add(new JScrollPane(emailsF));
		boxP.add(netRowP);

		/***************************************************************************
		 * Information about the domain
		 ***************************************************************************/
		JPanel contactRowP = new JPanel();
		contactRowP.setLayout(new FlowLayout());
		contactRowP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.techcontact"), SwingConstants.CENTER));
		techF = new PastableArea(this, "", 2, 30);
		techF.setEditable(false);
		contactRowP.add(new JScrollPane(techF));

		contactRowP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.admincontact"), SwingConstants.CENTER));
		adminF = new PastableArea(this, "", 2, 30);
		adminF.setEditable(false);
		contactRowP.add(new JScrollPane(adminF));

		rawB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.raw"));
		contactRowP.add(rawB);
		rawB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// Nothing is shown unless the current info exists and carries non-empty raw
					// WHOIS text.
					if (info != null && info.getRaw() != null
							&& info.getRaw().length() > 0) {
						HtmlViewer viewer = new HtmlViewer(info.getDomain());
						// The raw text is shown as plain text, sized 800 by 600, inside a modal
						// message dialog titled with the domain.
						viewer.setMimeType("text/plain");
						viewer.setTextContent(info.getRaw());
						viewer.setSize(new Dimension(800, 600));
						viewer.setPreferredSize(new Dimension(800, 600));

						JOptionPane.showMessageDialog(null, viewer, info
								.getDomain(), JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to show raw", e);
				}
			}
		});

		boxP.add(contactRowP);

		/***************************************************************************
		 * Results table and whois buttons
		 ***************************************************************************/
		boxP.add(new JSeparator());

		centerP = new JPanel();
		add(centerP, BorderLayout.CENTER);

		JPanel buttonRowP = new JPanel();

		buttonRowP.setLayout(new FlowLayout());
		boxP.add(buttonRowP);

		whoisAllB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.whois"));
		whoisAllB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.whoisall"));
		whoisAllB
				.setIcon(new ImageIcon(
						getClass()
								.getResource(
										"/toolbarButtonGraphics/general/Search24.gif")));

		whoisAllB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// Both search buttons create their SearchProgress on a pool thread, off the
					// Swing event thread; errors on either thread are reported through the
					// dispatcher.
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										infoProgress = new SearchProgress(true);
									} catch (Exception e) {
										DispatcherSupport
												.getInstance()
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
		buttonRowP.add(whoisAllB);

		whoisSelB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.whois"));
		whoisSelB.setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.whoissel"));
		whoisSelB
				.setIcon(new ImageIcon(
						getClass()
								.getResource(
										"/toolbarButtonGraphics/general/Search16.gif")));
		whoisSelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										// Same as the all-domains button, but the lookup covers
										// only the rows selected when work() runs.
										infoProgress = new SearchProgress(
												false);
									} catch (Exception e) {
										DispatcherSupport
												.getInstance()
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
		buttonRowP.add(whoisSelB);

		JPanel rawP = new JPanel();
		rawP.setLayout(new FlowLayout());
		rawP.setBorder(BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("plexdomain.gui.raw")));

		rawF = new PastableArea(this, "", 3, 60);
		rawF.setEditable(false);
		// rawF is filled on every selection, but rawP holds it only when debug mode is on.
		if (ConfigManager.getInstance().isDebug()) {
			rawP.add(new JScrollPane(rawF));
		}

		// Builds the initial table, or an empty etched area when the manager is null.
		this.addTable();
	}

	/**
	 * Returns null when there is no table or manager; valueChanged() treats null the same as an
	 * empty selection.
	 */
	public ArrayList getSelectedDomains() {
		if (this.table != null && dMgr != null) {
			return this.table.getSelectedDomains();
		} else {
			return null;
		}
	}

	/**
	 * Rebuilds the centre area from scratch on every call. The table itself is created once per
	 * manager and then just refreshed, so the selection listener is registered once per table. The title
	 * border shows the current domain count.
	 */
	public void addTable() {

		// Clearing and re-adding the scroll pane on each call lets a table created after
		// saveConfig() replace the old one in the same area.
		centerP.removeAll();
		centerP.setLayout(new BorderLayout());
		if (this.dMgr != null) {
			// The title carries the entry count: with 42 entries, the configured message receives
			// 42 and an empty second argument.
			centerP
					.setBorder(BorderFactory
							.createTitledBorder(com.telnorix.domain.util.ConfigManager
									.getInstance()
									.messageFormatWithKey(
											"plexdomain.gui.domainresults",
											new Object[] {
													new Integer(
															dMgr.size()), "" })));
			if (table == null) {
				table = new WhoisTable(dMgr, null);
				table.getSelectionModel().addListSelectionListener(this);
			} else {
				table.refreshData();
			}

			table.setPreferredScrollableViewportSize(new Dimension(640, 200));
			JScrollPane pane = new JScrollPane(table);
			centerP.add(pane);
			table.setPreferredWidthForAll();
		} else {
			centerP.setBorder(BorderFactory.createEtchedBorder());
		}
		// Revalidates and packs the frame so the window resizes around the table's preferred 640
		// by 200 viewport.
		this.invalidate();
		this.validate();
		if (this.frame != null) {
			this.frame.pack();
		}
	}

	/******************************************************************************
	 * listener
	 ******************************************************************************/
	public void valueChanged(ListSelectionEvent evt) {
		// Skips the intermediate events sent while a selection is still being adjusted.
		if (evt.getValueIsAdjusting())
			return;
		ArrayList domains = this.getSelectedDomains();
		// An empty selection returns before clearing, so the fields keep showing the last domain.
		if (domains == null || domains.size() == 0) {
			return;
		}

		domainF.setText("");
		domainF.setToolTipText("");

		orgF.setText("");

		statusF.setText("");

		registrarF.setText("");

		createdF.setText("");

		updatedF.setText("");

		expiresF.setText("");

		dnsF.setText("");

		ipaddrF.setText("");

		emailsF.setText("");

		adminF.setText("");

		techF.setText("");

		rawF.setText("");

		rawB.setToolTipText("");

		// Only the first selected entry is shown. info is updated even when it turns out null,
		// which leaves the fields blank and makes the raw button do nothing.
		DomainEntry entry = (DomainEntry) domains.get(0);
		info = entry.getWhoisInfo();
		if (info == null) {
			return;
		}

		String dom = info.getDomain();
		// Falls back to the entry's own name when the WHOIS record carries none.
		if (dom != null) {
			domainF.setText(dom);
		} else {
			domainF.setText(entry.getDomain());
		}
		domainF.setToolTipText(info.getRaw());

		if (info.getOrg() != null) {
			orgF.setText(info.getOrg());
		}

		if (info.getRegistrar() != null) {
			registrarF.setText(info.getRegistrar());
		}
		statusF.setText(info.getStatus());
		// Times are formatted directly here, without the N/A case the table's date renderer
		// applies to a zero time.
		createdF.setText(WhoisTable.shortDF.format(new Date(info.getCreated())));
		updatedF.setText(WhoisTable.shortDF.format(new Date(info.getUpdated())));
		expiresF.setText(WhoisTable.shortDF.format(new Date(info.getExpires())));
		// List values are joined with commas for the one-line fields and with CRLF for the
		// multi-line contact areas.
		dnsF.setText(StringHelper.join(info.getDns(), ", "));

		if (info.getAddress() != null) {
			ipaddrF.setText(info.getAddress().toString());
		}

		emailsF.setText(StringHelper.join(info.getEmails(), ", "));
		adminF.setText(StringHelper.join(info.getAdminContact(), "\r\n"));
		techF.setText(StringHelper.join(info.getTechnicalContact(), "\r\n"));

		rawF.setText(info.getRaw());

		rawB.setToolTipText(info.getRaw());
	}

	/**
	 * Only switches to a different, non-null manager. The table is dropped here and rebuilt by the
	 * next addTable().
	 */
	public void saveConfig(DomainManager dMgr) throws Exception {
		// A null or unchanged manager is ignored, so the current table and its selection survive.
		if (dMgr != null && dMgr != this.dMgr) {
			this.dMgr = dMgr;
			this.table = null;
		}
	}
}
