/*
 * Action that opens a FindMxDialog for the host returned by the inherited getSelectedHost; it has
 * a name, tooltip and mnemonic but no icon.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.FindMxDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

public class MxLookupAction extends DomainSelectionAction {

    public MxLookupAction() {
        super(false);
        setName(ConfigManager.getInstance().getString("plexdomain.gui.mx"));
        setCommand("mx");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.mxDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.mxMnemonic"));

    }

    public void actionPerformed(ActionEvent event) {
        try {
            // The host is read at click time. Any Throwable from reading it or from the dialog is
            // reported as MX Lookup failed.
            new FindMxDialog(getSelectedHost()).showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent("MX Lookup failed", e);
        }
    }
}
