package com.telnorix.gui;

import javax.swing.JButton;

/**
 * Button of the program's dialogs.
 */
public class GenericButton extends JButton {
    /**
     * Only passes the text on; the button adds no behaviour.
     */
    public GenericButton(String text) {
        super(text);
    }
}
