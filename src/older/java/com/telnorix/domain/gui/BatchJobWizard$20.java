/*
 * Keeps the pop value field in step with its operator combo box: the first operator entry stores
 * -1 in the field and disables it, and any other entry enables the field.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$20 implements ActionListener {
    private final BatchJobWizard.FilPanel panel;

    BatchJobWizard$20(BatchJobWizard.FilPanel filPanel) {
        this.panel = filPanel;
    }

    public void actionPerformed(ActionEvent event) {
        // Returns early while either component is still null, so events fired before both are
        // built are ignored.
        if ((this.panel.batchJobWizard.popOperatorCB == null)
                || (this.panel.batchJobWizard.popF == null))
            return;
        if (this.panel.batchJobWizard.popOperatorCB.getSelectedIndex() == 0) {
            this.panel.batchJobWizard.popF.setText("-1");
            this.panel.batchJobWizard.popF.setEnabled(false);
        } else {
            this.panel.batchJobWizard.popF.setEnabled(true);
            // Expects integer text; a negative value, such as the -1 stored for index 0, is
            // replaced by the entry config's pop value when it has one, otherwise by 0.
            if (Integer.parseInt(this.panel.batchJobWizard.popF.getText()) < 0)
                if (this.panel.batchJobWizard.entry.getConfig().hasPop())
                    this.panel.batchJobWizard.popF.setText(String
                            .valueOf(this.panel.batchJobWizard.entry.getConfig().getPop()));
                else
                    this.panel.batchJobWizard.popF.setText("0");
        }
    }
}
