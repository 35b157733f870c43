/*
 * Keeps the wizard's Next button enabled only while the job name field holds non-blank text, in
 * response to the text field's change callbacks.
 */
package com.telnorix.domain.gui;

import com.telnorix.gui.ReTextField;

class JobNameListener implements ReTextField.TextListener {
	private final AvailableDomainWizard.BatchPage page;

	JobNameListener(AvailableDomainWizard.BatchPage page) {
		this.page = page;
	}

	public void setText(String text) {
		// The text is trimmed first, so a name made only of spaces counts as empty: Next is
		// disabled and focus goes back to the field.
		if (page.outer.jobNameF.getText().trim().length() == 0) {
			if (page.outer.wizard.isNextEnabled()) {
				page.outer.wizard.setNextEnabled(false);
			}
			page.outer.jobNameF.requestFocus();
		} else {
			if (!page.outer.wizard.isNextEnabled()) {
				page.outer.wizard.setNextEnabled(true);
			}
		}
	}

	public void becameNonEmpty() {
		if (!page.outer.wizard.isNextEnabled()) {
			page.outer.wizard.setNextEnabled(true);
		}
	}

	/**
	 * Each state check avoids calling setNextEnabled when the button is already in the wanted
	 * state.
	 */
	public void becameEmpty() {
		if (page.outer.wizard.isNextEnabled()) {
			page.outer.wizard.setNextEnabled(false);
		}
	}
}
