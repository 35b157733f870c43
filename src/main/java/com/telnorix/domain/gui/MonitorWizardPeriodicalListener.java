/*
 * Forwards any change of the recurring choice to the wizard's update, which runs on selection and
 * on deselection alike.
 */
package com.telnorix.domain.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * called when the recurring choice changes
 */
class MonitorWizardPeriodicalListener
        implements ItemListener {
    private final MonitorWizard.TimePanel panel;

    MonitorWizardPeriodicalListener(MonitorWizard.TimePanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        panel.wizard.update();

    }
}
