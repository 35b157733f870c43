package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * called when an hour of a recurring check is ticked or cleared
 */
class MonitorWizardHourListener
        implements ActionListener {
    /**
     * Only the wizard is used. Which hour changed is never read from the event.
     */
    private final MonitorWizard.RecurringPanel panel;

    MonitorWizardHourListener(MonitorWizard.RecurringPanel panel) {
        this.panel = panel;
    }

    /**
     * Choosing once goes through the same update() as everyday.
     */
    public void actionPerformed(ActionEvent e) {
        // Ticking or clearing an hour goes to update(), the same as a day.
        panel.wizard.update();
    }
}
