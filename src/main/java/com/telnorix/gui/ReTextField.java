package com.telnorix.gui;

import java.awt.Component;
import java.util.TooManyListenersException;

import javax.swing.JTextField;

/**
 * Text field that reports each edit of its text to one listener.
 */
public class ReTextField extends JTextField {
    /**
     * Hears of the field's text after each change, and of its changes between empty and
     * non-empty.
     */
    public interface TextListener {
        void setText(String text);

        void becameEmpty();

        void becameNonEmpty();
    }

    private TextNotifier notifier;

    /**
     * @param parent the component the field is part of
     */
    public ReTextField(Component parent, String text, int columns) {
        // The parent is not kept by this field.
        super(text, columns);
    }

    public ReTextField(Component parent, int columns) {
        super(columns);
    }

    /**
     * Sets the listener of the field's edits.
     *
     * @param reportSetText whether a text set by the program through setText is reported too
     * @throws TooManyListenersException if the field already has its listener
     */
    public void addTextListener(TextListener listener, boolean reportSetText)
            throws TooManyListenersException {
        // One listener per field; a second call throws and leaves the first one in place.
        if (notifier != null) {
            throw new TooManyListenersException();
        }
        notifier = new TextNotifier(this, listener, reportSetText);
    }

    public void setText(String text) {
        // JTextField's constructor calls this override before any listener can be set, so this
        // path also covers construction.
        if (notifier == null) {
            super.setText(text);
            return;
        }
        // Brackets the program's own change so the notifier can tell it from a user edit; finally
        // closes the bracket even when setText throws.
        notifier.beginSetText();
        try {
            super.setText(text);
        } finally {
            notifier.endSetText();
        }
    }
}
