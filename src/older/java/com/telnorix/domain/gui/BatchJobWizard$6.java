/*
 * Pop-panel listener that writes altavistaCB's selected state into the ConfigManager singleton as
 * the enabled flag for one search-engine key, on every action event.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$6 implements ActionListener {
    private final BatchJobWizard.PopPanel panel;

    BatchJobWizard$6(BatchJobWizard.PopPanel popPanel) {
        this.panel = popPanel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            ConfigManager.getInstance().setSearchEngine("Altavista",
                    this.panel.batchJobWizard.altavistaCB.isSelected());
        } catch (Exception ex) {
            // A failed update is reported through the dispatcher instead of thrown, so the check
            // box keeps the state the user clicked.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update",
                    ex);
        }
    }
}
