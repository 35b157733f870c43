package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * called when a day of a recurring check is ticked or cleared
 */
class MonitorWizardDayListener
        implements ActionListener {
    /**
     * Only the wizard is used. The event's source and the checkbox state are never read.
     */
    private final MonitorWizard.RecurringPanel panel;

    MonitorWizardDayListener(MonitorWizard.RecurringPanel panel) {
        this.panel = panel;
    }

    /**
     * Choosing everyday only asks the wizard to rebuild its state through update().
     */
    public void actionPerformed(ActionEvent e) {
        // Ticking or clearing a day goes to update(), which reads the controls afresh.
        panel.wizard.update();
    }
}
