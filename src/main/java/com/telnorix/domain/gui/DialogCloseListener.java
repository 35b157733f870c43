/*
 * Cancels and closes the wizard when the user closes its dialog window, by passing the
 * window-closing event to the enclosing wizard's closeAndCancel.
 */
package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
	private final AvailableDomainWizard.WizardDialog dialog;

	DialogCloseListener(AvailableDomainWizard.WizardDialog dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent evt) {
		dialog.outer.closeAndCancel();
	}
}
