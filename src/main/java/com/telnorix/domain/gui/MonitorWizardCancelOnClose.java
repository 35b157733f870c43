/*
 * Routes the window's close button to the wizard's cancel path, because the dialog itself is set
 * to do nothing on close.
 */
package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * called when Wizard is closed
 */
class MonitorWizardCancelOnClose
        extends WindowAdapter {
    private final MonitorWizard.WizardDialog dialog;

    MonitorWizardCancelOnClose(MonitorWizard.WizardDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        this.dialog.wizard.closeAndCancel();
    }
}
