/*
 * Looks up a whois record for a host on a chosen or detected whois server and fills read-only
 * fields with the parsed result. The Find listener checks that both host and server are non-empty,
 * then on a ThreadPool thread constructs SearchProgress; its work() method reads the results
 * cache, keyed by server, a dot and host, before calling WhoisHelper.getWhoisInfo, stores the
 * outcome in info and calls updateOutput, which redraws every field on the event thread. The
 * userEntered flag decides whether a host change may overwrite the server: the server field's
 * listener sets it, a combo-box choice clears it. Cancelling sets the abort flag on the shared
 * TaskAborter.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.domain.util.WhoisHelper;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextField;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.StringHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * This class implements whois panel.
 * 
 */
public class WhoisDialog extends QueryDialog {
	/**
	 * Inner (non-static) class: it reads hostF, serverF and the results cache of the enclosing
	 * dialog and writes the dialog's info field.
	 */
	public class SearchProgress extends DownloadProgress {
		public SearchProgress() throws Exception {
			download(ConfigManager.getInstance().getString(
					"plexdomain.gui.checkwhois"), true);
		}

		/**
		 * Failures while setting the abort flag are only logged, so super.cancelled() still runs.
		 */
		public void cancelled() {
			try {
				aborter.setAbort(true);
			} catch (Exception e) {
				DomainMain
						.getInstance()
						.log(getClass().getName() + ".SearchProgress cancelled",
								e);
			}
			super.cancelled();
		}

		public void work() {
			try {
				// Clears any abort flag left by an earlier cancelled search, so a new lookup does
				// not start out aborted.
				aborter.reset();
				updateProgress("Looking up...", 10);
				String who = serverF.getText().trim();
				String domain = hostF.getText().trim();
				// Server "s" and host "h" give key "s.h", so the same host queried on two servers
				// is cached twice, once per server.
				String key = who + "." + domain;
				info = (WhoisInfo) results.get(key);
				if (info == null) {
					info = WhoisHelper.getWhoisInfo(domain, who, false);
					// A null result is not cached, so a failed lookup is retried on the next
					// search.
					if (info != null) {
						results.put(key, info);
					}
				}

			} catch (Throwable t) {
				DomainMain.getInstance().log(
						getClass().getName() + ".Failed to lookup whois", t);
			} finally {
				// Runs even when the lookup throws; info then holds whatever the cache read
				// produced (null on a miss), so the fields are cleared rather than left stale.
				updateOutput();
			}
		}
	}

	/**
	 * True once the server field's listener has fired; while true, typing a host no longer
	 * replaces the server.
	 */
	protected boolean userEntered;
	protected PastableField serverF;
	protected JButton detB;
	protected JComboBox serverCB;
	protected PastableField hostF;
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
	protected JEditorPane rawF;
	protected PastableField statusF;

	/**
	 * One aborter for the dialog, shared by every SearchProgress it starts; work() resets it at
	 * the start of each run.
	 */
	protected TaskAborter aborter = new TaskAborter();
	protected SearchProgress infoProgress;

	/**
	 * Constructs whois panel.
	 * 
	 * @param initialHost
	 *            host name.
	 * @throws IOException
	 */
	public WhoisDialog(String initialHost) throws IOException {
		super(ConfigManager.getInstance().getString("plexdomain.gui.whoisDesc"));

		resultsPanel.setLayout(new BorderLayout());
		JPanel showPanel = new JPanel();
		showPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		// Replaces the FlowLayout set just above, so showPanel stacks its children vertically.
		showPanel.setLayout(new BoxLayout(showPanel, BoxLayout.Y_AXIS));
		resultsPanel.add(showPanel, BorderLayout.NORTH);
		JPanel showP = new JPanel();
		showP.setLayout(new BoxLayout(showP, BoxLayout.Y_AXIS));
		showPanel.add(showP);
		JPanel showP1 = new JPanel();
		showP1.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPanel showSubP = new JPanel();
		showSubP.setLayout(new FlowLayout());
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.domain"), JLabel.LEFT));
		this.domainF = new PastableField(this, "", 15);
		this.domainF.setEditable(false);
		showSubP.add(domainF);
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.org"), JLabel.LEFT));
		this.orgF = new PastableField(this, "", 15);
		this.orgF.setEditable(false);
		showSubP.add(orgF);
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.registrar"), JLabel.LEFT));
		this.registrarF = new PastableField(this, "", 15);
		this.registrarF.setEditable(false);
		showSubP.add(registrarF);
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.status"), JLabel.LEFT));
		this.statusF = new PastableField(this, "", 15);
		this.statusF.setEditable(false);
		showSubP.add(statusF);
		showP.add(showSubP);

		showSubP = new JPanel();
		showSubP.setLayout(new FlowLayout());
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.created"), JLabel.LEFT));
		this.createdF = new PastableField(this, "", 15);
		this.createdF.setEditable(false);
		showSubP.add(createdF);
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.updated"), JLabel.LEFT));
		this.updatedF = new PastableField(this, "", 15);
		this.updatedF.setEditable(false);
		showSubP.add(updatedF);
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.expires"), JLabel.LEFT));
		this.expiresF = new PastableField(this, "", 15);
		this.expiresF.setEditable(false);
		showSubP.add(expiresF);
		showP.add(showSubP);

		showSubP = new JPanel();
		showSubP.setLayout(new FlowLayout());
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.ipaddr"), JLabel.LEFT));
		this.ipaddrF = new PastableField(this, "", 15);
		this.ipaddrF.setEditable(false);
		showSubP.add(ipaddrF);
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.dns"), JLabel.LEFT));
		this.dnsF = new PastableField(this, "", 15);
		this.dnsF.setEditable(false);
		showSubP.add(dnsF);
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.emails"), JLabel.LEFT));
		this.emailsF = new PastableArea(this, "", 1, 20);
		this.emailsF.setEditable(false);
		showSubP.add(new JScrollPane(emailsF));
		showP.add(showSubP);

		showSubP = new JPanel();
		showSubP.setLayout(new FlowLayout());
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.techcontact"), JLabel.LEFT));
		this.techF = new PastableArea(this, "", 2, 30);
		this.techF.setEditable(false);
		showSubP.add(new JScrollPane(techF));
		showSubP.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.admincontact"), JLabel.LEFT));
		this.adminF = new PastableArea(this, "", 2, 30);
		this.adminF.setEditable(false);
		showSubP.add(new JScrollPane(adminF));
		showP.add(showSubP);

		showP.add(new JSeparator());
		JPanel showP2 = new JPanel();
		showP2.setLayout(new BorderLayout());
		showP2.setBorder(BorderFactory.createTitledBorder(ConfigManager
				.getInstance().getString("plexdomain.gui.raw")));
		this.rawF = new JEditorPane();
		this.rawF.setEditable(false);
		// Kept as a field so _updateOutput can reattach rawF; it is added to the panel only in
		// debug mode, otherwise the raw text is filled in but not shown.
		jsp = new JScrollPane(rawF);
		this.jsp.setPreferredSize(new Dimension(600, 300));
		if (ConfigManager.getInstance().isDebug()) {
			showP2.add(jsp);
		}
		resultsPanel.add(showP2, BorderLayout.CENTER);

		this.inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));

		JPanel jp = new JPanel();
		jp.setLayout(new FlowLayout());
		jp.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.hostname")));
		this.hostF = new PastableField(this, (initialHost != null) ? initialHost
				: "", 15);
		try {
			// Auto-fills the server from the host text until the user types a server; the serverF
			// null check matters because this listener is registered before serverF is created.
			hostF.addTextListener(new ReTextField.TextListener() {
				public void setText(String t) {
					try {
						if (!userEntered && serverF != null) {
							String who = WhoisHelper.getWhoisServer(t);
							serverCB.setSelectedItem(who);
							serverF.setText(who);
						}
					} catch (Exception e) {
						DispatcherSupport.getInstance().fireErrorEvent(
								"Failed to select server", null);
					}
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}
			}, false);
		} catch (TooManyListenersException e) {
			// ignore
		}
		jp.add(hostF);

		jp.add(new JLabel(ConfigManager.getInstance().getString(
				"plexdomain.gui.server")));
		this.serverF = new PastableField(this, "", 15);
		try {
			serverF.addTextListener(new ReTextField.TextListener() {
				public void setText(String t) {
					// Any change reported for the server field marks the server as user-chosen,
					// which stops the host listener from overwriting it.
					userEntered = true;
				}

				public void becameNonEmpty() {
				}

				public void becameEmpty() {
				}

			}, false);
		} catch (TooManyListenersException e) {
			// ignore
		}
		jp.add(serverF);

		detB = new JButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.autodetectserver"));
		jp.add(detB);

		// Index 0 holds a prompt item, so the real servers start at index 1.
		this.serverCB = new JComboBox();
		serverCB.addItem(ConfigManager.getInstance().getString(
				"plexdomain.gui.typeinwhois"));
		for (int i = 0; i < WhoisHelper.SERVERS.length; i++) {
			serverCB.addItem(WhoisHelper.SERVERS[i]);
		}

		// Detects the server for the current host on demand, whatever the userEntered flag says.
		detB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					String server = WhoisHelper.getWhoisServer(hostF.getText());
					serverCB.setSelectedItem(server);
					serverF.setText(server);
				} catch (Exception e) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Failed to update server", e);
				}
			}
		});

		serverCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					serverCB.getSelectedIndex();
					// Index 0 is the prompt item, so only a real server is copied; the flag is
					// cleared after the field is set, so later host changes auto-fill again.
					if (serverCB.getSelectedIndex() > 0)
						serverF.setText((String) serverCB.getSelectedItem());
					userEntered = false;
				} catch (Exception ex) {
					DispatcherSupport.getInstance().fireErrorEvent(
							getClass().getName() + ".actionPerformed failed",
							ex);
				}
			}
		});
		jp.add(serverCB);

		findB = new GenericButton(ConfigManager.getInstance().getString(
				"plexdomain.gui.find"));
		findB.setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/Search24.gif")));
		jp.add(findB);
		this.inputPanel.add(jp);

		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String domain = hostF.getText().trim();
					if (domain == null || domain.length() == 0) {
						error(ConfigManager.getInstance().getString(
								"plexdomain.gui.enterHost"));
						return;
					}

					String who = serverF.getText().trim();
					if (who == null || who.length() == 0) {
						error(ConfigManager.getInstance().getString(
								"plexdomain.gui.enterServer"));
						return;
					}

					// The lookup is started on a pool thread so the event thread stays responsive;
					// errors from constructing SearchProgress are reported there.
					ThreadPool.getDefaultThreadPool().allocateThread(
							new Runnable() {
								public void run() {
									try {
										infoProgress = new SearchProgress();
									} catch (Exception e) {
										DispatcherSupport.getInstance()
												.fireErrorEvent(
														"Failed to search", e);
									}
								}
							});
				} catch (Throwable t) {
					DispatcherSupport.getInstance().fireErrorEvent(
							"Whois lookup failed", t);
				}

			}
		};
		findB.addActionListener(al);

		// Selecting index 1 fires the combo listener, which copies the first entry of
		// WhoisHelper.SERVERS into serverF and clears userEntered; an empty SERVERS array makes
		// this call throw.
		this.serverCB.setSelectedIndex(1);
		hostF.requestFocusInWindow();
		hostF.requestFocus();

		// With an initial host, the matching server is filled in and the lookup starts at once;
		// passing null is fine because the listener never reads its event.
		if (initialHost != null && initialHost.length() > 0) {
			String who = WhoisHelper.getWhoisServer(hostF.getText());
			this.serverCB.setSelectedItem(who);
			this.serverF.setText(who);
			al.actionPerformed(null);
		}
	}

	/**
	 * Called from SearchProgress.work() on the worker thread, so the Swing updates are handed to
	 * invokeLater there; on the event thread they run directly.
	 */
	public void updateOutput() {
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
	 * Every field is cleared first, so values from a previous lookup never remain when info is
	 * null or one of its values is missing.
	 */
	private void _updateOutput() {
		this.domainF.setText("");
		this.orgF.setText("");
		this.statusF.setText("");
		this.registrarF.setText("");
		this.createdF.setText("");
		this.updatedF.setText("");
		this.expiresF.setText("");
		this.dnsF.setText("");
		this.ipaddrF.setText("");
		this.emailsF.setText("");
		this.adminF.setText("");
		this.techF.setText("");
		this.rawF.setText("");

		if (info == null) {
			return;
		}

		String s = info.getDomain();
		if (s != null) {
			this.domainF.setText(s);
		}

		if (info.getOrg() != null) {
			this.orgF.setText(info.getOrg());
		}
		if (info.getRegistrar() != null) {
			this.registrarF.setText(info.getRegistrar());
		}
		// Unlike the fields above, status is set without a null check.
		this.statusF.setText(info.getStatus());
		// The timestamps are passed straight to Date; a value of 0 shows as the epoch date in the
		// MEDIUM style.
		this.createdF.setText(shortDF.format(new Date(info.getCreated())));
		this.updatedF.setText(shortDF.format(new Date(info.getUpdated())));
		this.expiresF.setText(shortDF.format(new Date(info.getExpires())));
		this.dnsF.setText(StringHelper.join(info.getDns(), ", "));
		if (info.getAddress() != null) {
			this.ipaddrF.setText(info.getAddress().toString());
		}
		this.emailsF.setText(StringHelper.join(info.getEmails(), ", "));
		// Contact entries are joined with CRLF so each entry takes its own line in the multi-line
		// areas.
		this.adminF.setText(StringHelper.join(info.getAdminContact(), "\r\n"));
		this.techF.setText(StringHelper.join(info.getTechnicalContact(),
				"\r\n"));
		this.rawF.setText(info.getRaw());
		// Reattaches rawF and restores the preferred size before pack, so the raw view keeps
		// 600x300.
		jsp.setViewportView(rawF);
		this.jsp.setPreferredSize(new Dimension(600, 300));
		if (dialog != null) {
			this.dialog.pack();
		}
	}

	/**
	 * The result fields are built once, in the constructor, so they are emptied, not removed; the
	 * next lookup fills them again.
	 */
	protected void clearResults() {
		// With info null, _updateOutput returns right after clearing the fields; the call is
		// direct, not through updateOutput, so callers must already be on the event thread.
		info = null;
		_updateOutput();
	}

	protected JButton findB;
	/**
	 * Maps the server-dot-host key to its WhoisInfo for the lifetime of the dialog; no shown code
	 * removes entries.
	 */
	protected HashMap results = new HashMap();

	protected WhoisInfo info;

	protected JScrollPane jsp;

	/**
	 * Static, so every WhoisDialog shares one MEDIUM-style date format for the default locale.
	 */
	protected static DateFormat shortDF = DateFormat
			.getDateInstance(DateFormat.MEDIUM);
}
