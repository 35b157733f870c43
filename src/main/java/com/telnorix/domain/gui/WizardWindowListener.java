/*
 * Overrides window closing with an empty body, so this listener takes no action when the wizard
 * window is closed.
 */
package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WizardWindowListener extends WindowAdapter {
	private final AvailableDomainWizard outer;

	WizardWindowListener(AvailableDomainWizard outer) {
		this.outer = outer;
	}

	public void windowClosing(WindowEvent evt) {
	}
}
