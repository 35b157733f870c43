/*
 * Action that opens a DomainRankPanel for the domain returned by the inherited getSelectedDomain,
 * with its label, icon, tooltip and mnemonic taken from configuration.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.DomainRankPanel;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class LinkRankingAction extends DomainSelectionAction {

    public LinkRankingAction() {
        // Passes false to DomainSelectionAction, in the same way as the popularity,
        // link-to-domains and MX actions.
        super(false);
        setName(ConfigManager.getInstance()
                .getString("plexdomain.gui.linkranking"));
        setCommand("linkranking");
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/cert24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.linkrankingDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.linkrankingMnemonic"));

    }

    public void actionPerformed(ActionEvent event) {
        try {
            // The domain is read at click time. Any Throwable from reading it, building the panel
            // or showing it becomes a LinkRanking failed error event.
            new DomainRankPanel(getSelectedDomain()).showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent("LinkRanking failed",
                    e);
        }
    }
}
