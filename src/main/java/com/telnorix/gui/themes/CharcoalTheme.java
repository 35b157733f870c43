/*
 * Gives Metal a dark palette by overriding all six primary and secondary colour getters and also
 * getBlack and getWhite, so the colours Metal takes from black and white are swapped too.
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Dark Metal theme: light text on charcoal greys.
 */
public class CharcoalTheme extends DefaultMetalTheme {
    /**
     * The primary and secondary colours here run from light to dark, the other way round from the
     * sibling themes.
     */
    private static final ColorUIResource PRIMARY1 = new ColorUIResource(0x9a, 0xa6, 0xb4);
    private static final ColorUIResource PRIMARY2 = new ColorUIResource(0x5c, 0x68, 0x78);
    private static final ColorUIResource PRIMARY3 = new ColorUIResource(0x3c, 0x44, 0x50);
    private static final ColorUIResource SECONDARY1 = new ColorUIResource(0x8c, 0x8c, 0x8c);
    private static final ColorUIResource SECONDARY2 = new ColorUIResource(0x50, 0x50, 0x50);
    private static final ColorUIResource SECONDARY3 = new ColorUIResource(0x30, 0x30, 0x30);
    /**
     * BLACK is a light grey and WHITE a dark one: Metal takes user and control text from getBlack
     * and window backgrounds from getWhite, so text comes out light on dark.
     */
    private static final ColorUIResource BLACK = new ColorUIResource(0xe6, 0xe6, 0xe6);
    private static final ColorUIResource WHITE = new ColorUIResource(0x20, 0x20, 0x20);

    public String getName() {
        return "Charcoal";
    }

    protected ColorUIResource getPrimary1() {
        return PRIMARY1;
    }

    protected ColorUIResource getPrimary2() {
        return PRIMARY2;
    }

    protected ColorUIResource getPrimary3() {
        return PRIMARY3;
    }

    protected ColorUIResource getSecondary1() {
        return SECONDARY1;
    }

    protected ColorUIResource getSecondary2() {
        return SECONDARY2;
    }

    protected ColorUIResource getSecondary3() {
        return SECONDARY3;
    }

    protected ColorUIResource getBlack() {
        return BLACK;
    }

    protected ColorUIResource getWhite() {
        return WHITE;
    }
}
