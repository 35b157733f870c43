/*
 * Action that opens an RWhois dialog for the host returned by getSelectedHost. Name, tooltip and
 * mnemonic come from configuration, and no icon is set.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.RwhoisDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

/**
 * This class provides action to send user to rwhois
 * 
 * 
 */

public class RWhoisAction extends DomainSelectionAction {
    /**
     * Initializes action
     * 
     */
    public RWhoisAction() {
        super(false);
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.rwhois"));
        setCommand("rwhois");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.rwhoisDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.rwhoisMnemonic"));
    }


    /**
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The selected host goes to the dialog without a null or empty check.
            new RwhoisDialog(getSelectedHost()).showDialog();
        } catch (Throwable error) {
            // Any throwable, including one from getSelectedHost, becomes an error event with a
            // fixed message.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "RWhois failed", error);
        }
    }
}
