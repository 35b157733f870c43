/*
 * Keeps the wizard's PageRank field in step with its operator combo box on the filter panel. The
 * first operator writes "-1" into the field. Any other operator replaces a negative value with the
 * configured PageRank, or with 0 when PageRank is not configured.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardPageRankOperatorListener implements ActionListener {
    private final BatchJobWizard.FilPanel panel;

    BatchJobWizardPageRankOperatorListener(BatchJobWizard.FilPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        if (panel.wizard.pagerankOperatorCB == null || panel.wizard.pagerankF == null) {
            return;
        }
        if (panel.wizard.pagerankOperatorCB.getSelectedIndex() == 0) {
            panel.wizard.pagerankF.setText("-1");
        } else {
            // Example: picking index 2 while the field shows "-1" and isPageRank() is false gives
            // "0".
            if (Integer.parseInt(panel.wizard.pagerankF.getText())
                    < 0) {
                if (panel.wizard.entry.getConfig().isPageRank()) {
                    panel.wizard.pagerankF.setText(String.valueOf(panel
                            .wizard.entry.getConfig().getPageRank()));
                } else {
                    panel.wizard.pagerankF.setText("0");
                }
            }
        }
    }
}
