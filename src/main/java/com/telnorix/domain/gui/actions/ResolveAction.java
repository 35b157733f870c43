/*
 * Action that opens a DNS resolve dialog for the host returned by getSelectedHost. Name, tooltip
 * and mnemonic come from configuration, with no icon.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.ResolveDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

/**
 * This class provides action to send user to resolving DNS query
 * 
 * 
 */

public class ResolveAction extends DomainSelectionAction {
    /**
     * Initializes action
     * 
     */
    public ResolveAction() {
        // Passes false to the base constructor, matching the other single-host lookup actions.
        super(false);
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.resolve"));
        setCommand("resolve");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.resolveDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.resolveMnemonic"));
    }


    /**
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The host goes to the dialog unchecked, so a null or empty selection is left for the
            // dialog to handle.
            new ResolveDialog(getSelectedHost()).showDialog();
        } catch (Throwable error) {
            // Any throwable from the lookup or the dialog becomes a "Resolve failed" error event.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Resolve failed", error);
        }
    }
}
