/*
 * Pop-panel listener that pushes dmozCB's selected state into ConfigManager under its
 * search-engine key each time the box fires an action event.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$14 implements ActionListener {
    private final BatchJobWizard.PopPanel panel;

    BatchJobWizard$14(BatchJobWizard.PopPanel popPanel) {
        this.panel = popPanel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            ConfigManager.getInstance().setSearchEngine("Dmoz",
                    this.panel.batchJobWizard.dmozCB.isSelected());
        } catch (Exception ex) {
            // On failure only an error event is fired, so the check box and the stored flag can
            // disagree until the next successful click.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update",
                    ex);
        }
    }
}
