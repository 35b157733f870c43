/*
 * Shows whois details for the domains of one DomainManager: a details area at the top, a results
 * table in the centre and two buttons that start lookups. Each lookup button creates a
 * SearchProgress on a thread from the default pool, and its work method runs
 * DomainManager.availablePowerSearch over all domains or the selected ones, sharing the panel's
 * aborter so that cancelling can stop it. Afterwards addTable rebuilds the centre on the Swing
 * event thread and restores the previous selection. Selecting rows in the WhoisTable calls
 * valueChanged, which fills the detail fields from the first selected domain's WhoisInfo and keeps
 * that info for the Raw button.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides domain whois look up.
 */
public class WhoisDomainPanel extends AbstractDomainPanel implements
        ListSelectionListener {
    /**
     * Read-only detail fields. valueChanged clears them and then fills them from the first
     * selected domain.
     */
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
    /**
     * Opens the stored info's raw whois text in a dialog.
     */
    protected JButton rawB;
    protected PastableArea rawF;
    protected PastableField statusF;
    protected JButton whoisSelB;
    protected JButton whoisAllB;

    /**
     * Created lazily by _addTable, and set back to null by saveConfig so that it is rebuilt for a
     * new manager.
     */
    protected WhoisTable table;
    protected JPanel centerP;
    /**
     * Shared by every SearchProgress. work resets it before a lookup, and cancelled sets its abort
     * flag so the running search can stop.
     */
    protected TaskAborter aborter;
    protected DomainAnalysisFrame frame;
    /**
     * Replaced on each lookup button press. It is assigned from a pool thread, not the event
     * thread.
     */
    protected SearchProgress infoProgress;
    /**
     * WhoisInfo of the first selected domain, or null. The Raw button reads it, so it must follow
     * the current selection.
     */
    protected WhoisInfo info;

    /**
     * Progress dialog that runs one lookup. all chooses every domain of the manager (true) or only
     * the table's selected domains (false).
     */
    public class SearchProgress extends DownloadProgress {
        private boolean all;

        public SearchProgress(boolean all) throws Exception {
            super();
            this.all = all;
            // Starts the progress display with the configured label. Both button handlers call
            // this constructor on a pool thread.
            download(
                    ConfigManager.getInstance().getString(
                            "plexdomain.gui.checkwhois"), false);
        }

        public void cancelled() {
            try {
                // A failure while setting the abort flag is only logged, so super.cancelled still
                // runs.
                aborter.setAbort(true);
            } catch (Exception e) {
                DomainMain.getInstance()
                        .log(getClass().getName() + ".SearchProgress cancelled",
                                e);
            }
            super.cancelled();
        }

        public void work() {
            // The row is captured before the lookup so that the same row can be selected again
            // once the table is refreshed.
            int row = -1;
            try {
                aborter.reset();
                updateProgress("Looking up...", 10);
                if (table != null)
                    row = table.getSelectedRow();
                ArrayList list;
                if (all) {
                    // Every domain of the manager, taken as a sorted list with a null comparator.
                    list = dMgr.getAllAsSortedList(null);
                } else {
                    list = table.getSelectedDomains();
                }
                // Blocking search over the list. It is given the aborter to watch and this
                // progress to report through.
                DomainManager.availablePowerSearch(aborter, this, list);
                // Refreshes the table. When work is not on the event thread, addTable queues the
                // refresh with invokeLater.
                addTable();
                // No row was selected before the search, or there is no table, so there is nothing
                // to restore.
                if (row == -1 || table == null)
                    return;

                // Reselects only when the table has rows. For example, a previous row 3 becomes
                // the single selection 3..3 and is scrolled into view.
                if (table.getModel().getRowCount() != 0) {
                    table.getSelectionModel()
                            .setSelectionInterval(row, row);
                    Rectangle r = table.getCellRect(row, 0, true);
                    table.scrollRectToVisible(r);
                }

            } catch (Exception e) {
                // Lookup failures are logged only; the user sees no error dialog from work.
                DomainMain.getInstance().log(
                        getClass().getName()
                                + ".Failed to lookup whois", e);
            }
        }
    }

    /**
     * Constructor.
     */
    public WhoisDomainPanel(DomainAnalysisFrame frame, DomainManager dMgr)
            throws Exception {
        // The superclass keeps the manager in dMgr, which the whole panel reads.
        super(dMgr);
        this.frame = frame;
        // One aborter for the panel's lifetime, shared by every SearchProgress it creates.
        aborter = new TaskAborter();
        setLayout(new BorderLayout());

        // North container that stacks detailsP vertically; the centre area is kept for the results
        // table.
        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER));
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        add(p, BorderLayout.NORTH);

        JPanel detailsP = new JPanel();
        detailsP.setLayout(new BoxLayout(detailsP, BoxLayout.Y_AXIS));
        p.add(detailsP);

        JPanel row0 = new JPanel();
        row0.setLayout(new FlowLayout(FlowLayout.LEFT));

        JPanel row1 = new JPanel();
        row1.setLayout(new FlowLayout());
        row1.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.domain"), JLabel.CENTER));
        // Each PastableField and PastableArea is given this panel, an empty text and a width. All
        // of them are read-only because only valueChanged writes them.
        domainF = new PastableField(this, "", 15);
        domainF.setEditable(false);
        row1.add(domainF);

        row1.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.org"), JLabel.CENTER));
        orgF = new PastableField(this, "", 15);
        orgF.setEditable(false);
        row1.add(orgF);

        row1.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.registrar"), JLabel.CENTER));
        registrarF = new PastableField(this, "", 15);
        registrarF.setEditable(false);
        row1.add(registrarF);

        row1.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.status"), JLabel.CENTER));
        statusF = new PastableField(this, "", 15);
        statusF.setEditable(false);
        row1.add(statusF);
        detailsP.add(row1);

        JPanel row2 = new JPanel();
        row2.setLayout(new FlowLayout());
        row2.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.created"), JLabel.CENTER));
        createdF = new PastableField(this, "", 15);
        createdF.setEditable(false);
        row2.add(createdF);

        row2.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.updated"), JLabel.CENTER));
        updatedF = new PastableField(this, "", 15);
        updatedF.setEditable(false);
        row2.add(updatedF);

        row2.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.expires"), JLabel.CENTER));
        expiresF = new PastableField(this, "", 15);
        expiresF.setEditable(false);
        row2.add(expiresF);
        detailsP.add(row2);

        JPanel row3 = new JPanel();
        row3.setLayout(new FlowLayout());
        row3.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.ipaddr"), JLabel.CENTER));
        ipaddrF = new PastableField(this, "", 15);
        ipaddrF.setEditable(false);
        row3.add(ipaddrF);

        row3.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.dns"), JLabel.CENTER));
        dnsF = new PastableField(this, "", 15);
        dnsF.setEditable(false);
        row3.add(dnsF);

        row3.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.emails"), JLabel.CENTER));
        // Emails share one row, joined by ", ", with a scroll pane in case the list is long.
        emailsF = new PastableArea(this, "", 1, 20);
        emailsF.setEditable(false);
        row3.add(new JScrollPane(emailsF));
        detailsP.add(row3);

        JPanel row4 = new JPanel();
        row4.setLayout(new FlowLayout());
        row4.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.techcontact"), JLabel.CENTER));
        // Contact areas are two rows high. valueChanged writes one contact line per row, separated
        // by CRLF.
        techF = new PastableArea(this, "", 2, 30);
        techF.setEditable(false);
        row4.add(new JScrollPane(techF));

        row4.add(new JLabel(ConfigManager.getInstance().getString(
                "plexdomain.gui.admincontact"), JLabel.CENTER));
        adminF = new PastableArea(this, "", 2, 30);
        adminF.setEditable(false);
        row4.add(new JScrollPane(adminF));

        rawB = new JButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.raw"));
        row4.add(rawB);
        rawB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Nothing happens when no domain is selected, when the selected domain has no
                    // whois info, or when its raw text is empty.
                    if (info != null && info.getRaw() != null 
                            && info.getRaw().length() > 0) {
                        // The viewer shows the raw whois as plain text at 800x600, inside a modal
                        // information dialog titled with the domain.
                        HtmlViewer viewer = new HtmlViewer(info.getDomain());
                        viewer.setMimeType("text/plain");
                        viewer.setTextContent(info.getRaw());
                        viewer.setSize(new Dimension(800, 600));
                        viewer.setPreferredSize(new Dimension(800, 600));
                        JOptionPane.showMessageDialog(null, viewer, info
                                .getDomain(), JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (Exception ex) {
                    // Viewer failures are reported through the dispatcher's error event, not
                    // logged.
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to show raw", ex);
                }
            }
        });
        detailsP.add(row4);

        detailsP.add(new JSeparator());

        // Filled and refilled by _addTable.
        centerP = new JPanel();
        add(centerP, BorderLayout.CENTER);

        JPanel buttonP = new JPanel();
        buttonP.setLayout(new FlowLayout());
        // The buttons sit inside detailsP, under the separator, not in the centre area.
        detailsP.add(buttonP);

        whoisAllB = new JButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.whois"));
        whoisAllB.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.whoisall"));
        whoisAllB.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Search24.gif")));
        // The search is started on a pool thread so the event thread is not blocked. Errors from
        // allocating the thread or from building the progress are both fired as error events.
        whoisAllB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        infoProgress = new SearchProgress(true);
                                    } catch (Exception ex) {
                                        DispatcherSupport.getInstance()
                                                .fireErrorEvent(
                                                        "Failed to search", ex);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to search", ex);
                }
            }
        });
        buttonP.add(whoisAllB);

        whoisSelB = new JButton(ConfigManager.getInstance().getString(
                "plexdomain.gui.whois"));
        whoisSelB.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.whoissel"));
        whoisSelB.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Search16.gif")));
        // Same as the whois-all button, but SearchProgress(false) searches only the domains
        // selected in the table.
        whoisSelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        infoProgress = new SearchProgress(false);
                                    } catch (Exception ex) {
                                        DispatcherSupport.getInstance()
                                                .fireErrorEvent(
                                                        "Failed to search", ex);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    DispatcherSupport.getInstance().fireErrorEvent(
                            "Failed to search", ex);
                }
            }
        });
        buttonP.add(whoisSelB);

        JPanel rawP = new JPanel();
        rawP.setLayout(new FlowLayout());
        rawP.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("plexdomain.gui.raw")));
        // rawF receives the raw text in valueChanged. It is placed in rawP only when the config's
        // debug flag is set.
        rawF = new PastableArea(this, "", 3, 60);
        rawF.setEditable(false);
        if (ConfigManager.getInstance().isDebug()) {
            rawP.add(new JScrollPane(rawF));
        }
        // The results table is built here, once per manager; later calls refresh the same table.
        addTable();
    }

    /**
     * @return the domains selected in the whois table, or null if there is
     *         no table or domain manager
     */
    public ArrayList getSelectedDomains() {
        // null is returned when there is no table or manager, as opposed to the empty list
        // WhoisTable returns when nothing is selected.
        if (table == null || dMgr == null) {
            return null;
        } else {
            return table.getSelectedDomains();
        }
    }

    /**
     * This method adds whois results table.
     */
    public void addTable() {
        // Swing components may only be changed on the event thread, so calls from work or
        // saveConfig on other threads are queued with invokeLater.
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

    /**
     * Rebuilds the centre area; the table is created once per manager and its selection listener
     * added once, later calls only reload its data, so listeners are never added twice.
     */
    private void _addTable() {
        // The centre is cleared on each call, and the same table is wrapped in a new scroll pane.
        centerP.removeAll();
        centerP.setLayout(new BorderLayout());
        // Without a manager, the centre stays empty with only an etched border.
        if (dMgr == null) {
            centerP.setBorder(BorderFactory.createEtchedBorder());
        } else {
            // The border title is formatted from the manager's domain count and an empty string,
            // so it changes after each lookup or manager switch.
            centerP.setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().messageFormatWithKey(
                            "plexdomain.gui.domainresults",
                            new Object[] { new Integer(dMgr.size()), "" })));
            if (table == null) {
                table = new WhoisTable(dMgr, null);

                // The panel listens to the table's selection to fill the details. The table also
                // listens to itself in order to fire SELECTED events.
                table.getSelectionModel().addListSelectionListener(this);
            } else {
                table.refreshData();
            }
            table.setPreferredScrollableViewportSize(new Dimension(640, 200));
            JScrollPane scrollPane = new JScrollPane(table);
            centerP.add(scrollPane);
            table.setPreferredWidthForAll();
        }
        // Relayout, then pack the frame so that it resizes to the rebuilt content.
        invalidate();
        validate();
        if (frame != null)
            frame.pack();
    }

    public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events during a drag; only the final selection updates the details.
        if (e.getValueIsAdjusting())
            return;

        ArrayList domains = getSelectedDomains();
        // With no selection the previous details stay on screen.
        if (domains == null || domains.size() == 0)
            return;

        // All fields are cleared first, so a domain without whois info shows empty fields rather
        // than the last domain's data.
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
        // Only the first selected domain is shown when several rows are selected.
        DomainEntry domain = (DomainEntry) domains.get(0);
        // info is stored even when null, which turns the Raw button into a no-op for this domain.
        info = domain.getWhoisInfo();
        if (info == null)
            return;
        String d = info.getDomain();
        if (d != null) {
            domainF.setText(d);
        } else {
            // Falls back to the entry's own name when the whois record has none.
            domainF.setText(domain.getDomain());
        }
        domainF.setToolTipText(info.getRaw());
        if (info.getOrg() != null) {
            orgF.setText(info.getOrg());
        }
        if (info.getRegistrar() != null) {
            registrarF.setText(info.getRegistrar());
        }
        statusF.setText(info.getStatus());
        // The long timestamps are formatted with the table's short date format. There is no N/A
        // substitution here as in the table's date renderer, so a zero time is formatted as a
        // date.
        createdF.setText(WhoisTable.shortDF.format(new Date(info.getCreated())));
        updatedF.setText(WhoisTable.shortDF.format(new Date(info.getUpdated())));
        expiresF.setText(WhoisTable.shortDF.format(new Date(info.getExpires())));
        dnsF.setText(StringHelper.join(info.getDns(), ", "));
        if (info.getAddress() != null) {
            ipaddrF.setText(info.getAddress().toString());
        }
        emailsF.setText(StringHelper.join(info.getEmails(), ", "));
        // Contacts are joined with CRLF, so each contact line appears on its own row of the text
        // area.
        adminF.setText(StringHelper.join(info.getAdminContact(), "\r\n"));
        techF.setText(StringHelper.join(info.getTechnicalContact(), "\r\n"));

        rawF.setText(info.getRaw());
        rawB.setToolTipText(info.getRaw());
    }


    /**
     * Switches this panel to the given domain manager if it differs from the
     * current one.
     * 
     * @param dMgr -
     *            domain manager
     * @exception Exception
     */
    public void saveConfig(DomainManager dMgr) throws Exception {
        // The reference is swapped and the table is dropped, so it is rebuilt for the new manager.
        if (dMgr == null || dMgr == this.dMgr)
            return;

        // A new manager replaces the old one. A null manager, or the same manager again, leaves
        // the panel unchanged.
        this.dMgr = dMgr;
        table = null;
        // A new WhoisTable is built for the new manager and registers itself as a property
        // listener on it.
        addTable();
    }

    public String toString() {
        // Dereferences dMgr, so it needs a manager to be set.
        return "WhoisDomainPanel(" + dMgr.getFile() + ")";
    }
}
