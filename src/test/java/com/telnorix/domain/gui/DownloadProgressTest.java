package com.telnorix.domain.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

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

    /** Cancel pressed while the work runs reaches the job's cancelled() before download returns. */
    @Test(timeout = 60000)
    public void cancelStopsTheRunningJob() throws Exception {
        WizardTesting.program();
        final CountDownLatch aborted = new CountDownLatch(1);
        new Thread(() -> {
            try {
                AbstractButton cancel = (AbstractButton) WizardTesting.find(
                        WizardTesting.message("Searching..."), c -> c instanceof AbstractButton
                                && DownloadProgress.options[0].equals(((AbstractButton) c).getText()));
                SwingUtilities.invokeLater(cancel::doClick);
            } catch (InterruptedException e) {
            }
        }).start();
        new DownloadProgress() {
            public void cancelled() {
                aborted.countDown();
                super.cancelled();
            }

            public void work() {
                try {
                    aborted.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        }.download("Searching...", true);
        assertEquals(0, aborted.getCount());
    }

    /** An error that the work lets through fails the caller of download too. */
    @Test(timeout = 60000)
    public void failureOfTheWorkReachesTheCaller() throws Exception {
        WizardTesting.program();
        try {
            new DownloadProgress() {
                public void work() {
                    throw new IllegalStateException("no list");
                }
            }.download("Searching...", true);
            fail("download returned");
        } catch (IllegalStateException e) {
            assertEquals("no list", e.getMessage());
        }
    }
}
