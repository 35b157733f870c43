/*
 * Action that opens a DomainPopularityPanel for the domain returned by the inherited
 * getSelectedDomain, with its label, icon, tooltip and mnemonic taken from configuration.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.DomainPopularityPanel;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class LinkPopularityAction extends DomainSelectionAction {

    public LinkPopularityAction() {
        // Passes false to DomainSelectionAction, as the ranking, link-to-domains and MX actions in
        // this package also do.
        super(false);
        setName(ConfigManager.getInstance().getString("plexdomain.gui.linkpop"));
        setCommand("linkpop");
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/chain.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.linkpopDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.linkpopMnemonic"));

    }

    public void actionPerformed(ActionEvent event) {
        try {
            // The selected domain is read when the action fires, not at construction; any
            // Throwable, including one from getSelectedDomain, is reported as LinkPopularity
            // failed.
            new DomainPopularityPanel(getSelectedDomain()).showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance()
                    .fireErrorEvent("LinkPopularity failed", e);
        }
    }
}
