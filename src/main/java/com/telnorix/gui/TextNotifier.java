package com.telnorix.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Tells the one text listener of a ReTextField or ReTextArea about each change of its text.
 * Changes made by the program through setText are passed on only if the listener asked for them.
 */
class TextNotifier implements DocumentListener {
    private final JTextComponent field;
    private final ReTextField.TextListener listener;
    private final boolean reportSetText;
    private boolean empty;
    private boolean inSetText;

    TextNotifier(JTextComponent field, ReTextField.TextListener listener,
            boolean reportSetText) {
        this.field = field;
        this.listener = listener;
        this.reportSetText = reportSetText;
        // Taken before listening starts, so the first edit that empties or fills the field is
        // reported as a change of state.
        this.empty = field.getText().length() == 0;
        // Registered last, so no document event arrives before the fields are set.
        field.getDocument().addDocumentListener(this);
    }

    /** To be called before the field's setText replaces the text. */
    void beginSetText() {
        inSetText = true;
    }

    /**
     * To be called after the field's setText: a listener that wants these changes hears of the new
     * text once, else only the empty state is brought up to date.
     */
    void endSetText() {
        inSetText = false;
        // setText removes and then inserts, which would otherwise give two calls, one with the
        // text briefly empty.
        if (reportSetText) {
            textChanged();
        } else {
            // Kept quietly up to date, so the next user edit does not report a change that only
            // setText made.
            empty = field.getText().length() == 0;
        }
    }

    public void insertUpdate(DocumentEvent e) {
        // Every edit is passed on at once, each character typed or deleted.
        if (!inSetText) {
            textChanged();
        }
    }

    public void removeUpdate(DocumentEvent e) {
        if (!inSetText) {
            textChanged();
        }
    }

    public void changedUpdate(DocumentEvent e) {
        // attribute changes leave the text as it is
    }

    /** Passes the text on, then a change between empty and non-empty. */
    private void textChanged() {
        String text = field.getText();
        // The listener hears the new text before any change between empty and non-empty.
        listener.setText(text);
        boolean nowEmpty = text.length() == 0;
        if (nowEmpty != empty) {
            empty = nowEmpty;
            if (nowEmpty) {
                listener.becameEmpty();
            } else {
                listener.becameNonEmpty();
            }
        }
    }
}
