/*
 * When the today button is pressed, sets the wizard's start-date spinner to the current time,
 * which reaches the spinner's change listeners.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class MonitorWizardTodayListener
        implements ActionListener {
    private final MonitorWizard.TimePanel panel;

    MonitorWizardTodayListener(MonitorWizard.TimePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.wizard.startDueDateS.setValue(new Date());
    }
}
