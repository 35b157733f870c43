/*
 * Action that opens a RADB dialog for the host returned by getSelectedHost. Name, tooltip and
 * mnemonic come from configuration, and no icon is set.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.RadbDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

/**
 * This class provides action to run RADB dialog
 * 
 * 
 */

public class RadbAction extends DomainSelectionAction {
    /**
     * Initializes action
     * 
     */
    public RadbAction() {
        super(false);
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.radb"));
        setCommand("radb");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.radbDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.radbMnemonic"));
    }

  
    /**
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The host is passed through unchecked; empty or null selections reach the dialog as
            // they are.
            new RadbDialog(getSelectedHost()).showDialog();
        } catch (Throwable error) {
            // Failures from the selection lookup or the dialog become an error event instead of
            // propagating.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "RADB failed", error);
        }
    }
}
