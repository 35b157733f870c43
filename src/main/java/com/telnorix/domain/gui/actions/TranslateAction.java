/*
 * Opens TranslateDialog, passing the configured translate label and a domain given as an empty
 * string, so no selection or typed domain is used. Labels come from configuration and failures
 * become dispatcher error events.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.TranslateDialog;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class TranslateAction extends GenericAction {
    public TranslateAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.translate"));
        setCommand("translate");
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.translateDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.translateMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The same key that names the action is read again for the dialog, so both show the
            // same text.
            String name = ConfigManager.getInstance().getString("plexdomain.gui.translate");
            String domain = "";
            // A new dialog is created on each use and shown right away.
            TranslateDialog dlg = new TranslateDialog(name, domain);

            dlg.showDialog();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Translate failed", t);
        }

    }
}
