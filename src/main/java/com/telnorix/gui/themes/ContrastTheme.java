/*
 * Gives Metal a high-contrast palette by overriding the six primary and secondary colour getters
 * of DefaultMetalTheme; black, white and fonts are left as the default theme has them.
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * High contrast Metal theme: black on white with strong edges.
 */
public class ContrastTheme extends DefaultMetalTheme {
    /**
     * With equal red, green and blue parts every colour is a grey; PRIMARY1 and SECONDARY1 are
     * pure black and SECONDARY3 pure white, the two ends of the 0 to 255 range.
     */
    private static final ColorUIResource PRIMARY1 = new ColorUIResource(0x00, 0x00, 0x00);
    private static final ColorUIResource PRIMARY2 = new ColorUIResource(0x30, 0x30, 0x30);
    private static final ColorUIResource PRIMARY3 = new ColorUIResource(0xe0, 0xe0, 0xe0);
    private static final ColorUIResource SECONDARY1 = new ColorUIResource(0x00, 0x00, 0x00);
    private static final ColorUIResource SECONDARY2 = new ColorUIResource(0x80, 0x80, 0x80);
    private static final ColorUIResource SECONDARY3 = new ColorUIResource(0xff, 0xff, 0xff);

    public String getName() {
        return "Contrast";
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
}
