/*
 * Copies the selected state of the wizard's aolCB check box into the shared ConfigManager
 * singleton whenever it fires, as the on or off flag for one search-engine key.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$10 implements ActionListener {
    private final BatchJobWizard.PopPanel panel;

    BatchJobWizard$10(BatchJobWizard.PopPanel popPanel) {
        this.panel = popPanel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            ConfigManager.getInstance().setSearchEngine("AOL", this.panel.batchJobWizard.aolCB
                    .isSelected());
        } catch (Exception ex) {
            // A failed update is reported through the dispatcher instead of escaping, and the
            // check box keeps the state the user gave it.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update",
                    ex);
        }
    }
}
