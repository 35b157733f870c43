/*
 * Opens a BackLinksDialog for the host of the current domain selection.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.BackLinksDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

public class BackLinksAction extends DomainSelectionAction {
    public BackLinksAction() {
        super(false);
        setName(ConfigManager.getInstance().getString("plexdomain.gui.backlinks")); //$NON-NLS-1$
        setCommand("backlinks"); //$NON-NLS-1$
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.backlinksDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.backlinksMnemonic")); //$NON-NLS-1$
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // The selected host is passed as it is, so the dialog receives null or an empty string
            // when nothing is selected; unlike the search-engine actions there is no prompt. Any
            // failure is reported through the dispatcher.
            new BackLinksDialog(getSelectedHost()).showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent("BackLinks failed", e); //$NON-NLS-1$
        }
    }
}
