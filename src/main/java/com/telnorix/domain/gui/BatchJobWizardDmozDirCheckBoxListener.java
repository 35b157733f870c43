/*
 * On each action event, stores the selected state of a wizard check box in shared configuration
 * under a fixed engine key; the box is reached through a FilPanel.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardDmozDirCheckBoxListener implements ActionListener {
    private final BatchJobWizard.FilPanel panel;

    BatchJobWizardDmozDirCheckBoxListener(BatchJobWizard.FilPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ConfigManager.getInstance().setSearchEngine("Dmoz-Directory", panel.wizard.dmozDirCB.isSelected());
        } catch (Exception ex) {
            // Any exception from the update is reported as an error event rather than propagating
            // out of actionPerformed.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update", ex);
        }
    }
}
