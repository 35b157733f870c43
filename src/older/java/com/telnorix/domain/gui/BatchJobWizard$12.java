/*
 * Each action event on the pop panel stores lycosCB's selected state in the shared ConfigManager
 * as the enabled flag for one search-engine key.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$12 implements ActionListener {
    private final BatchJobWizard.PopPanel panel;

    BatchJobWizard$12(BatchJobWizard.PopPanel popPanel) {
        this.panel = popPanel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            ConfigManager.getInstance().setSearchEngine("Lycos",
                    this.panel.batchJobWizard.lycosCB.isSelected());
        } catch (Exception ex) {
            // Catching here means a failed write is only reported, and the check box is not rolled
            // back to match the stored setting.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update",
                    ex);
        }
    }
}
