/*
 * Saves the Dmoz directory checkbox state on the wizard's popularity panel as the "Dmoz-Directory"
 * search-engine setting in ConfigManager whenever the box fires an action. Any exception from the
 * update goes to the error dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardPopPanelDmozDirCheckBoxListener implements ActionListener {
    private final BatchJobWizard.PopPanel panel;

    BatchJobWizardPopPanelDmozDirCheckBoxListener(BatchJobWizard.PopPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ConfigManager.getInstance().setSearchEngine("Dmoz-Directory", panel.wizard.dmozDirCB.isSelected());
        } catch (Exception ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update", ex);
        }
    }
}
