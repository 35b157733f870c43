package com.telnorix.gui;

import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Desktop of the program's windows, which can tile or cascade the open windows. Iconified,
 * hidden and fixed frames (FixedInternalFrame) are left where they are.
 */
public class MdiDesktopPane extends JDesktopPane {
    /** Distance between two cascaded windows. */
    private static final int CASCADE_STEP = 24;

    /** Lays the windows out in a grid of equal cells filling the desktop. */
    public void tile() {
        JInternalFrame[] frames = getArrangeableFrames();
        // With no frame to lay out, rows would be zero and the division below would fail.
        if (frames.length == 0) {
            return;
        }
        // Example: 5 frames give 3 columns and 2 rows; the second row holds 2 frames and one cell
        // stays empty.
        int cols = (int) Math.ceil(Math.sqrt(frames.length));
        int rows = (frames.length + cols - 1) / cols;
        Dimension size = getSize();
        // Integer division can leave up to cols - 1 pixels unused at the right and rows - 1 at the
        // bottom.
        int w = size.width / cols;
        int h = size.height / rows;
        for (int i = 0; i < frames.length; i++) {
            frames[i].setBounds((i % cols) * w, (i / cols) * h, w, h);
        }
    }

    /**
     * Stacks the windows, each one step right of and below the one behind it, at two thirds of
     * the desktop size; the stack starts again at the top left when a window would pass the edge.
     * The front window stays in front.
     */
    public void cascade() {
        JInternalFrame[] frames = getArrangeableFrames();
        Dimension size = getSize();
        int w = size.width * 2 / 3;
        int h = size.height * 2 / 3;
        int x = 0;
        int y = 0;
        // getAllFrames lists the front window first, so the stack is laid from the back.
        for (int i = frames.length - 1; i >= 0; i--) {
            frames[i].setBounds(x, y, w, h);
            x += CASCADE_STEP;
            y += CASCADE_STEP;
            // Checked after stepping, so this window keeps its place and the next one starts again
            // at the top left.
            if (x + w > size.width || y + h > size.height) {
                x = 0;
                y = 0;
            }
        }
    }

    /** The visible, not iconified, not fixed frames, front first, restored from maximized. */
    private JInternalFrame[] getArrangeableFrames() {
        JInternalFrame[] all = getAllFrames();
        ArrayList frames = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            if (all[i].isVisible() && !all[i].isIcon()
                    && !(all[i] instanceof FixedInternalFrame)) {
                try {
                    // Restored before any layout, so tile and cascade set the bounds of frames in
                    // their normal state.
                    all[i].setMaximum(false);
                } catch (PropertyVetoException e) {
                    // a frame that refuses stays maximized and is laid out anyway
                }
                frames.add(all[i]);
            }
        }
        return (JInternalFrame[]) frames.toArray(new JInternalFrame[frames.size()]);
    }
}
