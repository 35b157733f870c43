package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.Test;

/** The frame's place is given in percent of the desktop size. */
public class FixedInternalFrameTest {
    @Test
    public void refitScalesThePercentages() {
        FixedInternalFrame frame = new FixedInternalFrame("", false, false, false, false, 10f, 95f, 50f, 5f);
        frame.refit(new Dimension(1000, 800));
        assertEquals(new Rectangle(100, 760, 500, 40), frame.getBounds());
    }
}
