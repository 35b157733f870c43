package com.telnorix.domain.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * called when myHour checkbox is checked
 */
class MonitorWizard$7
        implements ItemListener {
    private final MonitorWizard.TimePanel panel;

    MonitorWizard$7(MonitorWizard.TimePanel panel) {
        this.panel = panel;
    }

    /**
     * Any state change of the checkbox, checked or unchecked, calls update().
     */
    public void itemStateChanged(ItemEvent e) {
        panel.wizard.update();
    }
}
