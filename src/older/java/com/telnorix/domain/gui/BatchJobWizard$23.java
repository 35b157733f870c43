/*
 * Filter-panel listener that stores dmozDirCB's selected state in ConfigManager under the same
 * engine key that BatchJobWizard$19 writes, so both panels share a single setting.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$23 implements ActionListener {
    private final BatchJobWizard.FilPanel panel;

    BatchJobWizard$23(BatchJobWizard.FilPanel filPanel) {
        this.panel = filPanel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            ConfigManager.getInstance().setSearchEngine("Dmoz-Directory",
                    this.panel.batchJobWizard.dmozDirCB.isSelected());
        } catch (Exception ex) {
            // A failure is only reported through DispatcherSupport, and the check box is not
            // reverted.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update",
                    ex);
        }
    }
}
