/*
 * Receives the text-change callbacks for the job-name field on the intro page of the batch-job
 * wizard; the only callback with a body reads the wizard's jobNameF and checks whether its trimmed
 * text is empty.
 */
package com.telnorix.domain.gui;

import com.telnorix.gui.ReTextField;

class BatchJobWizardJobNameListener implements ReTextField.TextListener {
    private final BatchJobWizard.IntroPage page;

    BatchJobWizardJobNameListener(BatchJobWizard.IntroPage page) {
        this.page = page;
    }

    public void becameNonEmpty() {
    }

    public void setText(String string) {
        if (page.wizard.jobNameF.getText().trim().length() == 0) {
        }
    }

    public void becameEmpty() {
    }
}
