package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The reminders end for good once the licence is no demo any more. */
public class NagwareTest {
    @Test
    public void remindersStopWhenTheLicenceIsNoDemo() throws Exception {
        final int[] asked = { 0 };
        new Nagware(null, "head", "text", "url", 10, new Nagware.DemoLicenseCallback() {
            public boolean isDemoLicense() {
                asked[0]++;
                return false;
            }
        });
        // The check runs on another thread. 300 ms gives it time to ask again, yet after a false
        // answer it asked only once.
        Thread.sleep(300);
        assertEquals(1, asked[0]);
    }
}
