package com.telnorix.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Dialog of the program, with a choice of the component that has the focus when it opens.
 */
public class GenericDialog extends JDialog {
    public GenericDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    /** The given component gets the focus when the dialog window opens. */
    public void setFocusComponent(final Component component) {
        // Each call adds one more listener, so every component given so far is asked for the
        // focus.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // Asked only once the window has opened, when the component can take the focus;
                // windowOpened fires on the first showing only.
                component.requestFocusInWindow();
            }
        });
    }
}
