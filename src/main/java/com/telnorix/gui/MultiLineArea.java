package com.telnorix.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Read-only text wrapped at word boundaries over several lines, shown like a label.
 */
public class MultiLineArea extends JTextArea {
    public MultiLineArea(String text, int rows, int columns) {
        super(text, rows, columns);
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        // Transparent and in the label font, so it looks like the labels around it.
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }
}
