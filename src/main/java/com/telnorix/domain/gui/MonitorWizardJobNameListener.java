/*
 * Text listener for the intro page's job name field; its callbacks change nothing, and the name is
 * checked only when the wizard finishes.
 */
package com.telnorix.domain.gui;

import com.telnorix.gui.ReTextField;

/**
 * called when a domain name has entered or backspaced
 */
class MonitorWizardJobNameListener
        implements ReTextField.TextListener {
    private final MonitorWizard.IntroPage page;

    MonitorWizardJobNameListener(MonitorWizard.IntroPage page) {
        this.page = page;
    }

    public void setText(String s) {
        if (page.wizard.jobNameF.getText().trim().length() == 0) {
        }
    }

    public void becameNonEmpty() {
    }

    public void becameEmpty() {
    }
}
