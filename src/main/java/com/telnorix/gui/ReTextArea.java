package com.telnorix.gui;

import java.awt.Component;
import java.util.TooManyListenersException;

import javax.swing.JTextArea;

/**
 * Text area that reports each edit of its text to one listener, as ReTextField does.
 */
public class ReTextArea extends JTextArea {
    /** The listener of a text area; the same as a text field's. */
    public interface TextListener extends ReTextField.TextListener {
    }

    /** The component the area is part of, the owner of its messages. */
    protected Component parent;

    private TextNotifier notifier;

    public ReTextArea(Component parent, String text, int rows, int columns) {
        super(text, rows, columns);
        // Set only after super returns, so it is still null while JTextArea's constructor sets the
        // initial text.
        this.parent = parent;
    }

    /**
     * Sets the listener of the area's edits.
     *
     * @param reportSetText whether a text set by the program through setText is reported too
     * @throws TooManyListenersException if the area already has its listener
     */
    public void addTextListener(TextListener listener, boolean reportSetText)
            throws TooManyListenersException {
        // One listener per area; a second call throws and leaves the first one in place.
        if (notifier != null) {
            throw new TooManyListenersException();
        }
        notifier = new TextNotifier(this, listener, reportSetText);
    }

    public void setText(String text) {
        // JTextArea's constructor calls this override before any listener can be set, so this path
        // also covers construction.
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
