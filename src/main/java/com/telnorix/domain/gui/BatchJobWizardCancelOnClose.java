/*
 * Sends a window-closing request to the wizard's closeAndCancel, reached through the dialog; every
 * other window event keeps WindowAdapter's empty default.
 */
package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BatchJobWizardCancelOnClose extends WindowAdapter {
    private final BatchJobWizard.WizardDialog dialog;

    BatchJobWizardCancelOnClose(BatchJobWizard.WizardDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.wizard.closeAndCancel();
    }
}
