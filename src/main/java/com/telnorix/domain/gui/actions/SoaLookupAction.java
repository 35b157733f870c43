/*
 * Opens SoaLookupDialog for the host selected in the DomainSelectionAction base, with name,
 * command, tooltip and mnemonic read from configuration. Anything thrown while building or showing
 * the dialog is reported through the dispatcher's error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.SoaLookupDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

public class SoaLookupAction extends DomainSelectionAction {

    public SoaLookupAction() {
        super(false);
        setName(ConfigManager.getInstance().getString("plexdomain.gui.soa"));
        setCommand("soa");
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.soaDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.soaMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // A null or empty selection is passed straight to the dialog, with no prompt.
            new SoaLookupDialog(getSelectedHost()).showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to zip", ex);
        }
    }
}
