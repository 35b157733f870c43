/*
 * Makes the wizard re-run update() whenever the "once" item on the time panel changes state.
 */
package com.telnorix.domain.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BatchJobWizardOnceListener implements ItemListener {
    private final BatchJobWizard.TimePanel panel;

    BatchJobWizardOnceListener(BatchJobWizard.TimePanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        panel.wizard.update();
    }
}
