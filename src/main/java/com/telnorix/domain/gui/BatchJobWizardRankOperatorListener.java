/*
 * Keeps the wizard's rank field in step with its operator combo box on the filter panel. The first
 * operator writes "-1" into the field. Any other operator replaces a negative value with the
 * configured rank, or with 0 when hasRank() is false.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardRankOperatorListener implements ActionListener {
    private final BatchJobWizard.FilPanel panel;

    BatchJobWizardRankOperatorListener(BatchJobWizard.FilPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        if (panel.wizard.rankOperatorCB == null || panel.wizard.rankF == null) {
            return;
        }
        if (panel.wizard.rankOperatorCB.getSelectedIndex() == 0) {
            panel.wizard.rankF.setText("-1");
        } else {
            // Example: with "-1" in the field and a configured rank of 3, choosing any operator
            // past index 0 sets the field to "3".
            if (Integer.parseInt(panel.wizard.rankF.getText())
                    < 0) {
                if (panel.wizard.entry.getConfig().hasRank()) {
                    panel.wizard.rankF.setText(String.valueOf(panel
                            .wizard.entry.getConfig().getRank()));
                } else {
                    panel.wizard.rankF.setText("0");
                }
            }
        }
    }
}
