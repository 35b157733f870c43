/*
 * Opens SimilarDomainsDialog for the host the DomainSelectionAction base reports as selected.
 * Labels come from configuration keys, and any failure while building or showing the dialog
 * becomes a dispatcher error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.SimilarDomainsDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

public class SimilarDomainsAction extends DomainSelectionAction {

    public SimilarDomainsAction() {
        super(false);
        setName(ConfigManager.getInstance().getString("plexdomain.gui.similardomainsearch"));
        setCommand("similardomainsearch");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.similardomainsearchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.similardomainsearchMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The selected host is passed as is, even if null or empty; unlike the SnapNames
            // action, nothing prompts for one.
            new SimilarDomainsDialog(getSelectedHost()).showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("SimilarDomains failed", ex);
        }
    }
}
