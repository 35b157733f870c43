/*
 * Time-panel item listener that runs the wizard's update on every item change, both when an item
 * is selected and when it is deselected.
 */
package com.telnorix.domain.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BatchJobWizard$28 implements ItemListener {
    private final BatchJobWizard.TimePanel panel;

    BatchJobWizard$28(BatchJobWizard.TimePanel timePanel) {
        this.panel = timePanel;
    }

    public void itemStateChanged(ItemEvent event) {
        this.panel.batchJobWizard.update();
    }
}
