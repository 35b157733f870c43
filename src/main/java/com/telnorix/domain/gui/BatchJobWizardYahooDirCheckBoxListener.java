/*
 * Saves the Yahoo directory checkbox state as the "Yahoo-Directory" search-engine setting whenever
 * the box fires an action. It is attached to the filter panel but writes the same setting as the
 * popularity panel's Yahoo directory listener. Exceptions go to the error dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardYahooDirCheckBoxListener implements ActionListener {
    private final BatchJobWizard.FilPanel panel;

    BatchJobWizardYahooDirCheckBoxListener(BatchJobWizard.FilPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ConfigManager.getInstance().setSearchEngine("Yahoo-Directory", panel.wizard.yahooDirCB.isSelected());
        } catch (Exception ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to update", ex);
        }
    }
}
