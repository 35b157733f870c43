/*
 * Time-panel action listener that sets startDueDateS to a new Date, which is the moment the event
 * fires, replacing any start value chosen before.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class BatchJobWizard$27 implements ActionListener {
    private final BatchJobWizard.TimePanel panel;

    BatchJobWizard$27(BatchJobWizard.TimePanel timePanel) {
        this.panel = timePanel;
    }

    public void actionPerformed(ActionEvent event) {
        this.panel.batchJobWizard.startDueDateS.setValue(new Date());
    }
}
