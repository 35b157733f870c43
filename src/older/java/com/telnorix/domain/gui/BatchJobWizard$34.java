package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener whose windowClosing handler is empty, so close requests it receives trigger no
 * action.
 */
class BatchJobWizard$34 extends WindowAdapter {
    private final BatchJobWizard batchJobWizard;

    BatchJobWizard$34(BatchJobWizard wizard) {
        this.batchJobWizard = wizard;
    }

    public void windowClosing(WindowEvent event) {
    }
}
