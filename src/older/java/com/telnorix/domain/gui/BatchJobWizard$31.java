/*
 * Text listener on the intro page's job name field that keeps the wizard's Next button enabled
 * only while the name holds text.
 */
package com.telnorix.domain.gui;

import com.telnorix.gui.ReTextField;

class BatchJobWizard$31 implements ReTextField.TextListener {
    private final BatchJobWizard.IntroPage page;

    BatchJobWizard$31(BatchJobWizard.IntroPage introPage) {
        this.page = introPage;
    }

    public void setText(String text) {
        // The text is trimmed first, so a name made only of spaces counts as empty; focus then
        // returns to the name field.
        if (this.page.batchJobWizard.jobNameF.getText().trim().length() == 0) {
            // Each setNextEnabled call is guarded by the button's current state, so the button is
            // changed only when its state really has to flip.
            if (this.page.batchJobWizard.wizard.isNextEnabled())
                this.page.batchJobWizard.wizard.setNextEnabled(false);
            this.page.batchJobWizard.jobNameF.requestFocus();
        } else if (!this.page.batchJobWizard.wizard.isNextEnabled()) {
            this.page.batchJobWizard.wizard.setNextEnabled(true);
        }
    }

    /**
     * Unlike setText, this path does no trimming and does not move focus.
     */
    public void becameNonEmpty() {
        if (!this.page.batchJobWizard.wizard.isNextEnabled())
            this.page.batchJobWizard.wizard.setNextEnabled(true);
    }

    public void becameEmpty() {
        if (this.page.batchJobWizard.wizard.isNextEnabled())
            this.page.batchJobWizard.wizard.setNextEnabled(false);
    }
}
