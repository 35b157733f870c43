/*
 * Keeps the rank value field in step with rankOperatorCB: operator index 0 stores -1 in the field
 * and disables it, and any other index enables it for editing.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$21 implements ActionListener {
    private final BatchJobWizard.FilPanel panel;

    BatchJobWizard$21(BatchJobWizard.FilPanel filPanel) {
        this.panel = filPanel;
    }

    public void actionPerformed(ActionEvent event) {
        // Exits early if either component is still null, so events fired before both exist do
        // nothing.
        if ((this.panel.batchJobWizard.rankOperatorCB == null)
                || (this.panel.batchJobWizard.rankF == null))
            return;
        if (this.panel.batchJobWizard.rankOperatorCB.getSelectedIndex() == 0) {
            this.panel.batchJobWizard.rankF.setText("-1");
            this.panel.batchJobWizard.rankF.setEnabled(false);
        } else {
            this.panel.batchJobWizard.rankF.setEnabled(true);
            // The text must parse as an int; a negative value, such as the -1 left by index 0,
            // becomes the entry config's rank when hasRank is true, otherwise 0.
            if (Integer.parseInt(this.panel.batchJobWizard.rankF.getText()) < 0)
                if (this.panel.batchJobWizard.entry.getConfig().hasRank())
                    this.panel.batchJobWizard.rankF.setText(String
                            .valueOf(this.panel.batchJobWizard.entry.getConfig().getRank()));
                else
                    this.panel.batchJobWizard.rankF.setText("0");
        }
    }
}
