/*
 * Opens SubdomainsDialog for the host taken from the DomainSelectionAction base, with labels and
 * mnemonic read from configuration. Errors from building or showing the dialog are reported to the
 * dispatcher.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.SubdomainsDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

/**
 * This class implements action to list the subdomains
 * 
 * 
 */
public class SubdomainsAction extends DomainSelectionAction {

    public SubdomainsAction() {
        super(false);
        setName(ConfigManager.getInstance().getString("plexdomain.gui.subdomainsearch"));
        setCommand("subdomainsearch");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.subdomainsearchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.subdomainsearchMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // A new dialog is made on every use, so nothing carries over between runs; a null or
            // empty selection is passed on unchanged.
            new SubdomainsDialog(getSelectedHost()).showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Subdomains failed", ex);
        }
    }
}
