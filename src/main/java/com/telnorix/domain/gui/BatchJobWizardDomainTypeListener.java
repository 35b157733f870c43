/*
 * Forwards every action event to the wizard's updateDomainType, reached via the AvailPanel;
 * nothing is passed in, so any state that call needs is read by the wizard itself.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardDomainTypeListener implements ActionListener {
    private final BatchJobWizard.AvailPanel panel;

    BatchJobWizardDomainTypeListener(BatchJobWizard.AvailPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.wizard.updateDomainType();
    }
}
