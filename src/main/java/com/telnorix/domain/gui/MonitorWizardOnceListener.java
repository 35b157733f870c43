/*
 * Forwards any change of the one-time choice to the wizard's update; item events arrive both when
 * the choice is selected and when it is cleared.
 */
package com.telnorix.domain.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * called when the one-time choice changes
 */
class MonitorWizardOnceListener
        implements ItemListener {
    private final MonitorWizard.TimePanel panel;

    MonitorWizardOnceListener(MonitorWizard.TimePanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        panel.wizard.update();
    }
}
