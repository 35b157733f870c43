package com.telnorix.gui;

import java.awt.Component;

import javax.swing.JPasswordField;

/**
 * Password field whose input is read as a String.
 */
public class RePasswordField extends JPasswordField {
    /**
     * @param parent the component the field is part of
     */
    public RePasswordField(Component parent, String text, int columns) {
        // The parent is not kept by this field.
        super(text, columns);
    }

    /** @return the characters typed so far */
    public String getInput() {
        // An empty field gives the empty string.
        return new String(getPassword());
    }
}
