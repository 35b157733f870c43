package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window closing is intercepted here and deliberately does nothing.
 */
class BatchJobWizard$37 extends WindowAdapter {
    private final BatchJobWizard wizard;

    BatchJobWizard$37(BatchJobWizard wizard) {
        this.wizard = wizard;
    }

    // Our implemention of just one of the
    // WindowListener methods.
    public void windowClosing(WindowEvent e) {
    }
}
