package com.telnorix.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

/**
 * Context menu with cut, copy and paste for a text component; building it attaches it.
 */
public class TextCutPaste extends GenericPopup {
    public TextCutPaste(final JTextComponent text) {
        super(text);
        // The actions act on the component's current selection and the system clipboard.
        add(new AbstractAction("Cut") {
            public void actionPerformed(ActionEvent e) {
                // The parameter is final so these anonymous actions can use it.
                text.cut();
            }
        });
        add(new AbstractAction("Copy") {
            public void actionPerformed(ActionEvent e) {
                text.copy();
            }
        });
        add(new AbstractAction("Paste") {
            public void actionPerformed(ActionEvent e) {
                text.paste();
            }
        });
    }
}
