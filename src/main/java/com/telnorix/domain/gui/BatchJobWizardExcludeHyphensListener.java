/*
 * Copies the exclude-hyphens check box's state into shared configuration on each action event; the
 * box is read at event time, so the stored flag follows every click.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardExcludeHyphensListener implements ActionListener {
    private final BatchJobWizard.AvailPanel panel;

    BatchJobWizardExcludeHyphensListener(BatchJobWizard.AvailPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ConfigManager.getInstance().setExcludeHyphens(panel.wizard.excludeHyphensCB.isSelected());
    }
}
