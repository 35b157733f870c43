/*
 * Action that opens a PageRank dialog for the host returned by getSelectedHost from its
 * DomainSelectionAction base. The constructor sets name, icon, tooltip and mnemonic from
 * configuration keys. Any throwable from the lookup or the dialog is turned into an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.PageRankDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class provides action to run pagerank dialog
 * 
 * 
 */

public class PageRankAction extends DomainSelectionAction {
    /**
     * Initializes action
     * 
     */
    public PageRankAction() {
        // Passes false to the base constructor, as the other single-host lookup actions here do.
        super(false);
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.pagerank"));
        setCommand("pagerank");
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/media/Movie24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.pagerankDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.pagerankMnemonic"));
    }

  
    /**
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The host goes to the dialog unchecked, null or empty included.
            String host = getSelectedHost();
            new PageRankDialog(host).showDialog();
        } catch (Throwable error) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to visit pagerank website", error);
        }
    }
}
