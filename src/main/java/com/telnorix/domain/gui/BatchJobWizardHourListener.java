/*
 * On any action event, calls the wizard's update through the recurring panel; the event is not
 * inspected, so every source this is attached to triggers the same call.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardHourListener implements ActionListener {
    private final BatchJobWizard.RecurringPanel panel;

    BatchJobWizardHourListener(BatchJobWizard.RecurringPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.wizard.update();
    }
}
