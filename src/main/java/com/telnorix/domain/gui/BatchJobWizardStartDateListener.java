/*
 * Responds to a change of the wizard's start date by reading startDueDateM's date as milliseconds;
 * the value read is not kept.
 */
package com.telnorix.domain.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class BatchJobWizardStartDateListener implements ChangeListener {
    private final BatchJobWizard.TimePanel panel;

    BatchJobWizardStartDateListener(BatchJobWizard.TimePanel panel) {
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent e) {
        panel.wizard.startDueDateM.getDate().getTime();
    }
}
