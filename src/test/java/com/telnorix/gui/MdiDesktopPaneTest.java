/*
 * Puts internal frames on an MdiDesktopPane of a fixed size and checks the bounds that tile and
 * cascade give them. open() adds a visible plain frame. A FixedInternalFrame added first keeps its
 * bounds through tile. The expected indexes depend on the order that getAllFrames returns.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import javax.swing.JInternalFrame;

import org.junit.Test;

/** Tile and cascade arrange the open windows and leave fixed frames where they are. */
public class MdiDesktopPaneTest {
    private MdiDesktopPane desktop = new MdiDesktopPane();

    /**
     * Each frame is made visible before it is added, which is the state the arrangements are
     * tested in.
     */
    private JInternalFrame open() {
        JInternalFrame frame = new JInternalFrame();
        frame.setVisible(true);
        desktop.add(frame);
        return frame;
    }

    @Test
    public void tileFillsAGridAndSkipsFixedFrames() {
        desktop.setSize(400, 300);
        FixedInternalFrame status = new FixedInternalFrame("", false, false, false, false, 0f, 90f, 100f, 10f);
        status.setVisible(true);
        status.setBounds(0, 270, 400, 30);
        desktop.add(status);
        for (int i = 0; i < 3; i++) {
            open();
        }
        desktop.tile();
        JInternalFrame[] frames = desktop.getAllFrames();
        // The status bar keeps 0,270,400,30. The three other windows share the whole 400x300 in 2
        // columns by 2 rows, each 200x150, so the fourth cell stays empty.
        assertEquals(new Rectangle(0, 270, 400, 30), status.getBounds());
        // three windows: two columns, two rows, front window first
        assertEquals(new Rectangle(0, 0, 200, 150), frames[1].getBounds());
        assertEquals(new Rectangle(200, 0, 200, 150), frames[2].getBounds());
        assertEquals(new Rectangle(0, 150, 200, 150), frames[3].getBounds());
    }

    @Test
    public void cascadeStepsAndStartsAgainAtTheEdge() {
        desktop.setSize(300, 300);
        for (int i = 0; i < 6; i++) {
            open();
        }
        desktop.cascade();
        JInternalFrame[] frames = desktop.getAllFrames();
        // from the back: 200x200 windows fit at offsets 0, 24, 48, 72, 96, then 0 again
        assertEquals(new Rectangle(0, 0, 200, 200), frames[5].getBounds());
        assertEquals(new Rectangle(96, 96, 200, 200), frames[1].getBounds());
        // The offsets step by 24. The next one, 120, would put a 200-pixel window's far edge at
        // 320, past the 300-pixel desktop, so the front window starts again at 0.
        assertEquals(new Rectangle(0, 0, 200, 200), frames[0].getBounds());
    }
}
