/*
 * Whenever the wizard's check box fires an action, this reads its selected state at that moment
 * and records it in shared configuration under a fixed engine key.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardAltavistaCheckBoxListener implements ActionListener {
    private final BatchJobWizard.PopPanel panel;

    BatchJobWizardAltavistaCheckBoxListener(BatchJobWizard.PopPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ConfigManager.getInstance().setSearchEngine("Altavista", panel.wizard.altavistaCB.isSelected());
        } catch (Exception ex) {
            // Exceptions from the configuration call are caught here and reported through the
            // dispatcher as an error event.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update", ex);
        }
    }
}
