package com.telnorix.gui;

import java.awt.Dimension;

import javax.swing.JInternalFrame;

/**
 * Internal frame placed at a fixed part of its desktop: position and size are given as
 * percentages of the desktop size. The desktop's tile and cascade leave it where it is.
 */
public class FixedInternalFrame extends JInternalFrame {
    /**
     * Kept as percentages, so each refit works from them and not from the last bounds.
     */
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * @param x left edge, in percent of the desktop width
     * @param y top edge, in percent of the desktop height
     * @param width width, in percent of the desktop width
     * @param height height, in percent of the desktop height
     */
    public FixedInternalFrame(String title, boolean resizable,
            boolean closable, boolean maximizable, boolean iconifiable,
            float x, float y, float width, float height) {
        super(title, resizable, closable, maximizable, iconifiable);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Places the frame on a desktop of the given size. */
    public void refit(Dimension desktop) {
        // Example: on a 1000 by 600 desktop, x 25 and width 50 give left 250 and width 500.
        // Nothing limits the values, so sums over 100 reach past the desktop edge.
        setBounds(Math.round(desktop.width * x / 100),
                Math.round(desktop.height * y / 100),
                Math.round(desktop.width * width / 100),
                Math.round(desktop.height * height / 100));
    }
}
