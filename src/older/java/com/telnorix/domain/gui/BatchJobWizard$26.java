package com.telnorix.domain.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class BatchJobWizard$26 implements ChangeListener {
    private final BatchJobWizard.TimePanel panel;

    BatchJobWizard$26(BatchJobWizard.TimePanel timePanel) {
        this.panel = timePanel;
    }

    /**
     * Throws NullPointerException if the model holds no date, since getTime is called on the
     * result.
     */
    public void stateChanged(ChangeEvent event) {
        // Reads the start date; the value is not used.
        this.panel.batchJobWizard.startDueDateM.getDate().getTime();
    }
}
