/*
 * Filter-panel listener that copies yahooDirCB's selected state into ConfigManager under the same
 * engine key that BatchJobWizard$18 uses for that box, so both panels drive one stored setting.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$22 implements ActionListener {
    private final BatchJobWizard.FilPanel panel;

    BatchJobWizard$22(BatchJobWizard.FilPanel filPanel) {
        this.panel = filPanel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            ConfigManager.getInstance().setSearchEngine("Yahoo-Directory",
                    this.panel.batchJobWizard.yahooDirCB.isSelected());
        } catch (Exception ex) {
            // Exceptions are turned into an error event, so the check box keeps its new state even
            // when the write failed.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update",
                    ex);
        }
    }
}
