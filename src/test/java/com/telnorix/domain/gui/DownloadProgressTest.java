package com.telnorix.domain.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;

import org.junit.Test;

/** The "Searching..." dialog of every job that downloads. */
public class DownloadProgressTest {
    /**
     * The work starts once the dialog shows, so work that ends at once still finds the dialog
     * there to close, and download returns.
     */
    @Test(timeout = 60000)
    public void workStartsOnceTheDialogShows() throws Exception {
        WizardTesting.program();
        final boolean[] shown = new boolean[1];
        new DownloadProgress() {
            public void work() {
                for (Window w : Window.getWindows()) {
                    shown[0] |= w.isShowing() && w instanceof Dialog
                            && "Searching...".equals(((Dialog) w).getTitle());
                }
            }
        }.download("Searching...", true);
        assertTrue(shown[0]);
    }
}
