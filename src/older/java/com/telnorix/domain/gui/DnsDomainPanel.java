/*
 * Shows the manager's domains in a DNS table and runs DNS lookups over either all of them or only
 * the rows selected in the table. Each of the two buttons starts a SearchProgress on a pool
 * thread. Its work resets the shared aborter, passes the chosen domains to
 * DomainManager.dnsSearch, rebuilds the table through addTable and restores the previous row
 * selection. saveConfig swaps in a new manager by dropping the table, so the next addTable creates
 * a fresh one.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainManager;
import com.telnorix.domain.WhoisInfo;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DnsDomainPanel extends AbstractDomainPanel {

    protected JButton dnsSelB;

    protected JButton dnsAllB;
    
    protected DnsTable table;

    protected JPanel centerP;

    /**
     * One aborter serves both buttons; each lookup resets it and a cancel sets it.
     */
    protected TaskAborter aborter;

    protected DomainAnalysisFrame frame;

    protected SearchProgress infoProgress;

    protected WhoisInfo info;

    /**
     * Lookup task; all chooses between every domain in the manager and only the table's selected
     * rows.
     */
    public class SearchProgress extends DownloadProgress {
        private boolean all;

        public SearchProgress(boolean all) throws Exception {
            this.all = all;
            download(ConfigManager.getInstance().getString("plexdomain.gui.checkdns"), false);
        }

        public void cancelled() {
            try {
                // Sets the flag passed to dnsSearch so that a running lookup can stop.
                aborter.setAbort(true);
            } catch (Exception e) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to cancel", e);
            }
            super.cancelled();
        }

        public void work() {
            try {
                // Clears an abort left over from an earlier cancelled lookup.
                aborter.reset();
                updateProgress("Looking up...", 10);
                // Remembered before the lookup so the same row can be reselected and scrolled into
                // view after addTable refreshes the table; -1 means there is nothing to restore.
                int dnsRow = -1;
                if (table != null) {
                    dnsRow = table.getSelectedRow();
                }
                ArrayList domains = 
                    (all) ? dMgr.getAllAsList() : table.getSelectedDomains();
                DomainManager.dnsSearch( aborter, this, domains);
                addTable();
                if (dnsRow > -1 && table != null) {
                    // Skipped when the refreshed table has no rows, since there is nothing to
                    // select.
                    if (table.getModel().getRowCount() != 0) {
                        table.getSelectionModel().setSelectionInterval(dnsRow,
                                dnsRow);
                        Rectangle r = table.getCellRect(dnsRow, 0, true);
                        table.scrollRectToVisible(r);
                    }
                }
            } catch (Exception e) {
                DispatcherSupport.getInstance()
                        .fireErrorEvent("Failed to lookup dns", e);
            } finally {
                // Reported even after a failure, so the progress reaches 100 in every case.
                updateProgress("Look up completed.", 100);
            }
        }
    }

    /**
     * The aborter is created before the buttons exist, so every SearchProgress finds it set.
     */
    public DnsDomainPanel(DomainAnalysisFrame frame, DomainManager dMgr)
            throws Exception {
        super(dMgr);
        this.frame = frame;
        this.aborter = new TaskAborter();

        // Main layout
        setLayout(new BorderLayout());

        // Center panel
        this.centerP = new JPanel();
        add(centerP, BorderLayout.CENTER);

        // Buttons panel
        JPanel buttonsP = new JPanel();
        buttonsP.setLayout(new FlowLayout());
        add(buttonsP, BorderLayout.NORTH);
        this.dnsAllB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.dns"));
        dnsAllB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.dnsall"));
        dnsAllB.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Search24.gif")));
        // Looks up every domain; the progress is built on a pool thread rather than on the Swing
        // event thread.
        dnsAllB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {                                        
                                        infoProgress = 
                                            new SearchProgress(true);                            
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
        buttonsP.add(dnsAllB);

        this.dnsSelB = new JButton(ConfigManager.getInstance().getString("plexdomain.gui.dns"));
        dnsSelB.setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.dnssel"));
        dnsSelB.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Search16.gif")));
        // Same flow as the all-domains button, limited to the selected rows.
        dnsSelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        infoProgress = 
                                            new SearchProgress(false);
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
        buttonsP.add(dnsSelB);

        // Shows the initial table for the manager passed in, or a plain border when it is null.
        addTable();
    }

    public ArrayList getSelectedDomains() {
        if (this.table != null && dMgr != null) {
            return table.getSelectedDomains();
        }
        return null;
    }

    /**
     * This method adds table
     */
    public void addTable() {
        centerP.removeAll();
        centerP.setLayout(new BorderLayout());

        if (dMgr == null) {
            centerP.setBorder(BorderFactory.createEtchedBorder());
        } else {
            centerP
                    .setBorder(BorderFactory.createTitledBorder(ConfigManager
                            .getInstance().messageFormatWithKey(
                                    "plexdomain.gui.domainresults",
                                    new Object[] { new Integer(dMgr.size()),
                                            "" })));
            // Created once per manager; later calls only refresh its data, because saveConfig
            // clears it when the manager changes.
            if (table == null) {
                table = new DnsTable(dMgr, null);
            } else {
                table.refreshData();
            }
            table.setPreferredScrollableViewportSize(new Dimension(640, 200));

            JScrollPane scrollPane = new JScrollPane(table);
            centerP.add(scrollPane);
            table.setPreferredWidthForAll();
        }
        invalidate();
        validate();
        if (frame != null) {
            frame.pack();
        }
    }

    /**
     * Adopts a different non-null manager and drops the old table. It neither stores a config nor
     * redraws, so addTable must be called to show the new manager.
     */
    public  void saveConfig(DomainManager dMgr)
            throws Exception {
        if (dMgr != null && dMgr != this.dMgr) {
            this.dMgr = dMgr;
            table = null;
        }
    }
}
