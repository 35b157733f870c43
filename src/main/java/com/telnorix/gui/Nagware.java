package com.telnorix.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Reminder of a demo licence: at once and then every period it shows its message over the
 * frame, for as long as the licence is a demo one; the reminders end for good once the licence
 * is no demo any more.
 */
public class Nagware {
    /** Tells whether the licence in use is still a demo one. */
    public interface DemoLicenseCallback {
        boolean isDemoLicense();
    }

    /**
     * @param frame the frame the reminder is shown over
     * @param head the title of the reminder
     * @param text the message
     * @param url the page where a licence is bought, shown under the message
     * @param period the time between two reminders, in milliseconds
     * @param callback tells whether the licence is still a demo one
     */
    public Nagware(final JFrame frame, final String head, final String text,
            final String url, int period, final DemoLicenseCallback callback) {
        // The timer is kept in no field, so only the check below can stop it.
        Timer timer = new Timer(period, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Asked before each reminder; once the licence is no demo, the timer stops and
                // nothing starts it again.
                if (!callback.isDemoLicense()) {
                    ((Timer) e.getSource()).stop();
                    return;
                }
                JOptionPane.showMessageDialog(frame, text + "\n\n" + url, head,
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        // A zero initial delay shows the first reminder at once; the later ones follow every
        // period.
        timer.setInitialDelay(0);
        timer.start();
    }
}
