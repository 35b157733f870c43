/*
 * A window listener whose closing handler does nothing; the dialog's cancel-on-close listener is
 * also registered, so closing still cancels the wizard.
 */
package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * window listener that ignores closing events
 */
class MonitorWizardIgnoreClose
        extends WindowAdapter {
    private final MonitorWizard wizard;

    MonitorWizardIgnoreClose(MonitorWizard wizard) {
        this.wizard = wizard;
    }

    public void windowClosing(WindowEvent e) {
    }
}
