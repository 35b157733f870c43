package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs the program in a settings folder of its own (inside the trial) and drives a modal wizard
 * or dialog from the test thread.
 */
class WizardTesting {
    /** Starts the program once per JVM; the test JVM reaches the stand-ins of stubs/. */
    static synchronized DomainMain program() throws Exception {
        // Set only when absent, so later calls and a folder given on the command line keep their
        // folder.
        if (System.getProperty("plexdomain.config.dir") == null) {
            System.setProperty("plexdomain.config.dir",
                    Files.createTempDirectory("wizards").toString());
        }
        DomainMain program = DomainMain.getInstance();
        // The trial's reminder opens at start as a modal dialog; the tests' dialogs open over it.
        showing(c -> c instanceof JOptionPane
                && String.valueOf(((JOptionPane) c).getMessage()).contains("vendor.example"));
        // If the reminder never shows, showing() throws AssertionError after about 10 s and no
        // program is returned.
        return program;
    }

    /** Runs the code on the event thread and returns its result. */
    static <T> T edt(Callable<T> code) throws Exception {
        // Slot 0 holds the result and slot 1 what was thrown, since the lambda cannot assign the
        // caller's locals.
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = code.call();
            } catch (Throwable t) {
                // Everything is caught on the event thread so that it can be rethrown in the
                // caller instead of being lost there.
                result[1] = t;
            }
        });
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        } else if (result[1] != null) {
            throw (Error) result[1];
        }
        // This is an unchecked cast, so a wrong T fails only where the caller uses the result.
        return (T) result[0];
    }

    /** Opens the modal dialog as showDialog does and returns once it shows. */
    static void open(Runnable showDialog, Window dialog) throws Exception {
        // invokeLater, so a modal show does not block the test thread.
        SwingUtilities.invokeLater(showDialog);
        waitFor(dialog, true);
    }

    static void waitFor(Window dialog, boolean showing) throws InterruptedException {
        // Gives up silently after 10 s (200 × 50 ms), so callers that care must check isShowing
        // themselves.
        for (int i = 0; i < 200 && dialog.isShowing() != showing; i++) {
            Thread.sleep(50);
        }
    }

    /** Waits until a showing window holds a component that passes the test, and returns it. */
    static Component showing(Predicate<Component> test) throws InterruptedException {
        // 200 rounds of 50 ms give about 10 s before the AssertionError.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // Window.getWindows also lists hidden windows, so only showing ones are searched.
                Component c = w.isShowing() ? find(w, test) : null;
                if (c != null) {
                    return c;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such component shows");
    }

    /** Waits until the program's message with this title shows, and returns its dialog. */
    static Dialog message(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
                    return (Dialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message " + title);
    }

    /**
     * Depth-first, and c itself counts. Returns the first match, or null when none passes.
     */
    static Component find(Component c, Predicate<Component> test) {
        if (test.test(c)) {
            return c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents()
                : new Component[0]) {
            Component found = find(child, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
