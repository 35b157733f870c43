package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;

import java.awt.Window;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * Runs the program in a settings folder of its own (inside the trial) and drives a modal wizard
 * from the test thread.
 */
class WizardTesting {
    /** Starts the program once per JVM; the test JVM reaches the stand-ins of stubs/. */
    static synchronized DomainMain program() throws Exception {
        if (System.getProperty("plexdomain.config.dir") == null) {
            System.setProperty("plexdomain.config.dir",
                    Files.createTempDirectory("wizards").toString());
        }
        return DomainMain.getInstance();
    }

    /** Runs the code on the event thread and returns its result. */
    static <T> T edt(Callable<T> code) throws Exception {
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = code.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        } else if (result[1] != null) {
            throw (Error) result[1];
        }
        return (T) result[0];
    }

    /** Opens the modal dialog as showDialog does and returns once it shows. */
    static void open(Runnable showDialog, Window dialog) throws Exception {
        SwingUtilities.invokeLater(showDialog);
        waitFor(dialog, true);
    }

    static void waitFor(Window dialog, boolean showing) throws InterruptedException {
        for (int i = 0; i < 200 && dialog.isShowing() != showing; i++) {
            Thread.sleep(50);
        }
    }
}
