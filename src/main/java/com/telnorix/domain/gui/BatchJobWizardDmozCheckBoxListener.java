/*
 * Reads the wizard check box's selected state on each action event and stores it in shared
 * configuration under a fixed engine key.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardDmozCheckBoxListener implements ActionListener {
    private final BatchJobWizard.PopPanel panel;

    BatchJobWizardDmozCheckBoxListener(BatchJobWizard.PopPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ConfigManager.getInstance().setSearchEngine("Dmoz", panel.wizard.dmozCB.isSelected());
        } catch (Exception ex) {
            // Exceptions from the configuration call are reported as an error event instead of
            // escaping the listener.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update", ex);
        }
    }
}
