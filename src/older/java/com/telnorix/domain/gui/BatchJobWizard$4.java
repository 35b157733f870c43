/*
 * Clears the expression field when it gains focus while its text still contains
 * BatchJobWizard.exHelp, so typing starts in an empty field; losing focus changes nothing.
 */
package com.telnorix.domain.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class BatchJobWizard$4 implements FocusListener {
	private final BatchJobWizard.AvailPanel panel;

	BatchJobWizard$4(BatchJobWizard.AvailPanel availPanel) {
		this.panel = availPanel;
	}

	public void focusGained(FocusEvent event) {
		if (this.panel.batchJobWizard.expressionF.getText().indexOf(
				BatchJobWizard.exHelp) != -1)
			this.panel.batchJobWizard.expressionF.setText("");
	}

	public void focusLost(FocusEvent event) {
	}
}
