/*
 * Recurring-panel action listener that calls the wizard's update method on every action event and
 * ignores the event's contents.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$25 implements ActionListener {
    private final BatchJobWizard.RecurringPanel panel;

    BatchJobWizard$25(BatchJobWizard.RecurringPanel recurringPanel) {
        this.panel = recurringPanel;
    }

    public void actionPerformed(ActionEvent event) {
        this.panel.batchJobWizard.update();
    }
}
