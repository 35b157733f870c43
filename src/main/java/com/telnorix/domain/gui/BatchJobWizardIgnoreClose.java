package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window closing is intercepted here and deliberately does nothing.
 */
class BatchJobWizardIgnoreClose extends WindowAdapter {
    private final BatchJobWizard wizard;

    BatchJobWizardIgnoreClose(BatchJobWizard wizard) {
        this.wizard = wizard;
    }

    // Our implemention of just one of the
    // WindowListener methods.
    public void windowClosing(WindowEvent e) {
    }
}
