/*
 * Responds to changes of the wizard's start-date spinner by reading its model's current date in
 * milliseconds.
 */
package com.telnorix.domain.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * called when start date slider makes a selection
 */
class MonitorWizardStartDateListener
        implements ChangeListener {
    private final MonitorWizard.TimePanel panel;

    MonitorWizardStartDateListener(MonitorWizard.TimePanel panel) {
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent e) {
        panel.wizard.startDueDateM.getDate().getTime();
    }
}
