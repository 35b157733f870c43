/*
 * Keeps the length value field in step with lengthOperatorCB: operator index 0 stores -1 in the
 * field and disables it, and any other index enables the field.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$5 implements ActionListener {
	private final BatchJobWizard.AvailPanel panel;

	BatchJobWizard$5(BatchJobWizard.AvailPanel availPanel) {
		this.panel = availPanel;
	}

	public void actionPerformed(ActionEvent event) {
		// Returns early while either component is still null, so events fired before both are
		// built are ignored.
		if ((this.panel.batchJobWizard.lengthOperatorCB == null)
				|| (this.panel.batchJobWizard.lengthF == null))
			return;
		if (this.panel.batchJobWizard.lengthOperatorCB.getSelectedIndex() == 0) {
			this.panel.batchJobWizard.lengthF.setText("-1");
			this.panel.batchJobWizard.lengthF.setEnabled(false);
		} else {
			this.panel.batchJobWizard.lengthF.setEnabled(true);
			// Expects integer text; a negative value such as the -1 left by index 0 becomes the
			// entry config's length if hasLength, else 20.
			if (Integer.parseInt(this.panel.batchJobWizard.lengthF.getText()) < 0)
				if (this.panel.batchJobWizard.entry.getConfig().hasLength()) {
					this.panel.batchJobWizard.lengthF.setText(String
							.valueOf(this.panel.batchJobWizard.entry.getConfig()
									.getLength()));
				} else {
					this.panel.batchJobWizard.lengthF.setText("20");
				}
		}
	}
}
