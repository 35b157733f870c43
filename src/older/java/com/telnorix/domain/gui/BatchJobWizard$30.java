/*
 * Window listener for the wizard dialog: a request to close its window runs closeAndCancel, so
 * closing the window acts as cancelling the wizard.
 */
package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BatchJobWizard$30 extends WindowAdapter {
    private final BatchJobWizard.WizardDialog dialog;

    BatchJobWizard$30(BatchJobWizard.WizardDialog wizardDialog) {
        this.dialog = wizardDialog;
    }

    public void windowClosing(WindowEvent event) {
        this.dialog.batchJobWizard.closeAndCancel();
    }
}
