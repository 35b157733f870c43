/*
 * Opens BatchJobWizard so the user can set up a batch job, with label, tooltip and mnemonic read
 * from configuration.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.BatchJobWizard;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class BatchWizardAction extends GenericAction {
    public BatchWizardAction() {
        super();
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.schedulebatch")); //$NON-NLS-1$
        setCommand("schedulebatch"); //$NON-NLS-1$
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/ClockGo.gif"))); //$NON-NLS-1$ 
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.schedulebatchDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.schedulebatchMnemonic")); //$NON-NLS-1$
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            // The wizard is built with null and shown at once, and the instance is not kept;
            // anything thrown while building or showing it is turned into an error event.
            new BatchJobWizard(null).showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to schedule job", e);
        }
    }
}
