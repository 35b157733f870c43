/*
 * Sets the wizard's startDueDateS value to a new Date, which is the current moment, whenever the
 * time panel's today action fires.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class BatchJobWizardTodayListener implements ActionListener {
    private final BatchJobWizard.TimePanel panel;

    BatchJobWizardTodayListener(BatchJobWizard.TimePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.wizard.startDueDateS.setValue(new Date());
    }
}
