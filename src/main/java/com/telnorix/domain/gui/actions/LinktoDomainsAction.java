/*
 * Action that opens a LinktoDomainsDialog for the host returned by the inherited getSelectedHost;
 * it has no icon, only name, tooltip and mnemonic.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.LinktoDomainsDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

public class LinktoDomainsAction extends DomainSelectionAction {

    public LinktoDomainsAction() {
        // Same false argument to DomainSelectionAction as the other selection-based actions here.
        super(false);
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.linkdomainsearch"));
        setCommand("linkdomainsearch");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.linkdomainsearchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.linkdomainsearchMnemonic"));

    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Uses the selected host rather than the selected domain. Failures from either call
            // are reported as LinktoDomains failed.
            new LinktoDomainsDialog(getSelectedHost()).showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent("LinktoDomains failed",
                    e);
        }
    }
}
