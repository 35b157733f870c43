package com.telnorix.gui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Label of several lines: one JLabel for each line of the text, stacked.
 */
public class MultiLineJLabel extends JPanel {
    private JLabel[] labels;

    public MultiLineJLabel(String text) {
        // split drops trailing empty strings: "a\n\n" gives one label, while an empty text still
        // gives one empty label.
        String[] lines = text.split("\n");
        labels = new JLabel[lines.length];
        setLayout(new GridLayout(lines.length, 1));
        for (int i = 0; i < lines.length; i++) {
            labels[i] = new JLabel(lines[i]);
            add(labels[i]);
        }
    }

    /** @return the labels of the lines, first line first */
    public JLabel[] getLabels() {
        // The array itself is returned, so a change to it reaches this panel's labels.
        return labels;
    }
}
