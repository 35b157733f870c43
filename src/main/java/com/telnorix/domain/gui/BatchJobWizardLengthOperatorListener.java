/*
 * Keeps the wizard's length field in step with its operator combo box. Choosing the first operator
 * writes "-1" into the field. Any other operator replaces a negative field value with the
 * configured length, or with 20 when the configuration has none.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardLengthOperatorListener implements ActionListener {
    private final BatchJobWizard.AvailPanel panel;

    BatchJobWizardLengthOperatorListener(BatchJobWizard.AvailPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        if (panel.wizard.lengthOperatorCB == null || panel.wizard.lengthF == null) {
            return;
        }
        if (panel.wizard.lengthOperatorCB.getSelectedIndex() == 0) {
            panel.wizard.lengthF.setText("-1");
        } else {
            // Example: switching from index 0 to index 1 with "-1" in the field and no configured
            // length gives "20", while a field already holding 12 is kept.
            if (Integer.parseInt(panel.wizard.lengthF.getText())
                    < 0) {
                if (panel.wizard.entry.getConfig().hasLength()) {
                    panel.wizard.lengthF.setText(String.valueOf(panel
                            .wizard.entry.getConfig().getLength()));
                } else {
                    panel.wizard.lengthF.setText("20");
                }
            }
        }
    }
}
