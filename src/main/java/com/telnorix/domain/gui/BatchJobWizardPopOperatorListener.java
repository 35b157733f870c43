/*
 * Keeps the wizard's popularity field in step with its operator combo box on the filter panel. The
 * first operator writes "-1" into the field. Any other operator replaces a negative value with the
 * configured popularity, or with 0 when none is configured.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizardPopOperatorListener implements ActionListener {
    private final BatchJobWizard.FilPanel panel;

    BatchJobWizardPopOperatorListener(BatchJobWizard.FilPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        if (panel.wizard.popOperatorCB == null || panel.wizard.popF == null) {
            return;
        }
        if (panel.wizard.popOperatorCB.getSelectedIndex() == 0) {
            panel.wizard.popF.setText("-1");
        } else {
            // Example: the field reads "-1" after the first operator and the config has a
            // popularity of 5, so a new operator sets it to "5".
            if (Integer.parseInt(panel.wizard.popF.getText())
                    < 0) {
                if (panel.wizard.entry.getConfig().hasPop()) {
                    panel.wizard.popF.setText(String.valueOf(panel
                            .wizard.entry.getConfig().getPop()));
                } else {
                    panel.wizard.popF.setText("0");
                }
            }
        }
    }
}
